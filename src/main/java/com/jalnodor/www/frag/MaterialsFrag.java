/*
 * Shows a paged, pull-to-refresh list of materials loaded from a remote endpoint and opens a
 * detail screen when a row is tapped. onViewCreated configures the pull list and starts the first
 * load, and each later pull goes through onPull into loadData. The page counter is shared between
 * loadData and its asynchronous callback, which parses the reply, appends rows to the adapter and
 * decides whether to show the empty view. Rows are drawn by onBindItemView through Holder, and
 * clicks read the row data back from the adapter by position.
 */
package com.jalnodor.www.frag;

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
import com.jalnodor.www.act.MaterialsDetailsAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.MaterialsListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

@ContentView(R.layout.frag_materials)
public class MaterialsFrag extends BaseFrag<ListView, MaterialsFrag.Holder, MaterialsListBean.ResultsBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    private PullListView mListView;
    /**
     * One-based page number sent with each request; a refresh resets it to 1 and a load-more
     * advances it before the request goes out.
     */
    int page = 1;
    int status = -1;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;

    /**
     * Kept as a field so the response callback can stop the same animation that loadData started.
     */
    AnimationDrawable animationDrawable;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        // The first load is a refresh, so the spinner layout is shown in place of the list until
        // the reply arrives.
        loadData(true);
    }

    public void loadData(boolean refresh) {
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            // Clearing here, before the request, makes a refresh replace the rows instead of
            // appending to them.
            getAdapter().clear();
        } else {
            // For example, with page 2 loaded this requests page 3, and a failed reply steps it
            // back to 2.
            page++;
        }

        // The cast requires the progress image's drawable to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        HttpParams params = new HttpParams("https://shop.example/mobile/agriculture_resource/");
        params.addParameter("page", page + "");
        params.addParameter("size", "30");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String data, boolean isFormCache) {
                // The list and spinner states are restored on every reply, whether or not it
                // parses.
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();

                // A parse failure leaves bean null and is handled like a missing result list
                // below. A later page that fails steps page back, so the next load-more asks for it
                // again.
                MaterialsListBean bean = null;
                try {
                    bean = JsonUtils.jsonToObject(data, MaterialsListBean.class);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                if (bean != null && bean.getResults() != null) {
                    if (bean.getResults().size() > 0) {
                        mListView.showEmptyView(false);
                        getAdapter().add(bean.getResults());
                    } else if (page == 1) {
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    }
                }else if (page==1){
                    mListView.setEmptyLabel("暂无数据");
                    mListView.showEmptyView(true);
                }else {
                    page--;
                }
            }
        });
    }

    @Override
    public MaterialsFrag.Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Each row is inflated without a parent, so the item layout's root layout parameters are
        // not applied.
        return new MaterialsFrag.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_materialsadd, null));
    }

    @Override
    public void onBindItemView(MaterialsFrag.Holder holder, int position, MaterialsListBean.ResultsBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        Tools.loadImage(mContext, data.getPicture(), holder.m_pic);
        holder.m_title.setText(data.getName());
        // The price is wrapped in a colored font span and followed by "/" and the unit text, so a
        // price of 12 shows as "￥12/" plus the unit.
        holder.m_price.setText(Html.fromHtml("<font color=\"#D64445\">￥" + data.getPrice() + "</font>" + "/" + Tools.getUnit(data.getUnit())));
        holder.m_num.setText(data.getStock() + Tools.getUnit(data.getUnit()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The detail screen receives the row's name as "title" and its id converted to a string as
        // "id".
        startActivity(new Intent(mContext, MaterialsDetailsAct.class).putExtra("title", getAdapter().getItemData(position).getName()).putExtra("id", getAdapter().getItemData(position).getId() + ""));
    }

    @Override
    public void onPull(PullBase<ListView> pullView, boolean refresh) {
        // The pull indicator is ended at once; loading progress is shown by loadData's own spinner
        // instead.
        mListView.complete();
        loadData(refresh);
    }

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

}
