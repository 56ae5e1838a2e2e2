/*
 * Shows a pull-to-refresh grid of villages that loads 30 per page. onViewCreated sets up the grid
 * and calls loadData(true). loadData keeps the page counter and the loading animation, requests
 * one page and adds its results to the adapter provided by BaseAct. onPull maps refresh to
 * reloading from page 1 and load-more to the next page. onBindItemView fills a Holder for each
 * cell, and a tap opens NVillageAct with that cell's entity.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullGridView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * The BaseAct type arguments tie the adapter to GridView cells held by Holder and backed by
 * HomeListBean.ResultsEntity items.
 */
@ContentView(R.layout.act_villagelist)
public class VillageListAct extends BaseAct<GridView, VillageListAct.Holder, HomeListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {
    private PullGridView mListView;
    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    AnimationDrawable animationDrawable;
    /**
     * Number of the page last requested: reset to 1 by a clear, raised before each load-more, and
     * lowered again when that load fails.
     */
    int page = 1;
    int pos;
    HomeListBean bean;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("村");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        bean = (HomeListBean) getIntent().getSerializableExtra("bean");
        mListView = (PullGridView) getPullView();
        // The empty label, item clicks, header and footer layouts, and the pull listener all go on
        // the same grid before the first load.
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        loadData(true);
    }

    public void loadData(boolean clear) {
        // A clear resets the page, hides the grid behind load_layout and empties the adapter
        // before the request, so the new results replace the old ones instead of being added to
        // them.
        if (clear) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else
            page++;
        // The progress image must hold an AnimationDrawable or this cast throws; it is started
        // here and stopped in onComplete.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://pigfarm.example/mobile/village/");
        params.addParameter("page", page);
        params.addParameter("size", "30");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, HomeListBean data, boolean isSuccess) {
                // Whatever the outcome, the grid is shown again, load_layout is hidden and the
                // animation stops.
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                try {
                    if (isSuccess) {
                        // A missing body or an empty or missing result list shows the empty view
                        // only on page 1, so items already loaded stay visible.
                        if (data != null&&data.getResults()!=null) {
                            if (data.getResults().size() > 0) {
                                mListView.showEmptyView(false);
                                getAdapter().add(data.getResults());
                            } else if (page == 1) {
                                mListView.setEmptyLabel("暂无数据");
                                mListView.showEmptyView(true);
                            }
                        } else {
                            if (page == 1) {
                                mListView.showEmptyView(true);
                            }
                        }
                    } else if (!clear) {
                        // A failed next page is asked for again by the next load-more.
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Each cell inflates item_villagelist with no parent view group.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_villagelist, null));

    }

    @Override
    public void onBindItemView(Holder holder, int position, HomeListBean.ResultsEntity data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        // Only an empty image string uses the default drawable; any other value, null included, is
        // handed to Tools.loadImage.
        if("".equals(data.getImage())){
            holder.v_pic.setImageResource(R.drawable.defult_pic);
        }else{
            Tools.loadImage(mContext,data.getImage(),holder.v_pic);
        }
        holder.v_name.setText(data.getName());
        // For example, a farmer count of 8 shows as "8户".
        holder.v_num.setText(data.getFarmer_count()+"户");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the tapped position; the adapter item at that position is what gets sent on.
        pos = position;
        Intent intent = new Intent(mContext, NVillageAct.class);
        // The entity travels as a Serializable extra.
        intent.putExtra("data", getAdapter().getItemData(position));
        startActivity(intent);
    }

    @Override
    public void things(View view) {
    }

    @Override
    public void onPull(PullBase<GridView> pullView, boolean refresh) {
        // The pull indicator is finished at once, and the progress animation shows the request
        // while it runs.
        mListView.complete();
        // refresh is passed as clear, so a pull with refresh true reloads from page 1 and false
        // fetches the following page.
        loadData(refresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 缓冲区
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        private ImageView v_pic;
        private TextView v_name,v_num;

        /**
         * Looks up the three cell views once per inflated item, so onBindItemView only sets their
         * content.
         */
        public Holder(View view) {
            super(view);
            v_num=(TextView) view.findViewById(R.id.v_num);
            v_pic=(ImageView) view.findViewById(R.id.v_pic);
            v_name=(TextView) view.findViewById(R.id.v_name);
        }
    }



}
