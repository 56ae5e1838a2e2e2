/*
 * Shows the traceability record for one pig, chosen by the "id" extra, along with its list of
 * procedures. Without an id the screen closes at once. Otherwise getData fetches the record into
 * bean, fills the header, farmer and order sections, builds the date picker and only then calls
 * loadData, which needs bean's id. loadData adds one row per procedure, each with an image grid
 * that opens a gallery preview. things switches between three tab panels through clearText and
 * opens the picker, using timeType to tell onDateSet which button gets the date.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.GalleryConfig;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.futils.ui.view.widget.RoundImageView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;
import com.jalnodor.www.view.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

@ContentView(R.layout.act_sourcedetail)
public class SourceDetailAct extends BaseAct implements OnDateSetListener {

    @ViewID(R.id.mh_id)
    TextView mh_id;
    @ViewID(R.id.mh_pic)
    RoundAngleImageView mh_pic;
    @ViewID(R.id.mh_type)
    TextView mh_type;
    @ViewID(R.id.mh_vname)
    TextView mh_vname;
    @ViewID(R.id.mh_age)
    TextView mh_age;
    @ViewID(R.id.mh_addr)
    TextView mh_addr;
    @ViewID(R.id.wy_head)
    RoundImageView wy_head;
    @ViewID(R.id.wy_name)
    TextView wy_name;
    @ViewID(R.id.wy_addr)
    TextView wy_addr;
    @ViewID(R.id.xd_head)
    RoundImageView xd_head;
    @ViewID(R.id.xd_name)
    TextView xd_name;
    @ViewID(R.id.xd_addr)
    TextView xd_addr;

    @ViewID(R.id.sy_txt1)
    TextView sy_txt1;
    @ViewID(R.id.sy_txt2)
    TextView sy_txt2;
    @ViewID(R.id.sy_txt3)
    TextView sy_txt3;
    @ViewID(R.id.sy_line1)
    View sy_line1;
    @ViewID(R.id.sy_line2)
    View sy_line2;
    @ViewID(R.id.sy_line3)
    View sy_line3;
    @ViewID(R.id.sy_view1)
    LinearLayout sy_view1;
    @ViewID(R.id.sy_view2)
    LinearLayout sy_view2;
    @ViewID(R.id.sy_view3)
    LinearLayout sy_view3;

    @ViewID(R.id.scroll)
    ScrollView scroll;

    @ViewID(R.id.birth_bt)
    TextView birth_bt;

    @ViewID(R.id.out_bt)
    TextView out_bt;

    /**
     * Built only after getData's reply is parsed; until then the null checks in things make the
     * date buttons do nothing.
     */
    TimePickerDialog mDialogAll;
    @ViewID(R.id.produce_list)
    LinearLayout produce_list;


    String id = "";
    /**
     * Set from getData's reply and read by loadData and by the add_video and add_xj intents, which
     * carry null if tapped before the reply is parsed.
     */
    ReserveListBean.ResultsEntity bean = null;
    /**
     * "0" sends the picked date to birth_bt and any other value sends it to out_bt; things sets it
     * just before showing the dialog.
     */
    String timeType = "0";

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("溯源管理");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // getStringExtra returns null when the extra is missing, and in that case the screen
        // closes instead of sending a request.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
            getData(id);
        } else {
            finish();
        }
    }

    public void getData(String id) {
        HttpParams params = new HttpParams("https://api.example/api/pigs/" + id + "/");
        params.setHeader(getHeader());
        params.setRequestHint("正在获取数据...");
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {


            @Override
            public void onComplete(HttpParams params, Header header, String json, boolean success) {
                if (success) {
                    if (json != null) {
                        try {
                            // Any exception from parsing, or from a missing nested farmer, user or
                            // village, falls to the catch below, which only logs it; the screen
                            // stays open with whatever was filled before the throw.
                            bean = JsonUtils.jsonToObject(json, ReserveListBean.ResultsEntity.class);
                            mh_id.setText("溯源:" + bean.getUuid());
                            if (bean.isMonthly_examined()) {
                                mh_type.setText("已巡检");
                                mh_type.setTextColor(Color.parseColor("#929292"));
                            } else {
                                mh_type.setText("未巡检");
                                mh_type.setTextColor(Color.parseColor("#DE5049"));
                            }
                            Tools.loadImage(mContext, bean.getFarmer().getAvatar(), mh_pic);
                            mh_vname.setText("耳标：");
                            // The timestamp is moved forward eight hours before only its date part
                            // is formatted; e.g. an instant at 18:00 becomes 02:00 the next day,
                            // so the next day's date is shown.
                            DateTime endTime = new DateTime(bean.getSlaughtered());
                            String out = endTime.plusHours(8).toString("yyyy-MM-dd");
                            mh_age.setText("出栏：" + out);
                            mh_addr.setText("喂养：" + bean.getAge() + "天");
                            Tools.loadImage(mContext, bean.getFarmer().getAvatar(), wy_head);
                            wy_name.setText(bean.getFarmer().getName());
                            wy_addr.setText(bean.getFarmer().getVillage().getName());
                            Tools.loadImage(mContext, bean.getUser().getAvatar(), xd_head);
                            xd_name.setText(bean.getUser().getUsername());
                            DateTime dt = new DateTime(bean.getCreated());
                            String xdtime = dt.plusHours(8).toString("yyyy-MM-dd");
                            xd_addr.setText("下单时间：" + xdtime);
                            // The picker shows year, month and day on non-cyclic wheels and
                            // reports the chosen date to this activity's onDateSet.
                            mDialogAll = new TimePickerDialog.Builder()
                                    .setCallBack(SourceDetailAct.this)
                                    .setTitleStringId("选择时间")
                                    .setCyclic(false)
                                    .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                                    .setType(Type.YEAR_MONTH_DAY)
                                    .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                                    .setWheelItemTextSize(12)
                                    .build();
                            // Called here and not in onViewCreated because the procedures URL is
                            // built from bean.getId().
                            loadData();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } else {
                        // A null body and a failed request are handled alike: a toast, then the
                        // screen closes.
                        showToast("获取详情失败");
                        finish();
                    }
                } else {
                    showToast("获取详情失败");
                    finish();
                }


            }
        });
    }

    @Override
    public void things(View v) {
        // Each tab case first resets all three tabs through clearText, then colours one label,
        // shows its underline and shows its panel, so only one panel is visible at a time.
        switch (v.getId()) {
            case R.id.sy_bt1:
                clearText();
                sy_txt1.setTextColor(Color.parseColor("#007C3D"));
                sy_line1.setBackgroundColor(Color.parseColor("#007C3D"));
                sy_line1.setVisibility(View.VISIBLE);
                sy_view1.setVisibility(View.VISIBLE);
                break;
            case R.id.sy_bt2:
                clearText();
                sy_txt2.setTextColor(Color.parseColor("#007C3D"));
                sy_line2.setBackgroundColor(Color.parseColor("#007C3D"));
                sy_line2.setVisibility(View.VISIBLE);
                sy_view2.setVisibility(View.VISIBLE);
                break;
            case R.id.sy_bt3:
                clearText();
                sy_txt3.setTextColor(Color.parseColor("#007C3D"));
                sy_line3.setBackgroundColor(Color.parseColor("#007C3D"));
                sy_line3.setVisibility(View.VISIBLE);
                sy_view3.setVisibility(View.VISIBLE);
                break;
            case R.id.birth_bt:
                timeType = "0";
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择出生时间");
                }
                break;
            case R.id.out_bt:
                timeType = "1";
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择出栏时间");
                }
                break;
            case R.id.add_video:
                // Passes the whole parsed record to the next screen; it is null until getData's
                // reply has been parsed.
                startActivity(new Intent(mContext, OutVideoActivity.class).putExtra("bean", bean));
                break;
            case R.id.add_xj:
                startActivity(new Intent(mContext, AddContentAct.class).putExtra("bean", bean));
                break;
        }
    }

    /**
     * Puts all three tabs in the unselected state: neutral text colour, underline hidden but still
     * taking space (INVISIBLE), and panel removed from the layout (GONE).
     */
    public void clearText() {
        sy_txt1.setTextColor(Color.parseColor("#63656A"));
        sy_txt2.setTextColor(Color.parseColor("#63656A"));
        sy_txt3.setTextColor(Color.parseColor("#63656A"));
        sy_line1.setVisibility(View.INVISIBLE);
        sy_line2.setVisibility(View.INVISIBLE);
        sy_line3.setVisibility(View.INVISIBLE);
        sy_line1.setBackgroundColor(Color.parseColor("#63656A"));
        sy_line2.setBackgroundColor(Color.parseColor("#63656A"));
        sy_line3.setBackgroundColor(Color.parseColor("#63656A"));
        sy_view1.setVisibility(View.GONE);
        sy_view2.setVisibility(View.GONE);
        sy_view3.setVisibility(View.GONE);

    }

    public void loadData() {
        // Old rows are removed first so that a repeat call does not leave duplicate rows.
        produce_list.removeAllViews();
        HttpParams params = new HttpParams("https://api.example/api/pigs/" + bean.getId() + "/procedures/");
        // Asks for up to 1000 procedures on a single page; no later page is ever requested.
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setHeader(getHeader());
        params.noCache();
        params.setRequestHint("正在加载...");
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String json, boolean success) {
                // Runs whether or not the request succeeded; only JsonException is caught here, and
                // a reply without results adds no rows.
                try {
                    FeedingInfo info = JsonUtils.jsonToObject(json, FeedingInfo.class);
                    if (info.getResults() == null) {
                        return;
                    }
                    for (int i = 0; i < info.getResults().size(); i++) {
                        View view = LayoutInflater.from(mContext).inflate(
                                R.layout.item_growing, null);
                        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                        MyGridView gv = (MyGridView) view.findViewById(R.id.gv);
                        view.findViewById(R.id.ll_view);
                        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
                        final FeedingInfo.ResultsBean procedure = info.getResults().get(
                                i);
                        // Uses the same eight-hour shift as getData, but formats the date with
                        // dots as separators.
                        tv_date.setText(new DateTime(procedure.getProcedure_time()).plusHours(8).toString("yyyy.MM.dd"));
                        tv_content.setText(procedure.getContent());
                        List<String> imgs = new ArrayList<>();
                        // An images string without ';' becomes a one-entry list; otherwise it is
                        // split, e.g. "a.jpg;b.jpg" gives two entries.
                        if (!procedure.getImages().contains(";")) {
                            imgs.add(procedure.getImages());
                        } else {
                            imgs.addAll(getImgsList(procedure.getImages()));
                        }

                        ImageAdapter adapter = new ImageAdapter(imgs);
                        gv.setAdapter(adapter);

                        // Each row's listener captures that row's own imgs list, so the preview
                        // shows only that row's images and starts at the tapped position.
                        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(mContext, GalleryPreviewActivity.class);
                                GalleryConfig config = new GalleryConfig();
                                config.setData(imgs);
                                config.setSave(true);
                                config.setShowInfo(false);
                                config.setPosition(position);
                                int[] loc = new int[imgs.size()];
                                // loc has one slot per image, so the preview's start animation is
                                // set only when the row holds more than one image.
                                if (loc.length > 1) {
                                    view.getLocationInWindow(loc);
                                    config.setAnim(loc[0], loc[1], view.getWidth(), view.getHeight());
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("intent_data", config);
                                mContext.startActivity(intent);
                            }
                        });
                        produce_list.addView(view);
                    }
                    // Runs after every row has been added, so the view scrolls back to the top of
                    // the filled list.
                    scroll.fullScroll(ScrollView.FOCUS_UP);

                } catch (JsonException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * String.split drops trailing empty strings, so "a;b;" gives two entries while an empty
     * segment in the middle is kept; the result is copied into an ArrayList so it can be changed.
     */
    public List<String> getImgsList(String imgs) {
        List<String> imglist = new ArrayList<>();
        imglist.addAll(Arrays.asList(imgs.split(";")));
        return imglist;
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Formats the picked milliseconds as yyyy-MM-dd in the device's default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(millseconds);
        if (timeType.equals("0")) {
            birth_bt.setText(date);
        } else {
            out_bt.setText(date);
        }
    }

    /**
     * Wraps the list given to the constructor without copying it; getItemId simply returns the
     * position.
     */
    public class ImageAdapter extends BaseAdapter {

        List<String> imgs = new ArrayList<>();

        public List<String> getImgs() {
            return imgs;
        }

        public ImageAdapter(List<String> imgs) {
            this.imgs = imgs;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call, ignoring convertView, and starts an image load
            // for the URL at that position.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            Tools.loadImage(mContext, imgs.get(position), iv);
            return view;
        }
    }
}
