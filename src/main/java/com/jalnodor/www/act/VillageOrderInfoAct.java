/*
 * Shows one pig order passed in by intent, lets the user edit its birth date, out date, piglet
 * price and two progress steps, and lists the order's feeding procedure records. onViewCreated
 * loads the local user rows and the order, then initView fills the header and seeds the shared
 * millisecond fields selBirthTime and selOutTime, while initData fetches the procedures and
 * initProceduresViews inflates one row per record. The pickers and onDateSet change only those
 * fields and the labels; nothing reaches the server until birth_update, out_update, a step button
 * or a price result calls setTime, upDateState or updatePrice, each a PUT to the same pig URL.
 * Most role checks read user.get(0).getUtype() from the field, while the image click handler
 * re-reads the table and checks its size first.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.GalleryConfig;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.DateUtils;
import com.jalnodor.www.util.GsonTool;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.RippleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the OnDateSetListener given to mDialogAll, so onDateSet below receives the
 * date picked in that dialog.
 */
@ContentView(R.layout.act_villageorderinfo)
public class VillageOrderInfoAct extends BaseAct implements OnDateSetListener {

    @ViewID(R.id.o_pic)
    ImageView mIvImage;

    @ViewID(R.id.order_id)
    TextView mTvOrderId;

    @ViewID(R.id.order_time)
    TextView mTvOrderTime;

    @ViewID(R.id.o_name)
    TextView mName;

    @ViewID(R.id.u_txt)
    TextView u_txt;

    @ViewID(R.id.village)
    TextView mVillage;

    //已喂天数
    @ViewID(R.id.p_time)
    TextView p_time;

    //订单状态
    @ViewID(R.id.p_type)
    TextView p_type;

    //出栏时间
    @ViewID(R.id.p_num)
    TextView p_num;

    @ViewID(R.id.o_uid)
    TextView o_uid;

    @ViewID(R.id.price)
    TextView price;

    /**
     * Opens InPutAct for a price; the entered text comes back through onActivityResult under
     * request code 10001.
     */
    @ViewID(R.id.price_update)
    RippleButton price_update;

    @ViewID(R.id.mi3_list)
    LinearLayout mi3_list;

    @ViewID(R.id.birth)
    TextView birth;

    @ViewID(R.id.out)
    TextView out;

    @ViewID(R.id.chulan_v)
    RelativeLayout chulan_v;

    @ViewID(R.id.shipin_v)
    RelativeLayout shipin_v;

    @ViewID(R.id.shipin_l)
    View shipin_l;

    @ViewID(R.id.chulan_l)
    View chulan_l;

    @ViewID(R.id.step1)
    TextView step1;

    @ViewID(R.id.step2)
    TextView step2;

    //仔猪天数选择
    @ViewID(R.id.pigtime)
    TextView pigtime;

    //上传出栏记录
    @ViewID(R.id.upout)
    TextView upout;

    //添加内容
    @ViewID(R.id.uppic)
    TextView uppic;

    /**
     * Hidden for users other than utype 3 once status is above 2, both in initView and after
     * upDateState succeeds; a tap sends selBirthTime as the new birthday.
     */
    @ViewID(R.id.birth_update)
    TextView birth_update;

    @ViewID(R.id.out_update)
    TextView out_update;


    /**
     * Rows read from the local "userinfo" table in onViewCreated; the role checks on this field
     * use only the first row, so it must not be empty.
     */
    private ArrayList<UserInfoBean> user;

    /**
     * The order passed as the serializable "bean" extra; when it is absent the activity finishes
     * before initView, so every later handler can rely on it being set.
     */
    private ReserveListBean.ResultsEntity mOrderBean;

    /**
     * Each picker is built lazily on the first tap of pigtime or birth and then reused, so its 301
     * item strings are made once.
     */
    private OptionPicker mPicker, mBirthPicker;

    /**
     * Piglet age in days chosen with either picker; getBirthday subtracts this many days from the
     * current time when step2 completes, and it stays 60 if no picker was used.
     */
    private long birthday = 60;

    /**
     * Display text of the chosen out date, kept so the birth picker can rebuild the out label
     * without reformatting selOutTime.
     */
    String currenOutTime = "";
    /**
     * Epoch milliseconds of the chosen birth and out dates; both start from the order in initView
     * and change only through the pickers until birth_update or out_update sends them.
     */
    long selBirthTime = 0;
    long selOutTime = 0;
    /**
     * Built in initView inside the try block; if reading the order dates throws there, it stays
     * null and taps on out do nothing.
     */
    TimePickerDialog mDialogAll;

    /**
     * Routes taps by view id. Date and day pickers only update fields and labels; requests go out
     * from the update, step and price cases.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.birth_update:
                // Joda formats the stored millis in the device's default zone without an offset,
                // and the fixed "+08:00" suffix is appended as the offset the server receives.
                DateTime dateTime = new DateTime(selBirthTime);
                String date = dateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
                String birthTime = date + "+08:00";
                MyLog.loge("===" + birthTime);
                setTime(mOrderBean.getId(), 0, birthTime);
                break;
            case R.id.out_update:
                // Sends the picked out date as birth_update sends the birth date.
                DateTime dateTimeOut = new DateTime(selOutTime);
                String dateOut = dateTimeOut.toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
                String outTime = dateOut + "+08:00";
                MyLog.loge("===" + outTime);
                setTime(mOrderBean.getId(), 1, outTime);
                break;
            // The button acts only while selected: a tap then greys it, makes it unclickable and
            // sends status 1 with an empty birthday, so no birthday key is sent. initView leaves
            // it selected for status 0, so one tap completes it; the else branch re-arms a button
            // that is clickable but not selected.
            case R.id.step1: {
                if (step1.isSelected()) {
                    step1.setClickable(false);
                    step1.setSelected(false);
                    step1.setText("已完成");
                    step1.setTextColor(Color.parseColor("#7b7c7c"));
                    upDateState(mOrderBean.getId(), 1, "");
                } else {
                    step1.setSelected(true);
                    step1.setText("确认完成");
                    step1.setTextColor(Color.parseColor("#D64445"));
                }
            }
            break;
            // Same flow as step1, but sends status 4 together with getBirthday(), the birth time
            // computed from the current birthday field.
            case R.id.step2: {
                if (step2.isSelected()) {
                    step2.setClickable(false);
                    step2.setSelected(false);
                    step2.setText("已完成");
                    step2.setTextColor(Color.parseColor("#7b7c7c"));
                    upDateState(mOrderBean.getId(), 4, getBirthday());
                } else {
                    step2.setSelected(true);
                    step2.setText("确认完成");
                    step2.setTextColor(Color.parseColor("#D64445"));
                }
            }
            break;
            case R.id.pigtime: {
                // Options are "0" to "300" with index 1 preselected. Each item is the bare number,
                // so Integer.valueOf turns the pick back into days; picking "45" sets birthday to
                // 45 and the label to the 45-day piglet text.
                if (mPicker == null) {
                    String[] items = new String[301];
                    for (int i = 0; i <= 300; i++) {
                        items[i] = "" + i;
                    }
                    mPicker = new OptionPicker(this, items);
                    mPicker.setCanceledOnTouchOutside(false);
                    mPicker.setDividerRatio(0);
                    mPicker.setSelectedIndex(1);
                    mPicker.setCycleDisable(true);
                    mPicker.setTextSize(13);
                    mPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            birthday = Integer.valueOf(item);
                            pigtime.setText("仔猪" + item + "天");

                        }
                    });

                }
                mPicker.show();
            }
            break;
            case R.id.birth: {
                // Status above 2 means both steps are done; users of utype 1 are then stopped with
                // a toast, while other types may still edit.
                if (mOrderBean.getStatus() > 2 && user.get(0).getUtype() == 1) {
                    showToast("当前戴耳标已完成，只有管理员可以修改");
                    return;
                }

                // Items read "仔猪N天" for N from 0 to 300, so the index equals the day count and is
                // used directly instead of parsing the text.
                if (mBirthPicker == null) {
                    String[] items = new String[301];
                    for (int i = 0; i <= 300; i++) {
                        items[i] = "仔猪" + i + "天";
                    }
                    mBirthPicker = new OptionPicker(this, items);
                    mBirthPicker.setCanceledOnTouchOutside(false);
                    mBirthPicker.setDividerRatio(0);
                    mBirthPicker.setSelectedIndex(1);
                    mBirthPicker.setCycleDisable(true);
                    mBirthPicker.setTextSize(13);
                    mBirthPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            VillageOrderInfoAct.this.birthday = index;

                            final DateTime dateTime = new DateTime();
                            // birthday is a long, so the product is computed in long without int
                            // overflow: 100 days subtracts 100 × 86,400,000 = 8,640,000,000 ms
                            // from now.
                            long timeBirth = dateTime.getMillis() - VillageOrderInfoAct.this.birthday * 60 * 60 * 24 * 1000;
                            DateTime dateTimeBirth = new DateTime(timeBirth);
                            String dateBirth = dateTimeBirth.toString("yyyy-MM-dd");
                            birth.setText("出生：" + dateBirth);
                            //出生选择的时间long值
                            selBirthTime = timeBirth;

                            // utype 3 sees the out date plus the day span between the new birth
                            // time and the unchanged out time; other users see the date alone.
                            if (user.get(0).getUtype() == 3) {
                                out.setText("出栏：" + currenOutTime + "（" + DateUtils.TimeDifference(selBirthTime, selOutTime) + "天）");
                            } else {
                                out.setText("出栏：" + currenOutTime);
                            }

                        }
                    });

                }
                mBirthPicker.show();

            }
            break;
            case R.id.out:
                // Same role gate as the birth case; the dialog opens preset to selOutTime and
                // reports back through onDateSet.
                if (mOrderBean.getStatus() > 2 && user.get(0).getUtype() == 1) {
                    showToast("当前戴耳标已完成，只有管理员可以修改");
                    return;
                }
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择出栏时间");
                }
                break;
            case R.id.uppic:
                // Passes the whole order on to the screen that adds a new content record.
                startActivity(new Intent(mContext, AddContentAct.class).putExtra("bean", mOrderBean));
                break;
            case R.id.upout:
                // Only utype 3 may open the out record screen, and not once status is 5, the value
                // initView labels as done.
                if (user.get(0).getUtype() == 3) {
                    if (mOrderBean.getStatus() == 5) {
                        showToast("当前已经上传了出栏记录了");
                        return;
                    }
                    startActivity(new Intent(mContext, OutActivity.class).putExtra("bean", mOrderBean));
                } else {
                    showToast("只有管理员才能上传出栏记录");
                }
                break;
            case R.id.upvideo: {
                // Only utype 3 reaches the video upload screen; others get a toast.
                if (user.get(0).getUtype() == 3) {
                    startActivity(new Intent(mContext, OutVideoActivity.class).putExtra("bean", mOrderBean));
                } else {
                    showToast("只有管理员才能上传视频");
                }
            }
            break;
            case R.id.price_update:
                // 10001 is the request code onActivityResult matches to read the entered price.
                startActivityForResult(new Intent(mContext, InPutAct.class).putExtra("title", "输入价格"), 10001);
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("订单详情");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // Read before the order check so every later role test has the user list available.
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

        mOrderBean = (ReserveListBean.ResultsEntity) getIntent().getSerializableExtra("bean");
        if (mOrderBean == null) {
            showToast("订单错误...");
            finish();
            return;
        }

        initView();
        initData();
    }

    public void initView() {
        // All four start selected, which for step1 and step2 is the state in which a tap completes
        // the step.
        step1.setSelected(true);
        step2.setSelected(true);
        pigtime.setSelected(true);
        uppic.setSelected(true);

        if (mOrderBean.getEtag() != null) {
            mTvOrderId.setText("耳标：" + mOrderBean.getEtag());
        }
        mTvOrderTime.setText(mOrderBean.getCreated());
        // Farmer, avatar and village are read without null checks, so the order must carry them.
        Tools.loadImage(this, mOrderBean.getFarmer().getAvatar(), mIvImage);
        mName.setText(mOrderBean.getFarmer().getName() + "家饲养");
        mVillage.setText(mOrderBean.getFarmer().getVillage().getName());
        if (mOrderBean.getUser() != null) {
            u_txt.setText("下单用户：" + mOrderBean.getUser().getUsername());
        } else {
            u_txt.setText("下单用户：暂无");
        }

        p_time.setText("已喂：" + mOrderBean.getAge() + "天");
        p_type.setText(pigstutas(mOrderBean.getStatus()));
        // Server times are shifted forward 8 hours before formatting; the same shift is used for
        // the birth, out and procedure times below.
        String outnum = new DateTime(mOrderBean.getSlaughtered()).plusHours(8).toString("yyyy-MM-dd");
        p_num.setText("出栏：" + outnum);
        o_uid.setText(mOrderBean.getUuid());
        // The stored price is in hundredths and shown divided by 100: 1250 displays as 12.5, and
        // onActivityResult multiplies by 100 on the way back.
        price.setText(Html.fromHtml("仔猪单价   <font color='#000000' size='50px'>" + mOrderBean.getPiglet_price() / 100.00 + "</font>   元/斤"));

        // Status above 2 shows both steps done, hides the piglet-day picker and hides the update
        // buttons unless utype 3; status 1 or 2 marks only step1 done; zero or below keeps both
        // steps armed.
        if (mOrderBean.getStatus() > 2) {
            pigtime.setVisibility(View.GONE);

            //当前戴耳标完成
            step1.setClickable(false);
            step1.setSelected(false);
            step1.setText("已完成");
            step1.setTextColor(Color.parseColor("#7b7c7c"));

            step2.setClickable(false);
            step2.setSelected(false);
            step2.setText("已完成");
            step2.setTextColor(Color.parseColor("#7b7c7c"));

            if (user.get(0).getUtype() != 3) {
                birth_update.setVisibility(View.GONE);
                out_update.setVisibility(View.GONE);
            }

        } else if (mOrderBean.getStatus() > 0) {
            step1.setClickable(false);
            step1.setSelected(false);
            step1.setText("已完成");
            step1.setTextColor(Color.parseColor("#7b7c7c"));
        }

        // 5 marks the out record as uploaded, matching the check in the upout case.
        if (mOrderBean.getStatus() == 5) {
            upout.setText("已完成");
        } else {
            upout.setText("上传出栏");
        }

        // Reading the order dates may throw; catching here keeps the screen usable, with the
        // selected times left at 0 and no out dialog if it fails early.
        try {
            birth.setText("出生：" + new DateTime(mOrderBean.getBirthday()).plusHours(8).toString("yyyy-MM-dd"));
            //出生选择的时间long值
            selBirthTime = new DateTime(mOrderBean.getBirthday()).plusHours(8).getMillis();
            //出栏选择的时间long值
            selOutTime = new DateTime(mOrderBean.getSlaughtered()).plusHours(8).getMillis();

            // Logs the day span between the two seeded times as computed by
            // DateUtils.TimeDifference.
            MyLog.loge("---相隔时间：" + DateUtils.TimeDifference(selBirthTime, selOutTime));
            currenOutTime = new DateTime(mOrderBean.getSlaughtered()).plusHours(8).toString("yyyy-MM-dd");
            // Only utype 3 sees the day count between birth and out in the label.
            if (user.get(0).getUtype() == 3) {
                out.setText("出栏：" + currenOutTime + "（" + DateUtils.TimeDifference(selBirthTime, selOutTime) + "天）");
            } else {
                out.setText("出栏：" + currenOutTime);
            }

            // The dialog starts at the current out date, shows year, month and day wheels only,
            // and delivers its result to onDateSet.
            mDialogAll = new TimePickerDialog.Builder()
                    .setCallBack(this)
                    .setTitleStringId("选择时间")
                    .setCyclic(false)
                    .setCurrentMillseconds(selOutTime)
                    .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                    .setWheelItemTextSize(12)
                    .build();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The out-record and video rows with their dividers show only for utype 3.
        if (user.get(0).getUtype() == 3) {
            chulan_v.setVisibility(View.VISIBLE);
            chulan_l.setVisibility(View.VISIBLE);
            shipin_v.setVisibility(View.VISIBLE);
            shipin_l.setVisibility(View.VISIBLE);
        } else {
            chulan_v.setVisibility(View.GONE);
            chulan_l.setVisibility(View.GONE);
            shipin_v.setVisibility(View.GONE);
            shipin_l.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled InPutAct may return no intent; then nothing changes.
        if (data != null) {
            switch (requestCode) {
                case 10001: {
                    String input = data.getStringExtra("txt");
                    // Empty, "0" and "0.0" inputs are skipped silently, leaving the shown and
                    // stored price unchanged.
                    if(!"".equals(input) && !"0.0".equals(input) && !"0".equals(input)){
                        double yuan;
                        try {
                            yuan = Double.parseDouble(input);
                        } catch (NumberFormatException e) {
                            // Text that is not a number, such as "12元", is not saved.
                            showToast("保存失败");
                            // break leaves the switch, so nothing is sent for unparsable text.
                            break;
                        }
                        // The label shows the parsed value while updatePrice gets it times 100;
                        // entering "12.5" shows 12.5 and sends 1250.0.
                        price.setText(Html.fromHtml("仔猪单价   <font color='#000000' size='50px'>" +yuan + "</font>   元/斤"));
                        updatePrice(mOrderBean.getId(), (100.00 * yuan));
                    }

                }

                break;

            }

        }

    }

    private void initData() {
        // The loading dialog is hidden in onComplete whether or not the request succeeded.
        showNetLoadingDialog();

        // Requests the first page of up to 20 procedures; no further pages are fetched here.
        HttpParams params = new HttpParams("https://pigfarm.example/api/pigs/" + mOrderBean.getId() + "/procedures/");
        params.addParameter("page", "1");
        params.addParameter("size", "20");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(getHeader());

        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String response, boolean success) {
                hideNetLoadingDialog();
                if (success) {
                    MyLog.logi("村管理员订单详情:" + response);
                    FeedingInfo feedingInfo = GsonTool.parseOneFromJson(response, FeedingInfo.class);
                    // A failed, empty or unparsable response leaves mi3_list without rows.
                    if (feedingInfo != null && feedingInfo.getResults() != null && feedingInfo.getResults().size() > 0) {
                        initProceduresViews(feedingInfo.getResults());
                    }
                }
            }
        });
    }

    private void initProceduresViews(ArrayList<FeedingInfo.ResultsBean> results) {
        for (int i = 0; i < results.size(); i++) {
            final FeedingInfo.ResultsBean bean = results.get(i);
            // Inflated without a parent; the row receives its layout parameters when added to
            // mi3_list below.
            final View view = LayoutInflater.from(this).inflate(R.layout.item_growing, null);
            TextView date = (TextView) view.findViewById(R.id.tv_date);
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            // Procedure time gets the same 8-hour shift as the order dates, formatted down to
            // seconds.
            date.setText("" + new DateTime(bean.getProcedure_time()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
            content.setText("" + bean.getContent());
            final List<String> imgs = new ArrayList<>();
            // A string without ";" is kept as a single image entry; otherwise getImgsList splits
            // it.
            if (!bean.getImages().contains(";")) {
                imgs.add(bean.getImages());
            } else {
                imgs.addAll(getImgsList(bean.getImages()));
            }
            GridView gridView = (GridView) view.findViewById(R.id.gv);
            gridView.setAdapter(new ImageAdapter(imgs));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Re-reads the user table here and checks its size, instead of using the user
                    // field.
                    List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                    if (user.size() != 0) {
                        // utype 3 or 1 opens the tapped record for editing instead of the gallery;
                        // a new entity carrying only the order id and status is sent along with
                        // that record.
                        if (user.get(0).getUtype() == 3 || user.get(0).getUtype() == 1) {
                            ReserveListBean.ResultsEntity resultsEntity = new ReserveListBean.ResultsEntity();
                            resultsEntity.setId(mOrderBean.getId());
                            resultsEntity.setStatus(mOrderBean.getStatus());
                            startActivity(new Intent(mContext, AddContentAct.class).putExtra("bean", resultsEntity).putExtra("feed", bean));
                        } else {
                            // Other users get a gallery preview starting at the tapped image, with
                            // saving enabled and info hidden.
                            Intent intent = new Intent(VillageOrderInfoAct.this, GalleryPreviewActivity.class);
                            GalleryConfig config = new GalleryConfig();
                            config.setData(imgs);
                            config.setSave(true);
                            config.setPosition(position);
                            config.setShowInfo(false);
                            // 仅在多张图片时设置过渡动画
                            int[] loc = new int[imgs.size()];
                            if (loc.length > 1) {
                                // getLocationInWindow writes x and y into the first two slots,
                                // which loc[0] and loc[1] then pass as the animation origin.
                                v.getLocationInWindow(loc);
                                config.setAnim(loc[0], loc[1], v.getWidth(), v.getHeight());
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("intent_data", config);
                            startActivity(intent);
                        }

                    }

                }
            });
            // Rows are appended in the order the response lists them.
            mi3_list.addView(view);
        }

    }


    /**
     * 获取九宫格数据
     */
    private List<String> getImgsList(String imgs) {
        // Copied into an ArrayList so the result is mutable; String.split drops trailing empty
        // parts, so "a;b;" gives two entries.
        List<String> imglist = new ArrayList<>();
        imglist.addAll(Arrays.asList(imgs.split(";")));
        return imglist;
    }

    /**
     * Backs each procedure row's grid, one image URL per cell.
     */
    public class ImageAdapter extends BaseAdapter {

        List<String> imgs = new ArrayList<>();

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
            // A new item view is inflated for each call and the URL at that position loaded into
            // it.
            View view = LayoutInflater.from(VillageOrderInfoAct.this).inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            Tools.loadImage(VillageOrderInfoAct.this, imgs.get(position), iv);
            return view;
        }
    }

    /**
     * Returns now minus the birthday day count, formatted to milliseconds in the device zone with
     * "+08:00" appended, the form the step2 request sends; with no picker used it is 60 days back.
     */
    public String getBirthday() {
        final DateTime dateTime = new DateTime();
        long timeBirth = dateTime.getMillis() - VillageOrderInfoAct.this.birthday * 60 * 60 * 24 * 1000;
        DateTime dateTimeBirth = new DateTime(timeBirth);
        String date = dateTimeBirth.toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return date + "+08:00";
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        selOutTime = millseconds;
        // SimpleDateFormat formats the long as a Date in the device's default zone.
        currenOutTime = new SimpleDateFormat("yyyy-MM-dd").format(selOutTime);
        if (user.get(0).getUtype() == 3) {
            // Counts days as on first load, from the times out_update and birth_update send.
            out.setText("出栏：" + currenOutTime + "（" + DateUtils.TimeDifference(selBirthTime, selOutTime) + "天）");
        } else {
            out.setText("出栏：" + currenOutTime);
        }
    }

    /**
     * 上传订单状态
     */
    private void upDateState(int orderID, int state, String birthday) {
        // Sends status and an optional birthday as JSON in a PUT with the auth header; an empty
        // birthday string omits the key, which the step1 call depends on.
        showNetLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", state);
            if (!"".equals(birthday)) jsonObject.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi(jsonObject.toString());
        OkHttpUtils
                .put()
                .url("https://pigfarm.example/api/pigs/" + orderID + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        showToast("保存失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        showToast("保存成功！");

                        // After a step that moves status above 2, hides the date update buttons
                        // for users other than utype 3, as initView does when the screen is
                        // reopened.
                        if (state > 2 && user.get(0).getUtype() != 3) {
                            birth_update.setVisibility(View.GONE);
                            out_update.setVisibility(View.GONE);
                        }


                    }
                });

    }

    /**
     * 更新出生、出栏时间
     *
     * @param timeType 0:出生、1出栏
     */
    public void setTime(int orderID, int timeType, String time) {
        // timeType 0 writes birthday and any other value writes slaughtered; the request is
        // otherwise built as in upDateState.
        showNetLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            if (timeType == 0) {
                jsonObject.put("birthday", time);
            } else {
                jsonObject.put("slaughtered", time);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi(jsonObject.toString());
        OkHttpUtils
                .put()
                .url("https://pigfarm.example/api/pigs/" + orderID + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        showToast("保存失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        showToast("保存成功！");

                        // Broadcasts "pigmange_flash" after a saved date; upDateState sends no
                        // such broadcast.
                        sendBroadcastMessage("pigmange_flash");

                    }
                });
    }


    /**
     * 更新仔猪单价
     */
    public void updatePrice(int orderID, double pigletPrice) {
        // Receives the price already multiplied by 100 in onActivityResult and sends it as a JSON
        // number.
        showNetLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("piglet_price", pigletPrice);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi(jsonObject.toString());
        OkHttpUtils
                .put()
                .url("https://pigfarm.example/api/pigs/" + orderID + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        showToast("保存失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        showToast("保存成功！");

                        // Same "pigmange_flash" broadcast as setTime, sent after a saved price.
                        sendBroadcastMessage("pigmange_flash");

                    }
                });
    }


}
