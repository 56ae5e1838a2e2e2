/*
 * Shows a management home screen: a pull-to-refresh, paged list of villages built as inflated rows
 * inside data_list, plus outing statistics and a count of unexamined pigs fetched over HTTP. Three
 * header labels each toggle a dropdown ListView of filter options. Picking an option sets one of
 * the shared filter fields status, orderBy or examined, resets the other two and reloads page one.
 * loadData reads the first user stored in the local userinfo table and sends its id with the
 * filters and the page number; pulling down refreshes and pulling up appends the next page.
 * onResume refreshes the statistics and the unexamined count whenever the screen returns, and a
 * "loginsuc" broadcast reloads the list.
 */
package com.jalnodor.www.frag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.pull.PullScrollView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.act.AddContentOffLineAct;
import com.jalnodor.www.act.MangeVillageAct;
import com.jalnodor.www.act.OutMangeAct;
import com.jalnodor.www.act.PigMangeAct;
import com.jalnodor.www.act.PigMangeSearchAct;
import com.jalnodor.www.adapter.SpinnerAdapter;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.StatisticsBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.RippleButton;
import com.jalnodor.www.view.RoundAngleImageView;

import java.util.List;

@ContentView(R.layout.frag_mangehome)
public class MangeHomeFrag extends BaseFrag implements PullBase.OnPullListener<ScrollView> {
    /**
     * Unlike the annotated fields, this is assigned by hand in onViewCreated from getPullView().
     */
    PullScrollView mListView;
    @ViewID(R.id.data_list)
    LinearLayout data_list;
    @ViewID(R.id.cl_view)
    RelativeLayout cl_view;
    @ViewID(R.id.nz_view)
    RelativeLayout nz_view;
    @ViewID(R.id.cl_txt3)
    TextView cl_txt3;
    @ViewID(R.id.cl_txt1)
    TextView cl_txt1;
    @ViewID(R.id.cl_txt2)
    TextView cl_txt2;
    @ViewID(R.id.home_sel1)
    TextView home_sel1;
    @ViewID(R.id.home_sel2)
    TextView home_sel2;
    @ViewID(R.id.home_sel3)
    TextView home_sel3;

    @ViewID(R.id.z_list)
    ListView z_list;
    @ViewID(R.id.p_list)
    ListView p_list;
    @ViewID(R.id.x_list)
    ListView x_list;
    @ViewID(R.id.examined_txt)
    TextView examined_txt;

    @ViewID(R.id.c_view1)
    LinearLayout c_view1;
    @ViewID(R.id.c_view2)
    LinearLayout c_view2;
    @ViewID(R.id.c_view3)
    LinearLayout c_view3;

    @ViewID(R.id.p_search)
    TextView p_search;
    @ViewID(R.id.offline_bt)
    RippleButton offline_bt;
    @ViewID(R.id.to_search)
    ImageView to_search;
    /**
     * Kept as fields so the shared item listener can tell which dropdown was tapped by comparing
     * parent.getAdapter() against each one by identity.
     */
    SpinnerAdapter adapter1;
    SpinnerAdapter adapter2;
    SpinnerAdapter adapter3;
    /**
     * One listener for every clickable header, card and button, routed by view id; it must be
     * registered on a view in onViewCreated to take effect.
     */
    View.OnClickListener things = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.offline_bt:
                    startActivity(new Intent(mContext, AddContentOffLineAct.class));
                    break;
                case R.id.to_search:
                    startActivity(new Intent(mContext, PigMangeSearchAct.class));
                    break;
                case R.id.cl_view:
                    startActivity(new Intent(mContext, OutMangeAct.class));
                    break;
                case R.id.c_view1:
                    // Each of the three cards opens the same screen, differing only in the
                    // "search" extra, "1" to "3".
                    startActivity(new Intent(mContext, OutMangeAct.class).putExtra("search", "1"));
                    break;
                case R.id.c_view2:
                    startActivity(new Intent(mContext, OutMangeAct.class).putExtra("search", "2"));
                    break;
                case R.id.c_view3:
                    startActivity(new Intent(mContext, OutMangeAct.class).putExtra("search", "3"));
                    break;
                case R.id.p_search:
                    startActivity(new Intent(mContext, PigMangeAct.class));
                    break;
                // Clears the other two labels' selected state, flips this one, then shows this
                // dropdown alone if it was hidden, or lets hideList toggle it closed if it was
                // open.
                case R.id.home_sel1:
                    clearSel(home_sel2, home_sel3);
                    if (home_sel1.isSelected()) {
                        home_sel1.setSelected(false);
                    } else {
                        home_sel1.setSelected(true);
                    }
                    if (z_list.getVisibility() == View.GONE) {
                        showList(z_list, p_list, x_list);
                    } else {
                        hideList(z_list, p_list, x_list);
                    }
                    break;
                case R.id.home_sel2:
                    clearSel(home_sel1, home_sel3);
                    if (home_sel2.isSelected()) {
                        home_sel2.setSelected(false);
                    } else {
                        home_sel2.setSelected(true);
                    }
                    if (p_list.getVisibility() == View.GONE) {
                        showList(p_list, z_list, x_list);
                    } else {
                        hideList(p_list, z_list, x_list);
                    }
                    break;
                case R.id.home_sel3:
                    clearSel(home_sel2, home_sel1);
                    if (home_sel3.isSelected()) {
                        home_sel3.setSelected(false);
                    } else {
                        home_sel3.setSelected(true);
                    }
                    if (x_list.getVisibility() == View.GONE) {
                        showList(x_list, p_list, z_list);
                    } else {
                        hideList(x_list, p_list, z_list);
                    }
                    break;
            }
        }
    };
    /**
     * Filled by onResume and read by getStatistics; loadData queries the table again into its own
     * local list.
     */
    List<UserInfoBean> user;
    /**
     * Current page of the village list; reset to 1 on refresh, raised by one for each load-more.
     */
    int page = 1;
    /**
     * Filter state sent by loadData: -1 here, "" for orderBy and -1 for examined all mean the
     * parameter is left out of the request.
     */
    int status = -1;
    String orderBy = "";
    int examined = -1;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        mListView = (PullScrollView) getPullView();
        // Header and footer layouts give the pull view its refresh and load-more indicators; the
        // listener sends both gestures to onPull.
        mListView.setEmptyLabel("暂无数据");
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);

        home_sel1.setOnClickListener(things);
        home_sel2.setOnClickListener(things);
        home_sel3.setOnClickListener(things);
        p_search.setOnClickListener(things);
        c_view1.setOnClickListener(things);
        c_view2.setOnClickListener(things);
        c_view3.setOnClickListener(things);
        offline_bt.setOnClickListener(things);
        to_search.setOnClickListener(things);

        // Adapters are attached before the first load so the dropdowns are ready. The broadcast
        // receiver is opened last, so a login message can trigger a second reload later.
        initView();
        loadData(true);
        openBroadcastReceiver();
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        // Reloads page one after a login so the list is fetched with the newly stored user's id.
        if (action.equals("loginsuc")) {
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the statistics card replaces the other panel once a user row
        // exists. With no user, cl_view and nz_view keep whatever visibility they already had.
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (user.size() > 0) {
            cl_view.setVisibility(View.VISIBLE);
            nz_view.setVisibility(View.GONE);
            getStatistics();
        }
        // Requested even when no user is stored, unlike the statistics.
        getExamainedNum();
    }

    /**
     * In each array index 0 is the header label shown when no option is chosen; the item listener
     * ignores taps on it.
     */
    String[] data1 = new String[]{"状态", "对接中", "对接完成", "未戴耳标", "已戴耳标", "喂养中", "已出栏"};
    String[] data2 = new String[]{"排序", "出栏时间顺序", "出栏时间倒序", "耳标编号顺序", "耳标编号倒序"};
    String[] data3 = new String[]{"巡检", "本月未巡检", "本月已巡检"};
    AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header row, so tapping it changes nothing and sends no request.
            if (position != 0) {
                if (parent.getAdapter() == adapter1) {
                    // The tapped list is the visible one, so hideList's toggle closes it and the
                    // other two stay hidden.
                    hideList(z_list, p_list, x_list);
                    home_sel1.setText(data1[position]);
                    home_sel2.setText("排序");
                    home_sel3.setText("巡检");
                    // Positions are shifted down by one, e.g. the third entry (position 2) sends
                    // status 1; the header at position 0 would map to -1 but never reaches here.
                    status = position - 1;
                    orderBy = "";
                    examined = -1;
                    loadData(true);
                } else if (parent.getAdapter() == adapter2) {
                    hideList(p_list, z_list, x_list);
                    home_sel1.setText("状态");
                    home_sel2.setText(data2[position]);
                    home_sel3.setText("巡检");
                    String type = "";
                    // Maps the chosen label to an order_by value, a leading "-" meaning
                    // descending; e.g. position 3 gives "id". A label with no case would leave
                    // type "", which omits order_by from the request.
                    switch (data2[position]) {
                        case "出栏时间倒序":
                            type = "-slaughtered";
                            break;
                        case "耳标编号顺序":
                            type = "id";
                            break;
                        case "耳标编号倒序":
                            type = "-id";
                            break;
                        case "出栏时间顺序":
                            type = "slaughtered";
                            break;
                    }
                    // Only one filter is active at a time: choosing a sort clears status and
                    // examined, and the other two labels go back to their headers.
                    status = -1;
                    orderBy = type;
                    examined = -1;
                    loadData(true);
                } else if (parent.getAdapter() == adapter3) {
                    hideList(x_list, z_list, p_list);
                    home_sel1.setText("状态");
                    home_sel2.setText("排序");
                    home_sel3.setText(data3[position]);
                    // Starts at 0, so only the second option changes it; position 1 gives examined
                    // 0 and position 2 gives 1.
                    int type = 0;
                    switch (data3[position]) {
                        case "本月未巡检":
                            type = 0;
                            break;
                        case "本月已巡检":
                            type = 1;
                            break;
                    }
                    status = -1;
                    orderBy = "";
                    examined = type;
                    loadData(true);
                }
            }
        }
    };

    /**
     * Deselects the two header labels that were not tapped, so at most one appears selected.
     */
    public void clearSel(TextView t1, TextView t2) {
        t1.setSelected(false);
        t2.setSelected(false);
    }

    //管理界面统计
    public void getStatistics() {
        // Adds customer_id only when onResume found a stored user; onResume calls this only in
        // that case.
        HttpParams params = new HttpParams("https://api.farm.example/mobile/pig_out_statistics/");
        if (user != null && user.size() > 0) {
            params.addParameter("customer_id", user.get(0).getId());
        }
        params.setHeader(getHeader());
        request(params, new HttpUtils.OnHttpListener<StatisticsBean>() {
            @Override
            public void onComplete(HttpParams params, Header header, StatisticsBean bean, boolean isSuccess) {
                // Appending "" turns the counts into text; the catch keeps a missing bean or a bad
                // value from crashing the screen.
                if (isSuccess) {
                    try {
                        cl_txt3.setText(bean.getAlready_out_pig_count() + "");
                        cl_txt1.setText(bean.getLatest_week_out_pig_count() + "");
                        cl_txt2.setText(bean.getLatest_month_out_pig_count() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPull(PullBase<ScrollView> refreshView, boolean refresh) {
        // Ends the pull animation at once rather than when the request finishes; the request hint
        // covers the wait.
        mListView.complete();
        loadData(refresh);
    }

    public void loadData(boolean refresh) {
        // A refresh clears the rows before the request, so the list stays empty until the response
        // arrives. With no stored user nothing is requested, though the rows and page have already
        // changed.
        if (refresh) {
            page = 1;
            data_list.removeAllViews();
        } else {
            page++;
        }
        // A fresh query rather than the user field, so this also works before onResume has run.
        List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (user.size() > 0) {
            String uid = user.get(0).getId();
            HttpParams params = new HttpParams("https://api.farm.example/mobile/village/");
            params.addParameter("customer_id", uid);
            params.setHeader(getHeader());
            // Pages are 20 rows; the filters are added only when set away from their unset values.
            params.addParameter("page", page);
            params.addParameter("size", "20");
            if (status != -1) params.addParameter("status", status);
            if (!orderBy.equals("")) params.addParameter("order_by", orderBy);
            if (examined != -1) params.addParameter("examined", examined);
            // Turns off caching so a refresh or filter change gets current server data, and shows
            // the hint while the request runs.
            params.noCache();
            params.setRequestHint("正在获取...");
            request(params, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams params, Header header, String body, boolean isSuccess) {
                    // Made visible on every response, success or not.
                    mListView.setVisibility(View.VISIBLE);
                    HomeListBean bean = null;
                    try {
                        // A parse failure leaves bean null. Like an empty result, it then adds no
                        // rows, so a first-page load leaves the list empty; a later page steps
                        // page back.
                        bean = JsonUtils.jsonToObject(body, HomeListBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        // An empty or missing results list adds no rows, and unlike a null bean it
                        // does not step page back, so a further pull asks for the next page again.
                        if (bean.getResults() != null && bean.getResults().size() > 0) {
                            for (final HomeListBean.ResultsEntity resultsBean : bean.getResults()) {
                                // Inflated with no parent, so the layout's own root parameters are
                                // not applied until addView attaches it.
                                View view = LayoutInflater.from(mContext).inflate(R.layout.item_mangevillage, null);
                                TextView mh_id = (TextView) view.findViewById(R.id.mh_id);
                                TextView mh_type = (TextView) view.findViewById(R.id.mh_type);
                                RoundAngleImageView mh_pic = (RoundAngleImageView) view.findViewById(R.id.mh_pic);
                                TextView mh_vname = (TextView) view.findViewById(R.id.mh_vname);
                                TextView mh_addr = (TextView) view.findViewById(R.id.mh_addr);
                                TextView mh_age = (TextView) view.findViewById(R.id.mh_age);
                                // The id view is hidden in this list; the type view is reused, in
                                // red, to show the village's unexamined count.
                                mh_id.setVisibility(View.GONE);
                                mh_type.setText(resultsBean.getMonthly_not_examined_pig_count() + "头未巡检");
                                mh_type.setTextColor(Color.parseColor("#DE5049"));
                                Tools.loadImage(mContext, resultsBean.getImage(), mh_pic);
                                mh_vname.setText(resultsBean.getName());
                                mh_addr.setText("村民：" + resultsBean.getFarmer_count() + "户");
                                mh_age.setText("喂养：" + resultsBean.getPig_count() + "头");
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the village id as a string, its name as the
                                        // title, and a "show_noxj" flag to the village screen.
                                        startActivity(new Intent(mContext, MangeVillageAct.class).putExtra("vid", resultsBean.getId() + "").putExtra("title", resultsBean.getName()).putExtra("show_noxj","show_noxj"));
                                    }
                                });
                                data_list.addView(view);
                            }
                        }
                    } else if (!refresh) {
                        page--;
                    }
                }
            });
        }
    }

    //获取未检巡的数量
    public void getExamainedNum() {
        // Only the total count is needed, so size is 1; status 4 and monthly_examined false select
        // the pigs counted. The page value sent is whatever page the village list is on.
        HttpParams params = new HttpParams("https://api.farm.example/mobile/pig/");
        params.setHeader(getHeader());
        params.noCache();
        params.addParameter("page", page);
        params.addParameter("size", "1");
        params.addParameter("status", 4);
        params.addParameter("monthly_examined", "false");
        request(params, new HttpUtils.OnHttpListener<ReserveListBean>() {
            @Override
            public void onComplete(HttpParams params, Header header, ReserveListBean bean, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // The count is read from the response's total, not from the single result
                        // row; failures are only logged.
                        examined_txt.setText(bean.getCount() + "头未巡检");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each dropdown gets its own adapter over one array, but all three share one item listener
     * that tells them apart by adapter.
     */
    public void initView() {
        adapter1 = new SpinnerAdapter(mContext, data1);
        z_list.setAdapter(adapter1);
        z_list.setOnItemClickListener(click);
        adapter2 = new SpinnerAdapter(mContext, data2);
        p_list.setAdapter(adapter2);
        p_list.setOnItemClickListener(click);
        adapter3 = new SpinnerAdapter(mContext, data3);
        x_list.setAdapter(adapter3);
        x_list.setOnItemClickListener(click);
    }

    /**
     * Shows the first list and hides the other two, so at most one dropdown is open.
     */
    public void showList(ListView v1, ListView v2, ListView v3) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
    }

    /**
     * Toggles the first list rather than always hiding it and hides the other two. Callers pass
     * the list that is currently open, so in practice it closes.
     */
    public void hideList(ListView v1, ListView v2, ListView v3) {
        if (v1.getVisibility() == View.VISIBLE) {
            v1.setVisibility(View.GONE);
        } else {
            v1.setVisibility(View.VISIBLE);
        }
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
    }
}
