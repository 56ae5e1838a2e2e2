/*
 * Shows a paged list of entries, each with a name and a head count, for a start and end date
 * picked with one shared date dialog. onViewCreated wires the pull list, reads the stored user,
 * calls initView to build the dialog and seed both dates, then loads page one. Pulls and the
 * search button call loadData again, which sends the two date texts, the first user's id and the
 * page number, then appends the parsed rows. sel and page are shared state: sel tells onDateSet
 * which date text to fill, and page is advanced before a next-page request and stepped back when
 * that request fails. Tapping a row opens OutMangeListAct with the row's id, its name and the
 * current date range.
 */
package com.jalnodor.www.act;

import android.annotation.SuppressLint;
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
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.DateUtils;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;

@ContentView(R.layout.act_outmange)
public class OutMangeAct extends BaseAct<ListView, OutMangeAct.Holder, HomeListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView>, OnDateSetListener {
    @ViewID(R.id.all_size_num)
    TextView all_size_num;
    @ViewID(R.id.startTime)
    TextView startTime;
    @ViewID(R.id.endTime)
    TextView endTime;
    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    AnimationDrawable animationDrawable;
    /**
     * One dialog serves both date fields, so the target of each pick is kept separately in sel.
     */
    TimePickerDialog mDialogAll;
    /**
     * 0 means the dialog fills startTime and 1 means endTime; things sets it before the dialog
     * opens and onDateSet reads it.
     */
    int sel = 0;
    /**
     * Page number sent with each request, starting at 1; loadData resets or increments it before
     * sending, and a failed next page decrements it again.
     */
    int page = 1;
    private PullListView mListView;
    /**
     * Rows read from the local userinfo table; only the first row's id is sent, and loadData makes
     * no request when the table is empty.
     */
    private ArrayList<UserInfoBean> user;

    @Override
    public void things(View v) {
        // sel must be set before show so onDateSet writes into the tapped field; the search button
        // reloads from page one with whatever dates are shown.
        switch (v.getId()) {
            case R.id.startTime:
                sel = 0;
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择开始时间");
                }
                break;
            case R.id.endTime:
                sel = 1;
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择结束时间");
                }
                break;
            case R.id.s_go:
                loadData(true);
                break;
        }
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("出栏管理");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // initView runs before the first loadData so both date texts already hold their defaults
        // when the first request reads them.
        initView();
        loadData(true);

    }


    public void initView() {
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setTitleStringId("选择时间")
                .setCyclic(false)
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
        // Both dates default to today, then a search extra moves only the end date forward: 1
        // gives today plus 7 days, 2 plus 30, and any other non-null value plus 365, all in the
        // yyyy-MM-dd pattern the picker also uses.
        startTime.setText(DateUtils.getCurrentDateStr());
        endTime.setText(DateUtils.getCurrentDateStr());
        if (getIntent().getStringExtra("search") != null) {
            if (getIntent().getStringExtra("search").equals("1")) {
                endTime.setText(new DateTime().plusDays(7).toString("yyyy-MM-dd"));

            } else if (getIntent().getStringExtra("search").equals("2")) {
                endTime.setText(new DateTime().plusDays(30).toString("yyyy-MM-dd"));

            } else {
                endTime.setText(new DateTime().plusDays(365).toString("yyyy-MM-dd"));

            }

        }
    }

    // refresh == true reloads from the first page, false fetches the next page
    public void loadData(final boolean refresh) {
        // A refresh clears the adapter before the request so the response replaces the old rows; a
        // next page keeps them and the response appends.
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            page++;
        }
        // The progress image's drawable is cast to AnimationDrawable and started here; onComplete
        // stops it.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        // Without a stored user no request is made.
        if (user != null && user.size() > 0) {
            String uid = user.get(0).getId();
            HttpParams params = new HttpParams("https://service.example/api/out_bar_manage/");
            params.addParameter("start_date", startTime.getText().toString());
            params.addParameter("end_date", endTime.getText().toString());
            params.addParameter("customer_id", uid);
            // page is sent as text, so after a refresh the first pull-up sends page 2 and the
            // second sends page 3, each asking for 30 rows.
            params.addParameter("page", "" + page);
            params.addParameter("size", "30");
            params.setHeader(getHeader());
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams params, Header header, String response, boolean success) {
                    // The list and loading layout are swapped back on every outcome, before the
                    // response is examined.
                    mListView.setVisibility(View.VISIBLE);
                    load_layout.setVisibility(View.GONE);
                    animationDrawable.stop();
                    if (success) {
                        HomeListBean data = null;
                        // A parse failure leaves data null, so the branch below treats it like a
                        // missing results list.
                        try {
                            data = JsonUtils.jsonToObject(response, HomeListBean.class);
                        } catch (JsonException e) {
                            mListView.setEmptyLabel("暂无数据");
                            mListView.showEmptyView(true);
                            e.printStackTrace();
                        }
                        if (data != null && data.getResults() != null) {
                            if (data.getResults().size() > 0) {
                                // The total head count is read from the first row of this page, so
                                // each appended page rewrites the label.
                                all_size_num.setText("(" + data.getResults().get(0).getTotal_to_out_bar_pig_count() + "头)");
                                mListView.showEmptyView(false);
                                getAdapter().add(data.getResults());
                            } else {
                                // An empty page on refresh shows the empty view; on a next page it
                                // only shows a toast and keeps the advanced page number.
                                if (refresh) {
                                    mListView.setEmptyLabel("暂无数据");
                                    mListView.showEmptyView(true);
                                } else {
                                    showToast("暂无更多数据");
                                }
                            }
                        } else {
                            // An unparseable or failed next page also steps page back, so the
                            // next pull asks for it again.
                            if (refresh) {
                                mListView.setEmptyLabel("暂无数据");
                                mListView.showEmptyView(true);
                            } else {
                                showToast("暂无更多数据");
                                page--;
                            }
                        }
                    } else {
                        // A failed request follows the same rule as missing data: the empty view
                        // on refresh, or a toast and page stepped back on a next page.
                        if (refresh) {
                            mListView.setEmptyLabel("暂无数据");
                            mListView.showEmptyView(true);
                        } else {
                            showToast("暂无更多数据");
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
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outnew, null));
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {

        private TextView o_name;
        private TextView o_num;


        public Holder(View itemView) {
            super(itemView);
            o_name = (TextView) itemView.findViewById(R.id.o_name);
            o_num = (TextView) itemView.findViewById(R.id.o_num);
        }
    }

    @Override
    public void onBindItemView(Holder holder, int position, final HomeListBean.ResultsEntity data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        // Failures while reading the row are caught and printed, so one bad row leaves its views
        // partly set instead of ending the bind.
        try {
            holder.o_name.setText(data.getName());
            holder.o_num.setText(data.getTo_out_bar_pig_count() + "头出栏");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, its name and both date texts go out as the extras vid, title, start and end,
        // which OutMangeListAct reads to query the same range.
        startActivity(new Intent(mContext, OutMangeListAct.class).putExtra("vid", "" + getAdapter().getItemData(position).getId()).putExtra("title", getAdapter().getItemData(position).getName()).putExtra("start", startTime.getText().toString()).putExtra("end", endTime.getText().toString()));
    }

    @Override
    public void onPull(PullBase<ListView> pullBase, boolean refresh) {
        // complete ends the pull gesture at once; on refresh loadData then shows its own loading
        // layout instead.
        mListView.complete();
        loadData(refresh);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The picked time is formatted as yyyy-MM-dd in the default time zone; after a tap on
        // endTime sel is 1, so the picked day replaces the end date text.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(millseconds);
        if (sel == 0) {
            startTime.setText(date);
        } else {
            endTime.setText(date);
        }
    }
}
