/*
 * Shows one entry's paged list of records for a date range, opened from OutMangeAct with the
 * extras vid, title, start and end. onViewCreated reads those extras, wires the pull list, reads
 * the stored user, registers for broadcasts and loads page one. Pulls call loadData again, and a
 * pigmange_flash broadcast reloads from page one. loadData sends vid, both dates and the page
 * number, then appends the parsed rows, which onBindItemView fills from each record and its
 * farmer. Tapping a row opens SourceDetailNewAct with that row's id.
 */
package com.jalnodor.www.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.RoundAngleImageView;

import java.util.ArrayList;

@ContentView(R.layout.act_outmangelist)
public class OutMangeListAct extends BaseAct<ListView, OutMangeListAct.Holder, ReserveListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    @ViewID(R.id.title_txt)
    TextView title_txt;
    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    AnimationDrawable animationDrawable;
    /**
     * vid, start and end are read once from the intent and sent unchanged with every request; a
     * missing extra leaves the field null.
     */
    String vid = "";
    String start = "";
    String end = "";
    /**
     * Reset to 1 on refresh, incremented for a next page, and stepped back when a next page gets
     * no usable data.
     */
    int page = 1;
    /**
     * Position of the last tapped row, written by onItemClick.
     */
    int pos;
    private PullListView mListView;
    private ArrayList<UserInfoBean> user;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
        }
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        setSlideBack(true);
        vid = getIntent().getStringExtra("vid");

        // Without a title extra a fixed label is shown instead.
        if (getIntent().getStringExtra("title") != null) {
            title_txt.setText(getIntent().getStringExtra("title") + "溯源");
        } else {
            title_txt.setText("岫云村溯源");
        }
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setOnPullListener(this);

        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // Registering here lets a pigmange_flash broadcast reach onBroadcastMessage and refresh
        // this list.
        openBroadcastReceiver();
        loadData(true);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            // A reload clears the adapter and starts again at page 1 with the same village and
            // dates.
            case "pigmange_flash":
                loadData(true);
                break;

        }
    }

    // refresh == true reloads from the first page, false advances the page counter
    public void loadData(final boolean refresh) {
        // A refresh clears old rows before the request; a next page keeps them and the response
        // appends.
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            page++;
        }
        // The progress drawable is cast to AnimationDrawable and started; onComplete stops it.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        // No request is sent unless a stored user exists.
        if (user != null && user.size() > 0) {
            String uid = user.get(0).getId();
            HttpParams params = new HttpParams("https://service.example/api/pigs/");
            // The village, date range and page are sent.
            params.addParameter("village_id", vid);
            params.addParameter("start_date", start);
            params.addParameter("end_date", end);
            // Unlike OutMangeAct, no size parameter goes with the page number.
            params.addParameter("page", "" + page);
            params.setHeader(getHeader());
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams params, Header header, String response, boolean success) {
                    // The success flag is not read: rows appear only when the response parses into
                    // a results list, and a parse failure leaves data null.
                    mListView.setVisibility(View.VISIBLE);
                    load_layout.setVisibility(View.GONE);
                    animationDrawable.stop();
                    ReserveListBean data = null;
                    try {
                        data = JsonUtils.jsonToObject(response, ReserveListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    if (data != null && data.getResults() != null) {
                        // An empty list on a later page keeps page advanced and changes nothing on
                        // screen.
                        if (data.getResults().size() > 0) {
                            mListView.showEmptyView(false);
                            getAdapter().add(data.getResults());
                        } else if (page == 1) {
                            // An empty results list shows the empty label only on page 1.
                            mListView.setEmptyLabel("暂无数据");
                            mListView.showEmptyView(true);
                        }
                    } else {
                        // Missing or unparsable data shows the empty view only on page 1. Later
                        // pages leave the current rows untouched and step page back, so the next
                        // pull asks for the same page again.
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
    }


    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Inflated with a null parent, so the item layout's root layout parameters are not
        // applied.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mangehome, null));
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {

        private TextView mh_id;
        private TextView mh_type;
        private TextView mh_vname;
        private TextView mh_addr;
        private TextView mh_age;
        private RoundAngleImageView mh_pic;


        public Holder(View itemView) {
            super(itemView);
            mh_id = (TextView) itemView.findViewById(R.id.mh_id);
            mh_type = (TextView) itemView.findViewById(R.id.mh_type);
            mh_vname = (TextView) itemView.findViewById(R.id.mh_vname);
            mh_addr = (TextView) itemView.findViewById(R.id.mh_addr);
            mh_age = (TextView) itemView.findViewById(R.id.mh_age);
            mh_pic = (RoundAngleImageView) itemView.findViewById(R.id.mh_pic);


        }
    }

    @Override
    public void onBindItemView(Holder holder, int position, final ReserveListBean.ResultsEntity data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        try {
            holder.mh_id.setText("溯源:" + data.getUuid());
            // Monthly examination is checked first: an examined record gets the gray label
            // whatever its status, status 4 gets its own red label, and any other status is turned
            // into text by pigstutas.
            if (data.isMonthly_examined()) {
                holder.mh_type.setText("已巡检");
                holder.mh_type.setTextColor(Color.parseColor("#929292"));
            } else if (data.getStatus() == 4) {
                holder.mh_type.setText("未巡检");
                holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
            } else {
                holder.mh_type.setText(pigstutas(data.getStatus()));
                holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
            }

            // The farmer and its village are read without null checks; if either is null the call
            // throws, the catch below prints it, and the views after it in this row are not set.
            Tools.loadImage(mContext, data.getFarmer().getAvatar(), holder.mh_pic);
            holder.mh_vname.setText("村民：" + data.getFarmer().getName());
            holder.mh_addr.setText("地址：" + data.getFarmer().getVillage().getName());
            holder.mh_age.setText("喂养：" + data.getAge() + "天");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is kept in pos; only the record id, as text, is passed to the detail
        // screen.
        pos = position;
        Intent intent = new Intent(mContext, SourceDetailNewAct.class);
        intent.putExtra("id", "" + getAdapter().getItemData(position).getId());
        startActivity(intent);

    }

    @Override
    public void onPull(PullBase<ListView> pullBase, boolean refresh) {
        // complete ends the pull gesture before loadData starts the new request.
        mListView.complete();
        loadData(refresh);
    }
}
