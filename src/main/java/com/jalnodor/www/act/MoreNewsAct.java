/*
 * Shows a paged, pull-to-refresh list of news items from the server. onResume and a pull-down call
 * loadData(true) to restart at page 1, and a pull-up calls loadData(false) for the next page. Each
 * JSON reply is parsed into NewsListBean and appended to the BaseAct adapter. Rows are built in
 * onMakeViewHolder and filled in onBindItemView, and a tap opens NewsDetailAct with the item's id.
 * The page counter is shared between each load and its reply.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.NewsListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import org.joda.time.DateTime;

/**
 * 网络数据-->>页面
 * 更多(新闻)
 */
@ContentView(R.layout.act_morenews)
public class MoreNewsAct extends BaseAct<ListView, MoreNewsAct.Holder, NewsListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

    private PullListView mListView;
    /**
     * Page last requested. It is reset to 1 on refresh, raised on load-more, and lowered again
     * when a later page fails.
     */
    int page = 1;
    int status = -1;

    /**
     * Shown in place of the list only while a refresh waits for its reply.
     */
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;

    /**
     * Taken from progress's drawable on each load and stopped in the reply callback. The drawable
     * must be an AnimationDrawable for the cast.
     */
    AnimationDrawable animationDrawable;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("新闻列表");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData(true);
    }

    public void loadData(final boolean refresh) {

        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            // Clearing before the request keeps old rows out of the new page 1.
            getAdapter().clear();
        } else {
            page++;
        }

        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        // Each request asks for 30 rows of the current page and bypasses the cache.
        HttpParams params = new HttpParams("https://app.example/mobile/news/");
        params.addParameter("page", page + "");
        params.addParameter("size", "30");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String result, boolean isDatas) {
                // Runs for every reply, so the loading block and animation end whatever the
                // outcome.
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                NewsListBean bean = null;
                try {
                    // Parse errors are only logged. bean stays null and takes the else branch
                    // below.
                    bean = JsonUtils.jsonToObject(result, NewsListBean.class);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                // An empty list, a null or an unparseable reply shows the empty view only on page 1.
                if (bean != null && bean.getResults() != null) {
                    if (bean.getResults().size() > 0) {
                        mListView.showEmptyView(false);
                        // Appends, because a refresh already emptied the adapter in loadData.
                        getAdapter().add(bean.getResults());
                    } else if (page == 1) {
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    }
                } else {
                    if (page == 1) {
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    } else {
                        // A failed next page is asked for again by the next load-more.
                        page--;
                    }
                }
            }
        });
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Rows use the item_homenews1 layout, and their views are looked up once in Holder.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homenews1, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, NewsListBean.ResultsEntity bean, int type) {
        super.onBindItemView(holder, position, bean, type);
        Tools.loadImage(mContext, bean.getImage(), holder.n_pic);
        holder.n_title.setText(bean.getTitle());
        holder.n_source.setText(bean.getSource());
        // The publish time is shifted eight hours and shown as a date only, so an instant that
        // formats as 20:00 shows the following day's date.
        String time = new DateTime(bean.getPub_time()).plusHours(8).toString("yyyy-MM-dd");
        holder.n_time.setText(time);
    }


    /**
     * Caches one row's picture, title, source and time views, looked up once per inflated row.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        ImageView n_pic;
        TextView n_title;
        TextView n_source;
        TextView n_time;

        public Holder(View v) {
            super(v);
            n_pic = (ImageView) v.findViewById(R.id.n_pic);
            n_title = (TextView) v.findViewById(R.id.n_title);
            n_source = (TextView) v.findViewById(R.id.n_source);
            n_time = (TextView) v.findViewById(R.id.n_time);
        }
    }

    /**
     * Passes the tapped item's id as a string extra named id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(mContext, NewsDetailAct.class)
                .putExtra("id", "" + getAdapter().getItemData(position).getId()));
    }

    @Override
    public void things(View v) {

    }

    @Override
    public void onPull(PullBase<ListView> pullView, boolean isPullDown) {
        mListView.complete();
        loadData(isPullDown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
