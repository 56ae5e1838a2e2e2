/*
 * Shows a paged, pull-to-refresh list of agricultural-resource orders fetched as JSON from the
 * server. onResume and a pull-down call loadData(true) to restart at page 1. A pull-up calls
 * loadData(false) for the next page. Each reply is parsed into MaterialsOrderBean and appended to
 * the BaseAct adapter, which builds rows through onMakeViewHolder and fills them in
 * onBindItemView. A tap on a row opens MaterialsOrderDetailAct with the order's id, and the page
 * counter is the state shared between each load and its reply.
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
import com.jalnodor.www.bean.MaterialsOrderBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import org.joda.time.DateTime;

/**
 * 网络数据-->>页面
 * 农资订单
 */
@ContentView(R.layout.act_materialsorder)
public class MaterialsOrderAct extends BaseAct<ListView, MaterialsOrderAct.Holder, MaterialsOrderBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

    /**
     * Pull list taken from BaseAct's getPullView. It is set up once in onViewCreated, before any
     * load runs, because loadData and onPull both use it.
     */
    private PullListView mListView;
    /**
     * Page last asked for, starting at 1. loadData resets or raises it before each request, and
     * the reply callback reads it to tell the first page from later ones.
     */
    int page = 1;
    int status = -1;

    /**
     * Loading block shown in place of the list only while a refresh (page 1) waits for its reply.
     */
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;

    /**
     * Taken from progress's drawable on every load and stopped when the reply arrives. The
     * drawable must be an AnimationDrawable or the cast fails.
     */
    AnimationDrawable animationDrawable;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("农资订单");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
    }

    /**
     * Reloads from page 1 each time the screen comes to the front, so a status changed in the
     * detail screen shows once that screen finishes and this one resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(true);
    }

    /**
     * True means restart: page 1, clear the adapter and show the loading layout.
     * False requests page + 1 and appends to the rows already shown.
     */
    public void loadData(final boolean refresh) {

        if (refresh) {
            page = 1;
            // Hiding the list and clearing the adapter before the request keeps old rows from
            // mixing with the new page 1.
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            // Load-more: with page 1 shown, this asks for page 2.
            page++;
        }

        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        // Each request asks for 30 rows of the current page and bypasses the cache, so a refresh
        // sees status changes.
        HttpParams params = new HttpParams("https://app.example/mobile/agriculture_resource_order/");
        params.addParameter("page", page + "");
        params.addParameter("size", "30");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String result, boolean isDatas) {
                // Runs on every reply, whether it succeeds or fails, so the loading block and
                // animation never stay on after a request ends.
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                MaterialsOrderBean bean = null;
                try {
                    // A parse failure is only logged and leaves bean null, which the else branch
                    // below handles.
                    bean = JsonUtils.jsonToObject(result, MaterialsOrderBean.class);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                if (bean != null && bean.getResults() != null) {
                    // An empty result list shows the empty view only on page 1, so an empty next
                    // page leaves the rows already loaded in place.
                    if (bean.getResults().size() > 0) {
                        mListView.showEmptyView(false);
                        // Appends rather than replaces, because a refresh already cleared the
                        // adapter in loadData.
                        getAdapter().add(bean.getResults());
                    } else if (page == 1) {
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    }
                } else {
                    // On a later page, a null or unparseable reply leaves the rows already loaded
                    // in place and steps page back, so the next load-more asks for it again.
                    if (page == 1) {
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    } else {
                        page--;
                    }
                }
            }
        });
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Each row is inflated from item_materialsorder, and its views are looked up once in
        // Holder.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_materialsorder, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, MaterialsOrderBean.ResultsEntity bean, int type) {
        super.onBindItemView(holder, position, bean, type);
        // Picture, name and unit come from the nested resource info, and the farmer name comes
        // from the nested farmer info.
        Tools.loadImage(mContext, bean.getAgricultural_resource_info().getPicture(), holder.m_pic);
        holder.m_title.setText(bean.getAgricultural_resource_info().getName());
        // The order time is shifted by eight hours before formatting, so an instant that formats
        // as 01:30 shows as 09:30.
        String time = new DateTime(bean.getCreate_time()).plusHours(8).toString("yyyy-MM-dd HH:mm");
        holder.m_time.setText("下单时间:" + time);
        holder.m_farmer.setText("村民:" + bean.getFarmer_info().getName());
        // Status 0 and status 1 each get their own label. Any other value, including the 2 sent by
        // the detail screen, gets the third label.
        if (bean.getStatus() == 0) {
            holder.m_type.setText("待发货");
        } else if (bean.getStatus() == 1) {
            holder.m_type.setText("已发货");
        } else {
            holder.m_type.setText("已取消");
        }
        // The line reads the count, then the unit text Tools.getUnit makes from the unit code,
        // then the total price.
        holder.m_num.setText("共" + bean.getCount() + Tools.getUnit(bean.getAgricultural_resource_info().getUnit()) + "  总价￥" + bean.getTotal_price());
    }


    /**
     * Holds one row's views, looked up once when the row is inflated so that binding does no
     * further lookups.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {

        ImageView m_pic;
        TextView m_title;
        TextView m_time;
        TextView m_farmer;
        TextView m_num;
        TextView m_type;

        public Holder(View v) {
            super(v);
            m_pic = (ImageView) v.findViewById(R.id.m_pic);
            m_title = (TextView) v.findViewById(R.id.m_title);
            m_time = (TextView) v.findViewById(R.id.m_time);
            m_farmer = (TextView) v.findViewById(R.id.m_farmer);
            m_num = (TextView) v.findViewById(R.id.m_num);
            m_type = (TextView) v.findViewById(R.id.m_type);
        }
    }

    /**
     * Passes the tapped order's id as a string extra named id, which MaterialsOrderDetailAct reads
     * to build its request URL.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        startActivity(new Intent(mContext, MaterialsOrderDetailAct.class)
                .putExtra("id", getAdapter().getItemData(position).getId() + ""));
    }

    @Override
    public void things(View v) {

    }

    /**
     * A pull-down (isPullDown true) restarts at page 1 and a pull-up loads the next page.
     * complete() ends the pull indicator at once, and loadData then shows its own loading state.
     */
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
