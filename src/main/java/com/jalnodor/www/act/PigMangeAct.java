/*
 * Shows the current user's pigs in a paged pull-to-refresh list that can be filtered by one
 * status, sort order or monthly inspection choice at a time. Three buttons open dropdown lists; a
 * choice resets the other two filters, relabels the buttons and reloads from page 1. loadData
 * builds the request from page, status, orderBy and examined, and its callback appends rows or
 * shows the empty view. A "pigmange_flash" broadcast and pull gestures also go through loadData,
 * so all reloads share one page counter.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * The base class is typed by the list view, the row holder and the row data, and onMakeViewHolder
 * and onBindItemView fill it in for the adapter that getAdapter returns.
 */
@ContentView(R.layout.act_pigmange)
public class PigMangeAct extends BaseAct<ListView, PigMangeAct.Holder, ReserveListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    @ViewID(R.id.p_list)
    ListView p_list;
    @ViewID(R.id.z_list)
    ListView z_list;
    @ViewID(R.id.x_list)
    ListView x_list;
    @ViewID(R.id.btn_a1)
    TextView btn_a1;
    @ViewID(R.id.btn_a2)
    TextView btn_a2;
    @ViewID(R.id.btn_a3)
    TextView btn_a3;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;
    AnimationDrawable animationDrawable;

    /**
     * In each dropdown array, index 0 is the title the matching button shows when that filter is
     * off, and the click listener ignores it.
     */
    String[] data1 = {"状态", "对接中", "对接完成", "未戴耳标", "已戴耳标", "喂养中", "已出栏"};
    String[] data2 = {"排序", "出栏时间顺序", "出栏时间倒序", "耳标编号顺序", "耳标编号倒序"};
    String[] data3 = {"巡检", "本月未巡检", "本月已巡检"};
    /**
     * page is 1-based; status and examined use -1, and orderBy uses "", to mean the filter is left
     * out of the request.
     */
    int page = 1;
    int status=-1;
    String orderBy = "";
    int examined = -1;
    ArrayAdapter<String> adapter1;
    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter3;
    private PullListView mListView;
    private ArrayList<UserInfoBean> user;

    @Override
    public void things(View v) {
        // Each button toggles its own dropdown and always closes the other two, so at most one
        // dropdown is open at a time.
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.to_sear:
                startActivity(new Intent(mContext, PigMangeSearchAct.class));
                break;
            case R.id.btn_a1:
                if (z_list.getVisibility() == View.GONE) {
                    showList(z_list, p_list, x_list);
                } else {
                    hideList(z_list, p_list, x_list);
                }
                break;
            case R.id.btn_a2:
                if (p_list.getVisibility() == View.GONE) {
                    showList(p_list, z_list, x_list);
                } else {
                    hideList(p_list, z_list, x_list);
                }
                break;
            case R.id.btn_a3:
                if (x_list.getVisibility() == View.GONE) {
                    showList(x_list, p_list, z_list);
                } else {
                    hideList(x_list, p_list, z_list);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        // Any change in scroll state closes all three dropdowns, so a list left open does not stay
        // over the rows while the user scrolls.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                x_list.setVisibility(View.GONE);
                z_list.setVisibility(View.GONE);
                p_list.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first stored user row later picks the endpoint and supplies the id; if the table is
        // empty, loadData sends no request.
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        initView();
        // The first load runs as a refresh, which resets page to 1 and shows the loading layout.
        loadData(true);
        openBroadcastReceiver();
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        // Other screens can send this action to make the list reload from page 1.
        if (action.equals("pigmange_flash")) {
            loadData(true);
        }
    }

    /**
     * All three dropdowns share one listener, which tells them apart by comparing the clicked
     * adapter with these fields.
     */
    public void initView() {
        adapter1 = new ArrayAdapter<>(mContext, R.layout.simple_list_itemn, data1);
        z_list.setAdapter(adapter1);
        z_list.setOnItemClickListener(click);
        adapter2 = new ArrayAdapter<>(mContext, R.layout.simple_list_itemn, data2);
        p_list.setAdapter(adapter2);
        p_list.setOnItemClickListener(click);
        adapter3 = new ArrayAdapter<>(mContext, R.layout.simple_list_itemn, data3);
        x_list.setAdapter(adapter3);
        x_list.setOnItemClickListener(click);
    }

    public void loadData(boolean refresh) {
        // A refresh clears the rows and hides the list behind the loading layout; a load-more
        // keeps the rows and moves on to the next page.
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            page++;
        }
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        if (user != null && user.size() > 0) {
            String id = user.get(0).getId();
            HttpParams params;
            // A user type of 1 asks the agents path, and any other type asks the users path, both
            // keyed by the same user id.
            if (user.get(0).getUtype() == 1) {
                params = new HttpParams("https://service.example/api/agents/" + id + "/pigs/");
            } else {
                params = new HttpParams("https://service.example/api/users/" + id + "/pigs/");
            }
            params.addParameter("page", "" + page);
            // Pages hold 30 rows. Because the click listener resets the other two filters, at most
            // one of status, order_by and examined is sent.
            params.addParameter("size", "30");
            if (status!=-1) {
                params.addParameter("status", status);
            }
            if (!orderBy.equals("")) {
                params.addParameter("order_by", orderBy);
            }
            if (examined!=-1) {
                params.addParameter("examined", examined);
            }
            params.setHeader(getHeader());
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams requestParams, Header header, String result, boolean succeed) {
                    // The loading layout is closed and the animation stopped whatever the reply
                    // was; the succeed flag is not read, so only a parse that yields results adds
                    // rows.
                    mListView.setVisibility(View.VISIBLE);
                    load_layout.setVisibility(View.GONE);
                    animationDrawable.stop();
                    ReserveListBean rlb = null;
                    try {
                        rlb = JsonUtils.jsonToObject(result, ReserveListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    // An empty list and an unparsed or null reply both end here. The empty view is
                    // shown for either only on page 1.
                    if (rlb != null && rlb.getResults() != null) {
                        if (rlb.getResults().size() > 0) {
                            mListView.showEmptyView(false);
                            getAdapter().add(rlb.getResults());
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
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mangehome, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, ReserveListBean.ResultsEntity data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        try {
            holder.mh_id.setText("溯源:" + data.getUuid());
            // Inspection this month takes priority over status. An uninspected pig with status 4
            // is labelled as not inspected, and any other status gets its text from pigstutas.
            if (data.isMonthly_examined()) {
                holder.mh_type.setText("已巡检");
                holder.mh_type.setTextColor(Color.parseColor("#929292"));
            } else if(data.getStatus() == 4){
                holder.mh_type.setText("未巡检");
                holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
            }else {
                holder.mh_type.setText(pigstutas(data.getStatus()));
                holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
            }
            // The farmer fields come last; if getFarmer() or getVillage() returns null, the caught
            // exception leaves the later fields of that row unset instead of crashing the list.
            Tools.loadImage(mContext, data.getFarmer().getAvatar(), holder.mh_pic);
            holder.mh_vname.setText("村民：" + data.getFarmer().getName());
            holder.mh_addr.setText("地址：" + data.getFarmer().getVillage().getName());
            holder.mh_age.setText("喂养：" + data.getAge() + "天");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int pos;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pos = position;
        Intent intent = new Intent(mContext, SourceDetailNewAct.class);
        // The detail screen gets the pig id as a String extra named "id".
        intent.putExtra("id", "" + getAdapter().getItemData(position).getId());
        startActivity(intent);
    }

    @Override
    public void onPull(PullBase<ListView> pullView, boolean refresh) {
        // The pull indicator is closed at once; progress is then shown only by the loading layout,
        // and only on a refresh.
        mListView.complete();
        loadData(refresh);
    }

    AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String order;
            // Position 0 is the title entry, so clicking it changes nothing.
            if (position != 0) {
                if (parent.getAdapter() == adapter1) {
                    // The clicked list is visible at this point, so hideList toggles it closed,
                    // along with the other two.
                    hideList(z_list, p_list, x_list);
                    btn_a1.setText(data1[position]);
                    btn_a2.setText("排序");
                    btn_a3.setText("巡检");
                    // Status numbers start at 0 after the title, so position 2 sends status 1.
                    status = position - 1;
                    orderBy = "";
                    examined = -1;
                    loadData(true);
                    setTextColor(btn_a1, btn_a2, btn_a3);
                } else if (parent.getAdapter() == adapter2) {
                    hideList(p_list, z_list, x_list);
                    btn_a1.setText("状态");
                    btn_a2.setText(data2[position]);
                    btn_a3.setText("巡检");
                    order = "";
                    // Each label maps to an order_by value, and a leading minus asks for
                    // descending order; for example position 2 sends "-slaughtered".
                    switch (data2[position]) {
                        case "出栏时间顺序":
                            order = "slaughtered";
                            break;
                        case "出栏时间倒序":
                            order = "-slaughtered";
                            break;
                        case "耳标编号顺序":
                            order = "id";
                            break;
                        case "耳标编号倒序":
                            order = "-id";
                            break;
                    }
                    status = -1;
                    orderBy = order;
                    examined = -1;
                    loadData(true);
                    setTextColor(btn_a2, btn_a1, btn_a3);
                } else if (parent.getAdapter() == adapter3) {
                    hideList(x_list, z_list, p_list);
                    btn_a1.setText("状态");
                    btn_a2.setText("排序");
                    btn_a3.setText(data3[position]);
                    // Position 1 sends examined 0 and position 2 sends 1; the default of 0 is only
                    // kept if no label matches.
                    int inspected = 0;
                    switch (data3[position]) {
                        case "本月未巡检":
                            inspected = 0;
                            break;
                        case "本月已巡检":
                            inspected = 1;
                            break;
                    }
                    status = -1;
                    orderBy = "";
                    examined = inspected;
                    loadData(true);
                    setTextColor(btn_a3, btn_a2, btn_a1);
                }
            }
        }
    };

    /**
     * The first button passed is marked as the chosen filter in red and selected; the other two go
     * grey and unselected.
     */
    public void setTextColor(TextView t1, TextView t2, TextView t3) {
        t1.setTextColor(Color.parseColor("#D64445"));
        t2.setTextColor(Color.parseColor("#9E9E9E"));
        t3.setTextColor(Color.parseColor("#9E9E9E"));
        t1.setSelected(true);
        t2.setSelected(false);
        t3.setSelected(false);
    }

    public void showList(ListView l1, ListView l2, ListView l3) {
        l1.setVisibility(View.VISIBLE);
        l2.setVisibility(View.GONE);
        l3.setVisibility(View.GONE);
    }

    /**
     * Unlike showList, the first list is toggled rather than always hidden, while the other two
     * are always closed.
     */
    public void hideList(ListView l1, ListView l2, ListView l3) {
        if (l1.getVisibility() == View.VISIBLE) {
            l1.setVisibility(View.GONE);
        } else {
            l1.setVisibility(View.VISIBLE);
        }
        l2.setVisibility(View.GONE);
        l3.setVisibility(View.GONE);
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        private TextView mh_id;
        private TextView mh_type;
        private TextView mh_vname;
        private TextView mh_addr;
        private TextView mh_age;
        private RoundAngleImageView mh_pic;

        /**
         * Each row view is looked up once here, so binding a row only sets text and images.
         */
        public Holder(View v) {
            super(v);
            mh_id = (TextView) v.findViewById(R.id.mh_id);
            mh_type = (TextView) v.findViewById(R.id.mh_type);
            mh_vname = (TextView) v.findViewById(R.id.mh_vname);
            mh_addr = (TextView) v.findViewById(R.id.mh_addr);
            mh_age = (TextView) v.findViewById(R.id.mh_age);
            mh_pic = (RoundAngleImageView) v.findViewById(R.id.mh_pic);
        }
    }
}
