/*
 * Shows and edits one pig record. onViewCreated takes the id extra, getData fetches the record
 * into bean and fills the header, date, category, price and tag views, then loadData fetches its
 * procedures and adds one inflated row per entry to produce_list. Date, category, price and tag
 * edits change shared fields (currenBirthTime, currenOutTime, categoryId, etag) and then call
 * updateSet, which sends every field in one PATCH. bean is null until the first detail reply
 * succeeds, so the date buttons, loadData and updateSet need getData to have finished first. A
 * successful update sends the pigmange_flash broadcast, and an up_feed broadcast reloads the
 * procedure list.
 */
package com.jalnodor.www.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.jalnodor.www.bean.CategoryListBean;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.MyGridView;
import com.jalnodor.www.view.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猪详情
 */
@ContentView(R.layout.act_sourcedetailnew)
public class SourceDetailNewAct extends BaseAct implements OnDateSetListener {

    @ViewID(R.id.mh_pic)
    RoundAngleImageView mh_pic;
    @ViewID(R.id.mh_id)
    TextView mh_id;
    @ViewID(R.id.mh_vname)
    TextView mh_vname;
    @ViewID(R.id.mh_type)
    ImageView mh_type;
    @ViewID(R.id.mh_age)
    TextView mh_age;
    @ViewID(R.id.mh_addr)
    TextView mh_addr;
    @ViewID(R.id.scroll)
    ScrollView scroll;
    /**
     * Container for the procedure rows; loadData clears it and refills it on each load.
     */
    @ViewID(R.id.produce_list)
    LinearLayout produce_list;
    @ViewID(R.id.birth_bt)
    TextView birth_bt;
    @ViewID(R.id.out_bt)
    TextView out_bt;
    @ViewID(R.id.pinz_bt)
    TextView pinz_bt;
    /**
     * Shows the whole days from birthday to slaughter date and is recomputed whenever either date
     * changes.
     */
    @ViewID(R.id.cl_time)
    TextView cl_time;
    /**
     * Shows piglet_price divided by 100; updateSet multiplies the typed number by 100 before
     * sending it.
     */
    @ViewID(R.id.danjia)
    EditText danjia;
    /**
     * Tag text; it is copied into etag only when sent from the keyboard.
     */
    @ViewID(R.id.erbiao)
    EditText erbiao;


    /**
     * Record id from the launching intent, used in the detail URL and in the update URL and body.
     */
    String id = "";
    /**
     * Record parsed from the detail reply; null until getData succeeds, and read by the date
     * dialogs, loadData, updateSet and the screens started from here.
     */
    ReserveListBean.ResultsEntity bean = null;
    TimePickerDialog mDialogAll;
    /**
     * Which date the open picker edits: "0" for birthday, "1" for slaughter date; things sets it
     * before each dialog and onDateSet reads it.
     */
    String timeType = "0";
    /**
     * Birthday and slaughter date in the form sent to the server; they start as the server strings
     * and are replaced by picked dates.
     */
    String currenBirthTime = "";
    String currenOutTime = "";
    /**
     * Selected category id, first from the record and then from the category picker.
     */
    int categoryId = 0;
    /**
     * Tag sent by updateSet; it starts as the record's value and changes only on a keyboard send
     * in erbiao.
     */
    String etag = "";

    /**
     * Click dispatcher: the two date buttons set timeType before opening the same kind of dialog,
     * so onDateSet knows which date to change; the other ids open another screen or the category
     * picker.
     */
    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.birth_bt:
                timeType = "0";
                // The dialog opens on the current birthday; this reads bean, so it needs the
                // detail reply to have arrived.
                DateTime dt = new DateTime(bean.getBirthday());
                mDialogAll = new TimePickerDialog.Builder()
                        .setCallBack(this)
                        .setTitleStringId("选择时间")
                        .setCurrentMillseconds(dt.getMillis())
                        .setCyclic(false)
                        .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                        .setType(Type.YEAR_MONTH_DAY)
                        .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                        .setWheelItemTextSize(12)
                        .build();
                mDialogAll.show(getSupportFragmentManager(), "选择出生时间");
                break;
            case R.id.out_bt:
                timeType = "1";
                DateTime dt1 = new DateTime(bean.getSlaughtered());
                mDialogAll = new TimePickerDialog.Builder()
                        .setCallBack(this)
                        .setTitleStringId("选择时间")
                        .setCurrentMillseconds(dt1.getMillis())
                        .setCyclic(false)
                        .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                        .setType(Type.YEAR_MONTH_DAY)
                        .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                        .setWheelItemTextSize(12)
                        .build();
                mDialogAll.show(getSupportFragmentManager(), "选择出栏时间");
                break;
            case R.id.add_xj:
                // Passes the whole record to the add-content screen.
                startActivity(new Intent(mContext, AddContentAct.class).putExtra("bean", bean));
                break;
            case R.id.source_detail:
                startActivity(new Intent(mContext, PigDetailAct.class).putExtra("id", "" + id));
                break;
            case R.id.pinz_bt:
                // The category list is fetched again on every tap before the picker is shown.
                getCategory();
                break;

        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("溯源管理");

        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

        // Without an id nothing can be loaded, so the screen closes; finish does not stop the
        // lines below, so initView and the receiver setup still run.
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
            MyLog.loge("详情id：" + id);
            getData(id);
        } else {
            finish();
        }
        initView();
        openBroadcastReceiver();
    }

    public void initView() {

        // Sends the tag only when the field is not empty and the keyboard action is Send; any
        // other case returns false, so the default editor behaviour still runs.
        erbiao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (!("".equals(erbiao.getText().toString()))) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        InputMethodManager imm = (InputMethodManager) erbiao.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(erbiao.getWindowToken(), 0);
                        // etag must be updated before updateSet, because updateSet reads etag and
                        // not the field.
                        etag = erbiao.getText().toString();
                        updateSet();
                        handled = true;
                    }
                }

                return handled;
            }
        });


        // Same rule as the tag field, but updateSet reads the price from danjia itself, so nothing
        // is copied here.
        danjia.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (!("".equals(danjia.getText().toString()))) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        InputMethodManager imm = (InputMethodManager) danjia.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(danjia.getWindowToken(), 0);
                        updateSet();
                        handled = true;
                    }
                }

                return handled;
            }
        });
    }


    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        // up_feed reloads only the procedure list, not the record; loadData reads bean, so the
        // record must already be loaded.
        if (action.equals("up_feed")) {
            loadData();
        }
    }

    /**
     * Fetches one record without cache. On success it parses it into bean, fills every view,
     * copies the editable values into the shared fields and then calls loadData. A failed request,
     * an empty reply or any exception while filling closes the screen.
     */
    public void getData(String pid) {
        HttpParams params = new HttpParams("https://farm-app.example/api/pigs/" + pid + "/");
        params.setHeader(getHeader());
        params.setRequestHint("正在获取数据...");
        params.noCache();

        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String data, boolean success) {
                if (success) {
                    if (data != null) {
                        try {
                            bean = JsonUtils.jsonToObject(data, ReserveListBean.ResultsEntity.class);
                            mh_id.setText("溯源:" + bean.getUuid());
                            Tools.loadImage(mContext, bean.getFarmer().getAvatar(), mh_pic);
                            mh_vname.setText("村民：" + bean.getFarmer().getName());
                            etag = bean.getEtag();
                            erbiao.setText(etag);
                            pinz_bt.setText(bean.getCategory().getName());
                            categoryId = bean.getCategory().getId();
                            // The stored price is in hundredths, so 1250 is shown as 12.5.
                            danjia.setText(bean.getPiglet_price() / 100.0 + "");
                            // Status 4 shows the age in days; any other status shows the text
                            // pigstutas returns.
                            if (bean.getStatus() == 4) {
                                mh_age.setText("喂养：" + bean.getAge() + "天");
                            } else {
                                mh_age.setText(pigstutas(bean.getStatus()));
                            }
                            mh_addr.setText("地址：" + bean.getFarmer().getVillage().getName());
                            // Server times are shifted eight hours before the date part is taken.
                            String time = new DateTime(bean.getSlaughtered()).plusHours(8).toString("yyyy-MM-dd");
                            out_bt.setText(time);
                            String ctime = new DateTime(bean.getBirthday()).plusHours(8).toString("yyyy-MM-dd");


                            // The raw server strings are kept, so an update that does not touch a
                            // date sends that date unchanged.
                            currenBirthTime = bean.getBirthday();
                            currenOutTime = bean.getSlaughtered();
                            birth_bt.setText(ctime);
                            DateTime outDate = new DateTime(currenOutTime);
                            DateTime birthDate = new DateTime(currenBirthTime);
                            // Whole days between the two dates: a slaughter date 180 days after
                            // birth shows 180, and a slaughter date before birth gives a negative
                            // count.
                            int lastDay = Days.daysBetween(birthDate, outDate).getDays();
                            cl_time.setText("出栏(" + lastDay + "天)");
                            // Procedures load only after bean is set, because their URL uses
                            // bean's id.
                            loadData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    } else {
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
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        //选择时间
        String dateText = new SimpleDateFormat("yyyy-MM-dd").format(millseconds);
        // The button text is the picked day formatted directly, while the shared field gets the
        // time shifted eight hours with +08:00 appended.
        String date = new DateTime(millseconds).plusHours(8).toString("yyyy-MM-dd'T'HH:mm:ss.SSS") + "+08:00";
        if (timeType.equals("0")) {
            birth_bt.setText(dateText);
            currenBirthTime = date;
            DateTime outDate = new DateTime(currenOutTime);
            // The new birthday comes from the raw milliseconds, while the slaughter date is parsed
            // from its stored string.
            DateTime birthDate = new DateTime(millseconds);
            int lastDay = Days.daysBetween(birthDate, outDate).getDays();
            cl_time.setText("出栏(" + lastDay + "天)");
        } else {
            currenOutTime = date;
            out_bt.setText(dateText);
            DateTime outDate = new DateTime(millseconds);
            DateTime birthDate = new DateTime(currenBirthTime);
            int lastDay = Days.daysBetween(birthDate, outDate).getDays();
            cl_time.setText("出栏(" + lastDay + "天)");
        }

        // Every picked date is sent at once, together with all the other current values.
        updateSet();
    }


    ///pigs/(animalId)/procedures/
    public void loadData() {
        // Clears the old rows before requesting page 1 with size 1000, so up to 1000 procedures
        // arrive in one request.
        produce_list.removeAllViews();
        HttpParams params = new HttpParams("https://farm-app.example/api/pigs/" + bean.getId() + "/procedures/");
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setHeader(getHeader());
        params.noCache();
        params.setRequestHint("正在加载...");
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String data, boolean success) {
                try {
                    FeedingInfo info = JsonUtils.jsonToObject(data, FeedingInfo.class);
                    // Cleared again in the reply, so each reply replaces any rows added since the
                    // first clear instead of adding to them.
                    produce_list.removeAllViews();
                    // A reply without results adds no rows.
                    if (info.getResults() == null) {
                        return;
                    }
                    for (int i = 0; i < info.getResults().size(); i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_growing, null);
                        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
                        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                        MyGridView gridView = (MyGridView) view.findViewById(R.id.gv);
                        View tvView = view.findViewById(R.id.ll_view);
                        RelativeLayout rlBg = (RelativeLayout) view.findViewById(R.id.rl);

                        // Final so the click listeners below can use this entry.
                        final FeedingInfo.ResultsBean procedure = info.getResults().get(i);

                        tvDate.setText(new DateTime(procedure.getProcedure_time()).plusHours(8).toString("yyyy.MM.dd"));
                        tvContent.setText(procedure.getContent());

                        final List<String> imgs = new ArrayList<>();
                        // Images arrive as one string with ; between URLs; a string without ; is
                        // used whole as a single entry.
                        if (!procedure.getImages().contains(";")) {
                            imgs.add(procedure.getImages());
                        } else {
                            imgs.addAll(getImgsList(procedure.getImages()));
                        }
                        ImageAdapter adapter = new ImageAdapter(imgs);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(mContext, GalleryPreviewActivity.class);
                                GalleryConfig config = new GalleryConfig();
                                // The gallery gets all of this row's images and opens at the
                                // tapped position.
                                config.setData(imgs);
                                //　开启保存功能
                                config.setSave(true);
                                //　不显示信息
                                config.setShowInfo(false);
                                config.setPosition(position);
                                int[] loc = new int[imgs.size()];
                                if (loc.length > 1) {
                                    view.getLocationInWindow(loc);
                                    config.setAnim(loc[0], loc[1], view.getWidth(), view.getHeight());
                                }

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("intent_data", config);

                                mContext.startActivity(intent);
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the local userinfo table at click time; the row opens the
                                // editor with the record and this procedure only when the first
                                // stored user has utype 3.
                                List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                                if (user.size() > 0) {
                                    if (user.get(0).getUtype() == 3) {
                                        startActivity(new Intent(mContext, AddContentAct.class).putExtra("bean", bean).putExtra("feed", procedure));
                                    }
                                }
                            }
                        });
                        produce_list.addView(view);
                    }
                    // Scrolls back to the top after the rows are added.
                    scroll.fullScroll(ScrollView.FOCUS_UP);
                } catch (JsonException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Splits on ;. String.split drops trailing empty pieces, so "a;b;" gives [a, b], while "a;;b"
     * keeps an empty middle entry. The result is a new list that can be changed.
     */
    public List<String> getImgsList(String image) {
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(image.split(";")));
        return list;
    }


    /**
     * Grid adapter for one procedure's image URLs; getView inflates a new item view on each call
     * and loads the URL into it, and each item id is its position.
     */
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(List<String> imgs) {
            this.imgs = imgs;
        }

        public List<String> getImgs() {
            return imgs;
        }

        List<String> imgs = new ArrayList<>();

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
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            Tools.loadImage(mContext, imgs.get(position), iv);
            return v;
        }


    }

    /**
     * Fetches the category list and, on success, shows a picker; names and ids are copied into two
     * parallel arrays so the picked index maps back to its id. On failure nothing is shown.
     */
    public void getCategory() {
        HttpParams params = new HttpParams("https://farm-app.example/mobile/category/");
        params.setHeader(getHeader());
        params.noCache();
        params.setRequestHint("正在加载...");
        request(params, new HttpUtils.OnHttpListener<CategoryListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, final CategoryListBean categoryList, boolean success) {
                if (success) {
                    String[] items = new String[categoryList.getCount()];
                    final int[] ids = new int[categoryList.getCount()];
                    for (int i = 0; i < categoryList.getResults().size(); i++) {
                        items[i] = categoryList.getResults().get(i).getName();
                        ids[i] = categoryList.getResults().get(i).getId();
                    }

                    OptionPicker picker = new OptionPicker(SourceDetailNewAct.this, items);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(0f);
                    // The picker starts on the second entry, index 1.
                    picker.setSelectedIndex(1);
                    picker.setCycleDisable(true);
                    picker.setTextSize(13);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            pinz_bt.setText(item);
                            // For example, picking index 2 stores ids[2] and sends the update at
                            // once.
                            categoryId = ids[index];
                            updateSet();
                        }
                    });
                    picker.show();
                }
            }
        });
    }

    /**
     * 更新参数
     */
    public void updateSet() {
        // Builds the whole body from shared state: id, categoryId, the unchanged status, the
        // price, etag and both dates, so every call sends all fields.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("category", categoryId);
            object.put("status", bean.getStatus());
            // A typed price is sent in hundredths ("12.5" becomes 1250.0); an empty field falls
            // back to the stored price.
            if (!danjia.getText().toString().equals("")) {
                object.put("piglet_price", Double.parseDouble(danjia.getText().toString()) * 100);
            } else {
                object.put("piglet_price", bean.getPiglet_price());
            }
            object.put("eartag", etag);
            object.put("birthday", currenBirthTime);
            object.put("slaughtered", currenOutTime);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // A price that is not a number (e.g. a lone ".") is not sent.
            showToast("更新失败");
            return;
        }

        MyLog.loge("更新数据：" + object.toString());
        // Sends a PATCH with the auth header and the JSON body; inside the callbacks their own id
        // parameter hides the id field.
        OkHttpUtils.patch().url("https://farm-app.example/mobile/pig/" + id + "/").addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideNetLoadingDialog();
                e.printStackTrace();
                showToast("更新失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // Any reply that reaches onResponse counts as success, and other screens are told
                // through the pigmange_flash broadcast.
                hideNetLoadingDialog();
                MyLog.loge(response);
                showToast("更新成功");
                sendBroadcastMessage("pigmange_flash");
            }
        });
    }


}
