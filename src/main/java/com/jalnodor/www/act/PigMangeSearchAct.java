/*
 * Searches the signed-in user's pig records by number or farmer name and shows them in a
 * pull-to-refresh list, 30 rows per page. The keyboard's search action stores the text and starts
 * a fresh load, and each pull calls loadData either to reload page 1 or to fetch the next page.
 * loadData and its response callback share the page counter, the spinner animation and the switch
 * between the list and the loading layout. Rows are bound from each result, and tapping a row
 * opens a detail screen with that row's id.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

@ContentView(R.layout.act_pigmangesearch)
public class PigMangeSearchAct extends BaseAct<ListView, PigMangeSearchAct.Holder, ReserveListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    /**
     * Page number sent with each request, counted from 1. A refresh resets it to 1, a load-more
     * increments it, and the callback steps it back when a later page comes back without a results
     * list.
     */
    int page = 1;

    private PullListView mListView;

    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    AnimationDrawable animationDrawable;
    /**
     * Rows read from the local "userinfo" table. Only the first row is used, for its id and its
     * type. If the list is null or empty, loadData starts the spinner but sends no request.
     */
    private ArrayList<UserInfoBean> user;

    @ViewID(R.id.search_btn)
    EditText search_btn;
    /**
     * The last submitted text, kept so that pulls and load-more repeat the same query. It starts
     * empty, so a pull before any search sends the empty text as the query value.
     */
    String searchTxt = "";

    int pos;// 记录查看详情的条目索引

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedState) {
        setSlideBack(true);

        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The table is read only once, here, so this screen keeps the rows it got at creation.
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // The screen opens with the list shown and the loading layout hidden. loadData swaps the
        // two on a refresh, and the callback swaps them back.
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);

        search_btn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search key is handled. Returning true consumes that key, and
                // other actions return false so the editor handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) search_btn.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Empty text shows a toast and leaves the previous query and list as they
                    // were. The text is not trimmed, so " " counts as a query.
                    if ("".equals(search_btn.getText().toString()))
                        showToast("请输入姓名或编号");
                    else {
                        searchTxt = search_btn.getText().toString();
                        loadData(true);
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onPull(PullBase<ListView> view, final boolean refresh) {
        // The pull indicator is closed before the load starts, so it does not wait for the
        // response.
        mListView.complete();
        loadData(refresh);
    }

    public void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            page++;
        }
        // The drawable is stored in a field so that the callback stops the same animation that was
        // started here.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        if (user != null && user.size() > 0) {
            String uid = user.get(0).getId();
            HttpParams hp;
            // A utype of 1 selects the agents path, and any other value selects the users path.
            // Both paths embed the first user's id.
            if (user.get(0).getUtype() == 1)
                hp = new HttpParams("https://pigshop.example/api/agents/" + uid + "/pigs/");
            else
                hp = new HttpParams("https://pigshop.example/api/users/" + uid + "/pigs/");

            // 纯数字按编号搜索，否则按农户姓名搜索
            if (isNumeric(searchTxt)) {
                hp.addParameter("pig_id", searchTxt);
            } else {
                hp.addParameter("farmer_name", searchTxt);
            }
            // For example, after a refresh and two load-mores the request carries page=3 and
            // size=30, which asks for rows 61 to 90.
            hp.addParameter("page", "" + page);
            hp.addParameter("size", "30");
            hp.setHeader(getHeader());
            hp.noCache();
            request(hp, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams hp, Header header, String json, boolean success) {
                    // The list is restored and the animation stopped on every completion. The
                    // success flag is not checked, and the body goes straight to parsing.
                    mListView.setVisibility(View.VISIBLE);

                    load_layout.setVisibility(View.GONE);
                    animationDrawable.stop();

                    ReserveListBean reserveList = null;
                    try {
                        // A parse failure is only printed, which leaves reserveList null and sends
                        // control into the missing-results branch below.
                        reserveList = JsonUtils.jsonToObject(json, ReserveListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    // A missing results list only shows the empty label on page 1. On later pages
                    // the rows already loaded stay visible and page steps back, so the next
                    // load-more asks for the same page again.
                    if (reserveList == null || reserveList.getResults() == null) {
                        if (page == 1) {
                            mListView.setEmptyLabel("暂无数据");
                            mListView.showEmptyView(true);
                        } else {
                            page--;
                        }
                    } else {
                        // Non-empty results are appended after the existing rows. An empty list on
                        // a later page leaves page advanced, unlike the null case above.
                        if (reserveList.getResults().size() > 0) {
                            mListView.showEmptyView(false);
                            getAdapter().add(reserveList.getResults());
                        } else if (page == 1) {
                            mListView.setEmptyLabel("暂无数据");
                            mListView.showEmptyView(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Each row inflates item_mangehome, and the Holder looks up the row's views once.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mangehome, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, ReserveListBean.ResultsEntity data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        try {
            holder.mh_id.setText("溯源:" + data.getUuid());
            // A monthly-examined record always shows the grey "已巡检" label. Otherwise status 4
            // shows "未巡检", and every other status shows its pigstutas label, both in red.
            if (data.isMonthly_examined()) {
                holder.mh_type.setText("已巡检");
                holder.mh_type.setTextColor(Color.parseColor("#929292"));
            } else {

                if (data.getStatus() == 4) {
                    holder.mh_type.setText("未巡检");
                    holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
                } else {
                    holder.mh_type.setText(pigstutas(data.getStatus()));
                    holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
                }
            }

            // farmer and village are used without null checks. Any exception is printed, and the
            // fields after the failing line keep whatever text they held before.
            Tools.loadImage(mContext, data.getFarmer().getAvatar(), holder.mh_pic);
            holder.mh_vname.setText("村民：" + data.getFarmer().getName());
            holder.mh_addr.setText("地址：" + data.getFarmer().getVillage().getName());
            holder.mh_age.setText("喂养：" + data.getAge() + "天");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        /**
         * View references filled once in the constructor and reused on each bind.
         */
        private TextView mh_id, mh_type, mh_vname, mh_addr, mh_age;
        private RoundAngleImageView mh_pic;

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

    @Override
    public String pigstutas(int status) {
        String yuyue_status = "";
        switch (status) {
            case 0:
                yuyue_status = "对接中";
                break;
            case 1:
                yuyue_status = "对接完成";
                break;
            case 2:
                yuyue_status = "未戴耳标";
                break;
            case 3:
                yuyue_status = "已戴耳标";
                break;
            case 4:
                yuyue_status = "喂养中";
                break;
            case 5:
                yuyue_status = "已出栏";
                break;
        }
        return yuyue_status;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // pos records the tapped index. The record's id is passed to the detail screen as a string
        // extra named "id".
        pos = position;
        Intent intent = new Intent(mContext, SourceDetailNewAct.class);
        intent.putExtra("id", "" + getAdapter().getItemData(position).getId());
        startActivity(intent);
    }

}
