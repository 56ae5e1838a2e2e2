/*
 * Lists agricultural supplies in a pull-to-refresh list, fetching them 30 at a time from a paged
 * HTTP endpoint, and opens a detail screen when a row is tapped. Pulling down reloads from page 1
 * and pulling up appends the next page. Both go through loadData, which shares the page counter
 * with its response callback. The base activity supplies the adapter and calls onMakeViewHolder
 * and onBindItemView for each row, and the response JSON is parsed into MaterialsListBean before
 * its results are added.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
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
import com.jalnodor.www.bean.MaterialsListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * 物资添加
 */
@ContentView(R.layout.act_materialsadd)
public class MaterialsAddAct extends BaseAct<ListView, MaterialsAddAct.Holder, MaterialsListBean.ResultsBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

    private PullListView mListView;

    /**
     * 1-based number of the last page requested: loadData resets it on refresh, bumps it before a
     * load-more request and steps it back when that request yields nothing parsable.
     */
    int page = 1;
    @ViewID(R.id.progress)
    ImageView progress;
    /**
     * Taken from the progress image's drawable on each load so the response callback can stop the
     * same animation.
     */
    AnimationDrawable animationDrawable;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    int status = -1;


    /**
     * Caches the four child views of a row so binding does not search the row layout each time.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {

        ImageView m_pic;
        TextView m_title;
        TextView m_price;
        TextView m_num;

        public Holder(View itemView) {
            super(itemView);
            m_pic = (ImageView) itemView.findViewById(R.id.m_pic);
            m_title = (TextView) itemView.findViewById(R.id.m_title);
            m_price = (TextView) itemView.findViewById(R.id.m_price);
            m_num = (TextView) itemView.findViewById(R.id.m_num);
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        setTitle("农资");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);

        loadData(true);
    }


    /**
     * When refresh is true, it refreshes from page 1, clears the adapter and shows the loading
     * layout. When false, it appends the next page.
     */
    public void loadData(final boolean refresh) {
        // Clearing the adapter before the request means a refresh starts from an empty list even
        // if the request then fails.
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            // Incremented before the request so the callback sees the page it asked for; for
            // example, after pages 1 and 2 are shown, a pull-up requests page 3.
            page++;
        }
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        HttpParams httpParams = new HttpParams("https://farm-api.example/mobile/agriculture_resource/");
        httpParams.addParameter("page", page + "");
        httpParams.addParameter("size", "30");
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String json, boolean success) {

                // The loading state is undone for every outcome, success or failure, so the list
                // is never left hidden behind the loading layout.
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();

                MaterialsListBean materialsListBean = null;
                try {
                    // A parse failure leaves the bean null and falls into the failure branch
                    // below.
                    materialsListBean = JsonUtils.jsonToObject(json, MaterialsListBean.class);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                if (materialsListBean != null && materialsListBean.getResults() != null) {
                    // An empty or null result list shows the empty view only on page 1.
                    if (materialsListBean.getResults().size() > 0) {
                        mListView.showEmptyView(false);
                        // Results are appended, so each load-more adds to the rows already shown
                        // rather than replacing them.
                        getAdapter().add(materialsListBean.getResults());
                    } else if (page == 1) {
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    }
                } else {
                    // On page 1 there is nothing else to show, so the empty view appears; on a
                    // later page the rows already loaded stay. For example, if page 3 fails, page
                    // goes back to 2 and the next pull-up asks for 3 again.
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
    public void things(View v) {
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_materialsadd, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, MaterialsListBean.ResultsBean bean, int viewType) {
        super.onBindItemView(holder, position, bean, viewType);
        Tools.loadImage(mContext, bean.getPicture(), holder.m_pic);
        holder.m_title.setText(bean.getName());
        // Builds HTML with the price in red, then a slash and the unit name from Tools.getUnit; a
        // price of 12 reads ￥12/ followed by the unit.
        String price = "<font color=\"#D64445\">￥" + bean.getPrice() + "</font>" + "/" +  Tools.getUnit(bean.getUnit());
        holder.m_price.setText(Html.fromHtml(price));
        // Stock count is followed directly by the unit name, with no space.
        holder.m_num.setText(bean.getStock() + Tools.getUnit(bean.getUnit()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is passed as a String; MaterialsDetailsAct reads it with getStringExtra and
        // parses it to an int when ordering.
        startActivity(new Intent(mContext, MaterialsDetailsAct.class).putExtra("title", getAdapter().getItemData(position).getName()).putExtra("id", getAdapter().getItemData(position).getId() + ""));

    }

    @Override
    public void onPull(PullBase<ListView> listViewPullBase, boolean down) {
        // 停止刷新
        mListView.complete();
        // A downward pull means refresh from page 1; an upward pull loads the next page.
        loadData(down);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
