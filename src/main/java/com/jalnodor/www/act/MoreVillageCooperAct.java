/*
 * Lists agents from the agents endpoint, 30 per page, in a pull-to-refresh list. The first page
 * loads once in onViewCreated; a pull down reloads from page one and a pull up asks for the next
 * page, both through loadData, which keeps the page counter. Results are appended to the adapter,
 * an empty first page shows the empty view, and a failed request shows a toast. Each row shows the
 * avatar, username, duty and first village name, and tapping a row opens NVillagerPage2Act with
 * that agent's id.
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
import com.jalnodor.www.bean.VillageCooperListBean;
import com.jalnodor.www.bean.AgentInfoBean;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * 村合伙人列表
 */
@ContentView(R.layout.act_morevillagecoo)
public class MoreVillageCooperAct extends BaseAct<ListView, MoreVillageCooperAct.Holder, AgentInfoBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    private PullListView mListView;

    @ViewID(R.id.load_layout)
    LinearLayout load_layout;

    @ViewID(R.id.progress)
    ImageView progress;
    AnimationDrawable animationDrawable;
    /**
     * One-based number of the page last requested: set to 1 on refresh, raised on load-more, and
     * lowered when a load-more fails.
     */
    int page = 1;

    @Override
    public void things(View v) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("村合伙人");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(MoreVillageCooperAct.this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        loadData(true);
    }

    /**
     * Only a refresh hides the list behind the loading layout and empties the adapter; a load-more
     * keeps the rows visible while the spinner runs. The second clear on a non-empty response
     * makes a refreshed page replace the rows rather than add to them.
     */
    public void loadData(final boolean clear) {
        if (clear) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            page++;
        }
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        HttpParams params = new HttpParams("https://app.example/api/agents/");
        params.addParameter("page", "" + page);
        params.addParameter("size", "30");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<VillageCooperListBean>() {

            @Override
            public void onComplete(HttpParams httpParams, Header header, VillageCooperListBean info, boolean isSuccess) {
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                if (isSuccess) {
                    // A successful reply with no body or no results list returns after the spinner
                    // is stopped, so the rows stay as they were and the page counter keeps its new
                    // value.
                    if (info == null || info.getResults() == null)
                        return;
                    // A non-empty page turns the empty view off, and an empty first page turns it
                    // on.
                    if (info.getResults().size() > 0) {
                        mListView.showEmptyView(false);
                        if (clear) {
                            getAdapter().clear();
                        }
                        getAdapter().add(info.getResults());

                    } else if (page == 1) {
                        mListView.showEmptyView(true);
                    }
                } else {
                    // Any failed request, on the first page or a later one, shows this toast. A
                    // failed load-more steps page back.
                    if (!clear) page--;
                    showToast("暂无更多数据");
                }
            }
        });
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homeview4, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, AgentInfoBean resultsBean, int viewType) {
        super.onBindItemView(holder, position, resultsBean, viewType);
        // An empty avatar string gets the default picture instead of a load attempt.
        if (resultsBean.getAvatar().equals("")) {
            holder.v_pic.setImageResource(R.drawable.defult_pic);
        } else {
            Tools.loadImage(mContext, resultsBean.getAvatar(), holder.v_pic);
        }
        holder.v_name.setText(resultsBean.getUsername());
        holder.v_unit.setText(resultsBean.getDuty());
        // Only the first village's name is shown, and with no villages the line is hidden so the
        // row shows no blank text.
        if (resultsBean.getVillages().size() > 0) {
            holder.v_des.setVisibility(View.VISIBLE);
            holder.v_des.setText(resultsBean.getVillages().get(0).getName());
        } else {
            holder.v_des.setVisibility(View.GONE);
        }

    }

    int pos;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pos = position;
        Intent intent = new Intent(mContext, NVillagerPage2Act.class);
        // Only the agent's id is passed, under "agentid", not the whole bean.
        intent.putExtra("agentid", getAdapter().getItemData(position).getId());
        startActivity(intent);
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        public Holder(View itemView) {
            super(itemView);
            v_name = (TextView) itemView.findViewById(R.id.v_name);
            v_pic = (ImageView) itemView.findViewById(R.id.v_pic);
            v_unit = (TextView) itemView.findViewById(R.id.v_unit);
            v_des = (TextView) itemView.findViewById(R.id.v_des);
        }

        private TextView v_name;
        private ImageView v_pic;
        private TextView v_unit;
        private TextView v_des;
    }

    @Override
    public void onPull(PullBase<ListView> pullBase, boolean isPullDown) {
        // The indicator is ended before loading; a pull down (true) reloads page one and a pull up
        // (false) requests the next page.
        mListView.complete();
        loadData(isPullDown);

    }
}
