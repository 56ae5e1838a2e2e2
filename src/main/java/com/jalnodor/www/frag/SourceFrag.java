/*
 * Shows a pull-to-refresh screen with a summary card for the signed-in customer's pig record above
 * a growing list of records that have a latest procedure. getData reads the first stored user,
 * asks for one record, and fills the card. Its completion callback always calls loadData(true), so
 * the list is loaded only after that first request returns, or at once when no user is stored.
 * After that, onPull drives refreshes and load-more through loadData. pigId (set by getData and
 * read by the click listeners) and page (owned by loadData) are the state shared across these
 * steps.
 */
package com.jalnodor.www.frag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalnodor.www.act.PigDetailAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * 溯源
 */
@ContentView(R.layout.frag_source)
public class SourceFrag extends BaseFrag implements PullBase.OnPullListener<ScrollView> {

    /**
     * Summary card, made visible only when the first returned record has a latest procedure and
     * hidden on every other outcome.
     */
    @ViewID(R.id.user_view)
    LinearLayout user_view;
    @ViewID(R.id.s_id)
    TextView s_id;
    @ViewID(R.id.s_outtime)
    TextView s_outtime;
    @ViewID(R.id.s_time)
    TextView s_time;
    @ViewID(R.id.s_des)
    TextView s_des;
    @ViewID(R.id.s_grid)
    MyGridView s_grid;
    @ViewID(R.id.source_data)
    TextView source_data;

    @ViewID(R.id.source_list)
    LinearLayout source_list;

    @ViewID(R.id.source_all_list)
    LinearLayout source_all_list;

    /**
     * Pull container taken from getPullView; both loadData and onPull depend on it being assigned
     * in onViewCreated.
     */
    PullScrollView mListView;

    View.OnClickListener things = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.source_data:
                    // pigId stays empty until getData finds a record with a latest procedure, so
                    // taps before then, or after a lookup that found none, do nothing.
                    if (!"".equals(pigId))
                        startActivity(new Intent(mContext, PigDetailAct.class).putExtra("id", pigId));
                    break;
            }
        }
    };

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // The cast requires the layout's pull view to be a PullScrollView.
        mListView = (PullScrollView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setOnPullListener(this);


        source_data.setOnClickListener(things);

        // The list is not loaded here directly because getData's callback starts loadData(true).
        getData();
    }

    /**
     * Id of the record shown on the card, stored as text; empty means no card record has been
     * found yet.
     */
    String pigId = "";

    /**
     * Looks up the customer id from the local userinfo table, requests page 1 with size 1, and
     * fills the card from the first result.
     */
    public void getData() {

        // Only the first stored row is used; an empty or null result skips the card request
        // entirely.
        List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (user != null && user.size() > 0) {
            String uid = user.get(0).getId();


            HttpParams params = new HttpParams("https://app.example/mobile/pig/");
            params.setHeader(getHeader());
            params.noCache();
            params.addParameter("customer_id", uid);
            params.addParameter("page", 1);
            params.addParameter("size", "1");
            params.setRequestHint("正在获取...");

            request(params, new HttpUtils.OnHttpListener<ReserveListBean>() {
                @Override
                public void onComplete(HttpParams httpParams, Header header, ReserveListBean data, boolean success) {
                    // Runs before success is checked, so the list is refreshed (and
                    // source_all_list cleared) whether or not the card request succeeded.
                    loadData(true);
                    if (success) {
                        try {


                            if (data.getResults().size() > 0) {

                                if (data.getResults().get(0).getLatest_procedure() != null) {

                                    pigId = data.getResults().get(0).getId() + "";

                                    user_view.setVisibility(View.VISIBLE);

                                    // 服务器时间转为东八区
                                    DateTime outTime = new DateTime(data.getResults().get(0).getSlaughtered()).plusHours(8);
                                    DateTime nowtime = new DateTime();
                                    // Counts whole days from now to the shifted slaughter time,
                                    // e.g. 36 hours ahead gives 1. A time already past gives zero
                                    // or a negative number, which is shown as is.
                                    int day = Days.daysBetween(nowtime, outTime).getDays();
                                    s_outtime.setText("距离出栏还有" + day + "天");

                                    s_id.setText("溯源:" + data.getResults().get(0).getUuid());


                                    String time = new DateTime(data.getResults().get(0).getBirthday()).plusHours(8).toString("MM-dd HH:mm");
                                    s_time.setText(time);

                                    List<String> imgs = new ArrayList<String>();
                                    // With a ";" every piece is shown. Without one, the split
                                    // yields a single element, so the whole string becomes one
                                    // image, and an empty string becomes one default-picture cell.
                                    if (data.getResults().get(0).getLatest_procedure().getImages().contains(";")) {
                                        imgs.addAll(getImgsList(data.getResults().get(0).getLatest_procedure().getImages()));
                                    } else {

                                        String[] pics = data.getResults().get(0).getLatest_procedure().getImages().split(";");
                                        if (pics.length > 3) {
                                            for (int p = 0; p < 3; p++) {
                                                imgs.add(pics[p]);
                                            }
                                        } else {
                                            imgs = Arrays.asList(pics);
                                        }
                                    }


                                    ImageAdapter imageAdapter = new ImageAdapter(imgs);
                                    s_grid.setAdapter(imageAdapter);
                                    s_des.setText(data.getResults().get(0).getLatest_procedure().getContent());

                                    // Registered on every successful load, replacing the previous
                                    // listener; it reads pigId when tapped, so it opens whatever
                                    // record was loaded most recently.
                                    source_list.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(mContext, PigDetailAct.class).putExtra("id", pigId));
                                        }
                                    });
                                } else {
                                    user_view.setVisibility(View.GONE);
                                }
                            } else {
                                user_view.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response, such as a null field,
                            // hides the card instead of leaving partly filled views.
                            user_view.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            // With no stored user there is no card request, but the list is still loaded.
            loadData(true);
        }


    }


    /**
     * Page number of the most recent list request; reset to 1 by a refresh.
     */
    int page = 1;

    /**
     * Requests one page of 10 records and appends a row for each. A refresh resets page and clears
     * the rows first; a load-more advances page.
     */
    public void loadData(boolean refresh) {


        if (refresh) {
            page = 1;
            // Rows are cleared before the request is sent, so a refresh that fails leaves the list
            // empty.
            source_all_list.removeAllViews();
        } else {
            // page is advanced before the request is sent. A failed request steps it back, so the
            // next pull asks for the same page again.
            page++;
        }

        HttpParams params = new HttpParams("https://app.example/mobile/pig/");
        params.setHeader(getHeader());
        params.noCache();
        params.addParameter("page", page);
        params.addParameter("size", "10");
        params.addParameter("has_latest_procedure", "true");
        params.addParameter("one_pig_of_same_farmer", "true");
        params.setRequestHint("正在获取...");

        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String body, boolean success) {
                // The success flag is not consulted; the outcome is judged only by whether the
                // body parses into a bean with results.
                mListView.setVisibility(View.VISIBLE);

                ReserveListBean beanall = null;
                try {
                    beanall = JsonUtils.jsonToObject(body, ReserveListBean.class);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                // A response that parses but has an empty result list keeps the advanced page;
                // only an unparsable body on load-more steps it back.
                if (beanall != null && beanall.getResults() != null && beanall.getResults().size() > 0) {

                    for (final ReserveListBean.ResultsEntity bean : beanall.getResults()) {
                        // Records without a latest procedure get no row at all.
                        if (bean.getLatest_procedure() == null) {
                            continue;
                        }

                        View row = LayoutInflater.from(mContext).inflate(R.layout.item_sourcelist, null);

                        TextView sou_id = (TextView) row.findViewById(R.id.sou_id);
                        TextView sou_time = (TextView) row.findViewById(R.id.sou_time);
                        MyGridView sou_grid = (MyGridView) row.findViewById(R.id.sou_grid);
                        TextView sou_des = (TextView) row.findViewById(R.id.sou_des);

                        sou_id.setText("溯源:" + bean.getUuid());
                        String time = new DateTime(bean.getBirthday()).plusHours(8).toString("MM-dd HH:mm");
                        sou_time.setText(time);

                        List<String> imgs = new ArrayList<String>();

                        // A record whose images or content are null still gets a row and a row
                        // click, but its grid and description stay blank.
                        if (bean.getLatest_procedure() != null && bean.getLatest_procedure().getImages() != null && bean.getLatest_procedure().getContent() != null) {

                            // Rows show at most three images, e.g. "a;b;c;d" gives a, b and c.
                            if (bean.getLatest_procedure().getImages().contains(";")) {

                                String[] pics = bean.getLatest_procedure().getImages().split(";");
                                if (pics.length > 3) {
                                    for (int p = 0; p < 3; p++) {
                                        imgs.add(pics[p]);
                                    }
                                } else {
                                    imgs = Arrays.asList(pics);
                                }

                            } else {

                                // No ";" means a single image, so the helper returns a one-element
                                // list.
                                imgs.addAll(getImgsList(bean.getLatest_procedure().getImages()));
                            }
                            ImageAdapter imageAdapter = new ImageAdapter(imgs);
                            sou_grid.setAdapter(imageAdapter);
                            sou_des.setText(bean.getLatest_procedure().getContent());
                            // A transparent selector removes the press highlight on grid cells.
                            sou_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            sou_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                                    // Tapping an image opens the same detail screen as tapping the
                                    // row, since the grid would otherwise consume those touches.
                                    startActivity(new Intent(mContext, PigDetailAct.class).putExtra("id", bean.getId() + ""));
                                }
                            });
                        }
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(mContext, PigDetailAct.class).putExtra("id", bean.getId() + ""));
                            }
                        });

                        // Rows are appended in response order, so load-more pages stack below
                        // earlier ones.
                        source_all_list.addView(row);
                    }
                } else if (beanall == null && !refresh) {
                    page--;
                }
            }
        });

    }


    /**
     * Splits on ";" into a new list. String.split drops trailing empties, so "a;b;" gives [a, b],
     * while "a;;b" keeps a middle "" and "" gives [""]; ImageAdapter shows the default picture for
     * each "".
     */
    public List<String> getImgsList(String urls) {
        List<String> imgs = new ArrayList<String>();
        imgs.addAll(Arrays.asList(urls.split(";")));
        return imgs;
    }

    @Override
    public void onPull(PullBase<ScrollView> pullView, boolean refresh) {
        // The pull indicator is closed before the request starts, not when it finishes.
        mListView.complete();
        loadData(refresh);
    }


    /**
     * Grid adapter over image strings, used for both the card grid and each list row's grid; cells
     * are reused through ViewHolder tags.
     */
    public class ImageAdapter extends BaseAdapter {

        List<String> imgs = new ArrayList<String>();

        public ImageAdapter(List<String> imgs) {
            // Keeps the given list itself, which may be the fixed-size view returned by
            // Arrays.asList.
            this.imgs = imgs;
        }


        public List<String> getImgs() {
            return imgs;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;

        }


        private class ViewHolder {
            ImageView iv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; otherwise the ImageView
            // cached in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sourceimg, parent, false);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Two values are handled without a network load: "" shows defult_pic and "duijie"
            // shows my_butt; anything else is passed to Tools.loadImage.
            if ("".equals(imgs.get(position))) {
                holder.iv.setImageResource(R.drawable.defult_pic);

            } else if ("duijie".equals(imgs.get(position))) {
                holder.iv.setImageResource(R.drawable.my_butt);
            } else {

                Tools.loadImage(mContext, imgs.get(position), holder.iv);

            }


            return convertView;

        }


    }

}
