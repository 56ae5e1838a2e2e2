/*
 * An Android screen that creates, edits or deletes one inspection record tied to the code in
 * suyuan_et. onViewCreated picks a mode from the intent extras: a saved offline draft ("offline"),
 * an existing record ("feed"), or a new entry for the order in "bean". It fills the form and the
 * picture grid for that mode. Chosen pictures and videos go through uploadPic to Tencent COS, and
 * the resulting URLs collect in piclist and video_url. things() then checks the form and sends it
 * as JSON by POST (new) or PATCH (edit). The grid list, piclist and uploaded must stay in step,
 * because removePic and the upload callbacks look up entries across all three.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.view.widget.SwitchView;
import com.futils.ui.window.interaction.InteractionDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.GvNewAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AddContentBean;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.DateUtils;
import com.jalnodor.www.util.GetPathFromUri;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加一条过程信息
 */
@ContentView(R.layout.act_addcontent)
public class AddContentAct extends BaseAct implements OnDateSetListener {

    /**
     * Only removeItem reads this; when the grid list holds exactly this many entries, its last
     * entry is kept.
     */
    private static final int IMG_COUNT = 9;
    /**
     * Marks the trailing "add picture" slot of the grid list; initOffLine, initFeed, initView and
     * SelectPicResult keep it as the last entry while more pictures may be added.
     */
    private static final String IMG_ADD_TAG = "a";

    @ViewID(R.id.switch_bt)
    SwitchView switch_bt;

    @ViewID(R.id.gridview)
    MyGridView gridView;

    @ViewID(R.id.suyuan_et)
    EditText suyuan_et;

    @ViewID(R.id.a_time)
    TextView a_time;

    @ViewID(R.id.weight_et)
    EditText weight_et;

    @ViewID(R.id.zhangshi)
    TextView zhangshi;

    @ViewID(R.id.feed_evaluate)
    TextView feed_evaluate;

    @ViewID(R.id.et_content)
    EditText mEtContent;

    @ViewID(R.id.title)
    TextView title;

    @ViewID(R.id.add_video)
    ImageView add_video;

    @ViewID(R.id.del_go)
    TextView del_go;

    /**
     * Built over list, so list must be changed before each refreshAdapter call for the grid to
     * show it.
     */
    GvNewAdapter adapter;
    /**
     * Created in onViewCreated, so uploadPic needs onViewCreated to have run first.
     */
    CosXmlService cosXmlService;

    /**
     * Holds the order passed in "bean". For an offline draft it is a fresh object holding only the
     * draft's uuid, so its status is whatever a new ResultsEntity holds.
     */
    private ReserveListBean.ResultsEntity mOrderBean;
    /**
     * Non-null only in edit mode; things() then sends a PATCH instead of a POST, and delFeed and
     * updateProcedures read its id.
     */
    FeedingInfo.ResultsBean feedBean;
    /**
     * The offline draft. When set, a successful POST deletes the matching local copy, and
     * onViewCreated skips initView.
     */
    AddContentBean addContentBean;

    TimePickerDialog mDialogAll;

    /**
     * URLs of pictures that have finished uploading, or existing ones already online, in the order
     * they became available. At submit they are joined with ';' into the "images" field.
     */
    ArrayList<String> piclist = new ArrayList<>();
    /** The URL each uploaded local path of the grid got. */
    HashMap<String, String> uploaded = new HashMap<>();

    /**
     * The COS client configuration, built once per activity from the appid and region fields;
     * onViewCreated combines it with a short-time credential provider.
     */
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setAppidAndRegion(appid, region)
            .setDebuggable(true)
            .builder();

    /**
     * Entries shown in the grid: local paths or URLs, usually followed by IMG_ADD_TAG.
     */
    private ArrayList<String> list;

    int REQUEST_VIDEO_CODE = 10001;
    int REQUEST_EVALUATE_CODE = 10002;

    /**
     * Mirrors the switch state and is sent as "is_out_of_bars"; it is set from the record in
     * offline and edit modes.
     */
    boolean isOut = false;
    String avatarUrl = "";
    /**
     * An empty value means no video; commit and update then leave "videos" out of the JSON.
     */
    String video_url = "";

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {


        // Reads the locally stored "userinfo" table; only the first row's utype decides whether
        // the delete button shows in edit mode.
        final List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId,
                secretKey, keyDuration);
        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);

        // Mode choice: an order in "bean" wins, then an "offline" draft; with neither, the screen
        // closes with a toast and returns before any field is set.
        mOrderBean = (ReserveListBean.ResultsEntity) getIntent().getSerializableExtra("bean");

        if (mOrderBean == null) {
            if (getIntent().getSerializableExtra("offline") != null) {
                mOrderBean = new ReserveListBean.ResultsEntity();
                addContentBean = (AddContentBean) getIntent().getSerializableExtra("offline");
                mOrderBean.setUuid(addContentBean.getPig());
                initOffLine();
            } else {
                showToast("订单错误...");
                finish();
                return;
            }
        }

        // Edit mode fills the form from "feed" on top of the order. A user with utype 3 sees the
        // delete button; if no user row exists, its visibility is left unchanged.
        if (getIntent().getSerializableExtra("feed") != null) {
            title.setText("修改巡检记录");
            suyuan_et.setText(mOrderBean.getUuid());
            feedBean = (FeedingInfo.ResultsBean) getIntent().getSerializableExtra("feed");
            initFeed();
            if (user.size() != 0) {
                if (user.get(0).getUtype() == 3) {
                    del_go.setVisibility(View.VISIBLE);
                } else {
                    del_go.setVisibility(View.GONE);
                }
            }
        } else {
            // A new entry defaults the time to now, formatted the same way onDateSet writes it. An
            // offline draft skips this because initOffLine already filled the time and built the
            // grid.
            if (addContentBean == null) {
                DateTime dateTime = new DateTime();
                String time = dateTime.toString("yyyy-MM-dd HH:mm:ss");
                a_time.setText(time);
                initView();
            }
            del_go.setVisibility(View.GONE);
        }
        // A picker for both date and time; its choice comes back through onDateSet, because this
        // activity is the callback.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setTitleStringId("选择时间")
                .setCyclic(false)
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();


        // The listener stores each toggle in isOut so the submitted value follows the switch.
        switch_bt.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView switchView) {
                isOut = true;
                switch_bt.setOpened(true);
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                isOut = false;
                switch_bt.setOpened(false);
            }
        });

    }

    /**
     * Fills the form from the offline draft. The feed score is reset to "0分", so the user must
     * evaluate again before keep_go accepts the form.
     */
    public void initOffLine() {
        suyuan_et.setText(addContentBean.getPig());
        a_time.setText(addContentBean.getProcedure_time());
        weight_et.setText(addContentBean.getWeight() + "");
        zhangshi.setText(addContentBean.getUptrend_score() + "分");
        feed_evaluate.setText("0分");
        mEtContent.setText(addContentBean.getContent());
        if (addContentBean.getIs_out_of_bars()) {
            switch_bt.setOpened(true);
        } else {
            switch_bt.setOpened(false);
        }
        isOut = addContentBean.getIs_out_of_bars();
        // A draft's local video path is uploaded again as type "1" (an uploaded one is kept), and
        // its preview is shown right away.
        if (addContentBean.getVideos() != null && !"".equals(addContentBean.getVideos())) {
            if (addContentBean.getVideos().startsWith("http:")) {
                video_url = addContentBean.getVideos();
            } else {
                uploadPic(addContentBean.getVideos(), "1");
            }
            Tools.loadImage(mContext,
                    addContentBean.getVideos(),
                    add_video);
        }
        // Image paths already holding an "http:" URL go straight into piclist. Local paths are
        // uploaded again, and uploadPic appends each URL when its upload finishes, so piclist
        // order can differ from grid order.
        list = new ArrayList<>();
        // A string without ';' is taken as a single entry, so "p1" gives list ["p1"]; "p1;p2" is
        // split into two entries.
        if (!addContentBean.getImages().contains(";")) {
            list.add(addContentBean.getImages());
            if (addContentBean.getImages().startsWith("http:")) {
                piclist.add(addContentBean.getImages());
            } else {
                uploadPic(addContentBean.getImages(), "0");
            }
        } else {
            list.addAll(getImgsList(addContentBean.getImages()));
            String[] pics = addContentBean.getImages().split(";");
            for (String pic : pics) {
                if (pic.startsWith("http:")) {
                    piclist.add(pic);
                } else {
                    uploadPic(pic, "0");
                }
            }
        }
        // The add slot is appended after the draft's pictures, so the grid always ends with it
        // here.
        list.add(IMG_ADD_TAG);
        adapter = new GvNewAdapter(this, list, 7, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();
    }

    @Override
    public void things(View v) {
        // Click handler for the screen's buttons, dispatched on the view id.
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.keep_go:
                // Checks run in order and only the first failing one shows a toast. The "0分" check
                // catches a feed evaluation that was never done, because the evaluation result
                // defaults to 0.
                if (suyuan_et.getText().toString().equals("")) {
                    showToast("请输入溯源码");
                } else if (piclist.size() <= 0) {
                    showToast("至少选择一张图片哦!");
                } else if (mEtContent.getText().toString().trim().equals("")) {
                    showToast("要填写喂养情况哦!");
                } else if (weight_et.getText().toString().equals("")) {
                    showToast("要填写预估重量哦!");
                } else if (a_time.getText().toString().equals("请选择")) {
                    showToast("请选择巡检日期!");
                } else if (feed_evaluate.getText().toString().equals("0分")) {
                    showToast("请先进行喂养评价!");
                }
                else {

                    // Joins the uploaded URLs with ';' between them, e.g. ["u1","u2"] gives
                    // "u1;u2". A picture still uploading is not in piclist and is left out.
                    StringBuilder images = new StringBuilder("");
                    for (int i = 0; i < piclist.size(); i++) {
                        images.append(piclist.get(i));
                        if (i < piclist.size() -1) {
                            images.append(';');
                        }
                    }

                    if (feedBean == null) {
                        commitProcedures(mEtContent.getText().toString().trim(), images.toString());
                    } else {
                        updateProcedures(mEtContent.getText().toString().trim(), images.toString());
                    }
                }
                break;
            case R.id.zhangshi:
                // Growth score options run from "1" to "10". Index 1 is preselected, so the picker
                // opens on "2". The pick is stored with the "分" suffix, which the submit methods
                // strip again.
                String[] items = new String[10];
                for (int i = 0; i < 10; i++) {
                    items[i] = (i + 1) + "";
                }
                OptionPicker mPicker = new OptionPicker(this, items);
                mPicker.setCanceledOnTouchOutside(false);
                mPicker.setDividerRatio(0);
                mPicker.setSelectedIndex(1);
                mPicker.setCycleDisable(true);
                mPicker.setTextSize(13);
                mPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        zhangshi.setText(item + "分");
                    }
                });
                mPicker.show();
                break;

            case R.id.feed_evaluate:
                // The evaluation screen needs the trace code as its "id". Its score comes back in
                // onActivityResult under REQUEST_EVALUATE_CODE.
                if (suyuan_et.getText().toString().equals("")) {
                    showToast("请输入溯源码");
                } else {
                    startActivityForResult(new Intent(mContext, FeedEvaluateAct.class).putExtra("id",
                            suyuan_et.getText().toString()), REQUEST_EVALUATE_CODE);
                }
                break;
            case R.id.a_time:
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择巡检时间");
                }
                break;

            case R.id.add_video:
                //小米手机特殊处理
                if (isMIUI()) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
                    startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
                } else {
                    //安卓 默认样式
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("video/*");
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("video/*");
                    }
                    startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
                }
                break;
            case R.id.del_go:
                // Deletion only runs after the right button of this confirm dialog is pressed.
                final InteractionDialog dialog1 = new InteractionDialog(AddContentAct.this);
                dialog1.setLeftBtnText("取消");
                dialog1.setRightBtnText("确定");
                dialog1.setMessageText("确定要删除此记录么");
                dialog1.setTitle("删除记录");
                dialog1.setOnRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        delFeed();
                    }
                });
                dialog1.show();
                break;
        }
    }

    /**
     * 提交服务器
     */
    private void commitProcedures(String content, String images) {

        // Scores are read back from the labels by stripping "分", e.g. "7分" gives 7; weight is
        // parsed as a whole number.
        JSONObject js = new JSONObject();
        try {
            js.put("pig", suyuan_et.getText().toString());
            js.put("content", content);
            js.put("images", images);
            js.put("is_out_of_bars", isOut);
            if (!video_url.equals("")) {
                js.put("videos", video_url);
            }
            js.put("weight", Integer.parseInt(weight_et.getText().toString()));
            js.put("uptrend_score", Integer.parseInt(zhangshi.getText().toString().replace("分", "")));
            js.put("feed_review_score", Integer.parseInt(feed_evaluate.getText().toString().replace("分", "")));
            js.put("is_recommended", true);
            // As on edit: an unconvertible date leaves "procedure_time" out.
            try {
                // The displayed time is converted by DateUtils.dealDateFormat3; an unconvertible
                // date leaves "procedure_time" out.
                js.put("procedure_time", DateUtils.dealDateFormat3(a_time.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.loge(js.toString());

        OkHttpUtils
                .postString()
                .url("https://api.example/mobile/procedure/")
                .content(js.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("authentication", getAuth())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        e.printStackTrace();
                        showToast("发布失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        // An order with status 3 is moved to status 4 through upDateState, passing
                        // an empty date so no "birthday" is sent; that call shows its own success
                        // dialog. Only other orders reach the draft clean-up and the success
                        // dialog below.
                        if (mOrderBean.getStatus() == 3) {
                            upDateState(suyuan_et.getText().toString(), 4, "");
                        } else {

                            //删除本地离线文件
                            if (addContentBean != null) {
                                // Only the first stored draft with the same pig value is deleted;
                                // the loop stops at that match.
                                ArrayList<AddContentBean> add_list = SQLStored.get(new SQLConfig("addcontent")).query(AddContentBean.class);
                                for (AddContentBean add : add_list) {
                                    if (add.getPig().equals(addContentBean.getPig())) {
                                        SQLStored.get(new SQLConfig("addcontent")).delete(add);
                                        break;
                                    }
                                }
                            }

                            sendBroadcastMessage("up_feed");
                            final InteractionDialog dialog1 = new InteractionDialog(AddContentAct.this);
                            dialog1.setLeftBtnText("取消");
                            dialog1.setRightBtnText("确定");
                            dialog1.setMessageText("点击确定返回上一个页面");
                            dialog1.setTitle("发布成功");
                            dialog1.setOnRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                    finish();
                                }
                            });
                            dialog1.show();

                        }
                    }
                });
    }

    /**
     * Sends the edited record as a PATCH to the record's own id. Unlike commit, any exception
     * while building the JSON, including a failed number parse, shows "数据错误！" and stops before any
     * request.
     */
    private void updateProcedures(String content, String images) {

        JSONObject js = new JSONObject();
        try {
            js.put("pig", suyuan_et.getText().toString());
            js.put("content", content);
            js.put("images", images);
            js.put("is_out_of_bars", isOut);
            if (!video_url.equals("")) {
                js.put("videos", video_url);
            }
            js.put("weight", Integer.parseInt(weight_et.getText().toString()));
            // The score labels are accepted with or without the "分" suffix, so "8分" and "8" both
            // give 8.
            if (zhangshi.getText().toString().contains("分")) {
                js.put("uptrend_score", Integer.parseInt(zhangshi.getText().toString().trim().replace("分", "")));
            } else {
                js.put("uptrend_score", Integer.parseInt(zhangshi.getText().toString()));
            }
            if (feed_evaluate.getText().toString().contains("分")) {
                js.put("feed_review_score", Integer.parseInt(feed_evaluate.getText().toString().trim().replace("分", "")));
            } else {
                js.put("feed_review_score", Integer.parseInt(feed_evaluate.getText().toString()));
            }
            js.put("is_recommended", true);
            try {
                js.put("procedure_time", DateUtils.dealDateFormat3(a_time.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据错误！");
            return;
        }


        MyLog.logi("地址:https://api.example/mobile/procedure/" + feedBean.getId() + "   参数:" + js.toString());

        OkHttpUtils
                .patch()
                .url("https://api.example/mobile/procedure/" + feedBean.getId() + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        e.printStackTrace();
                        showToast("更新失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        // These three broadcasts, the same ones delFeed sends, let other screens
                        // refresh after the change.
                        sendBroadcastMessage("pig_reflash");
                        sendBroadcastMessage("loginsuc");
                        sendBroadcastMessage("up_feed");
                        final InteractionDialog dialog1 = new InteractionDialog(AddContentAct.this);
                        dialog1.setLeftBtnText("取消");
                        dialog1.setRightBtnText("确定");
                        dialog1.setMessageText("点击确定返回上一个页面");
                        dialog1.setTitle("更新成功");
                        dialog1.setOnRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                finish();
                            }
                        });
                        dialog1.show();

                    }
                });

    }

    /**
     * Puts the new status to the pigs endpoint for the given id; "birthday" is added only when the
     * date is non-null and non-empty.
     */
    private void upDateState(String id, int state, String date) {
        JSONObject js = new JSONObject();
        try {
            js.put("status", state);
            if (date != null && date.length() > 0) {
                js.put("birthday", date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyLog.logi(js.toString());
        OkHttpUtils
                .put()
                .url("https://api.example/api/pigs/" + id + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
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

                        final InteractionDialog dialog1 = new InteractionDialog(AddContentAct.this);
                        dialog1.setLeftBtnText("取消");
                        dialog1.setRightBtnText("确定");
                        dialog1.setMessageText("点击确定返回上一个页面");
                        dialog1.setTitle("保存成功");
                        dialog1.setOnRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                finish();
                            }
                        });
                        dialog1.show();

                    }

                });

    }

    /**
     * Edit mode: the record's images are already URLs, so each one goes into both the grid list
     * and piclist without an upload, and an existing video URL is kept as video_url.
     */
    public void initFeed() {
        weight_et.setText(feedBean.getWeight() + "");
        zhangshi.setText(feedBean.getUptrend_score() + "分");
        feed_evaluate.setText(feedBean.getFeed_review_score() + "分");
        if (feedBean.getVideos() != null && !"".equals(feedBean.getVideos())) {
            video_url = feedBean.getVideos();
            Tools.loadImage(mContext,
                    feedBean.getVideos(),
                    add_video);
        }
        mEtContent.setText(feedBean.getContent());
        if (feedBean.isIs_out_of_bars()) {
            switch_bt.setOpened(true);
        } else {
            switch_bt.setOpened(false);
        }
        isOut = feedBean.isIs_out_of_bars();
        list = new ArrayList<>();
        if (!feedBean.getImages().contains(";")) {
            list.add(feedBean.getImages());
            piclist.add(feedBean.getImages());
        } else {
            list.addAll(getImgsList(feedBean.getImages()));
            piclist.addAll(getImgsList(feedBean.getImages()));
        }
        list.add(IMG_ADD_TAG);
        adapter = new GvNewAdapter(this, list, 7, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();
    }

    /**
     * String.split drops trailing empty strings, so "a;b;" gives [a, b], while "a;;b" keeps an
     * empty middle entry.
     */
    public ArrayList<String> getImgsList(String imgs) {
        ArrayList<String> imglist = new ArrayList<>();
        String[] img = imgs.split(";");
        imglist.addAll(Arrays.asList(img));
        return imglist;
    }

    /**
     * New entry mode: if no grid list exists yet, one is created holding only the add slot.
     */
    public void initView() {
        suyuan_et.setText(mOrderBean.getUuid());
        if (list == null) {
            list = new ArrayList<>();
            list.add(IMG_ADD_TAG);
        }
        adapter = new GvNewAdapter(this, list, 7, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();

    }

    /**
     * Creates the list and adapter if they are still missing, then redraws the grid.
     */
    private void refreshAdapter() {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new GvNewAdapter(mContext, list, 7, IMG_ADD_TAG, "");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择 图片 结果
     */
    @Override
    public void onPictureSelected(String outPath, String tag) {
        // Only the "avatar" tag is handled here; other tags stop after the base call.
        super.onPictureSelected(outPath, tag);
        switch (tag) {
            case "avatar":
                SelectPicResult(outPath);
                break;
        }
    }

    /**
     * Trace with list ["p1","a"]: removeItem drops "a", the new path is added, then "a" again,
     * giving ["p1","p2","a"]. With 8 entries (7 pictures and the slot) the slot is replaced by the
     * new path and not added back, so the grid ends with no add slot. The upload starts after the
     * grid is redrawn.
     */
    public void SelectPicResult(String out) {
        avatarUrl = out;
        if (list.size() == 8) {
            removeItem();
            list.add(avatarUrl);
            refreshAdapter();
            uploadPic(avatarUrl, "0");
        } else {
            removeItem();
            list.add(avatarUrl);
            list.add(IMG_ADD_TAG);
            refreshAdapter();
            uploadPic(avatarUrl, "0");
        }
    }

    /**
     * Drops the last entry, normally the add slot, unless the list is empty or holds exactly
     * IMG_COUNT entries.
     */
    private void removeItem() {
        if (list.size() != IMG_COUNT && list.size() != 0) {
            list.remove(list.size() - 1);
        }
    }

    public void uploadPic(String outPath, final String type) {

        // Each upload shows the loading dialog, and both callbacks hide it. On failure nothing is
        // added to piclist, video_url is left as it was, and a picture leaves the grid with a
        // notice.
        showNetLoadingDialog();
        final String path;
        // Type "0" is a picture and is passed through getSmallPath with 600 and 1080 before
        // upload. Any other type, used with "1" for videos, uploads the file as given.
        if (type.equals("0")) {
            path = new Tools().getSmallPath(outPath, 600, 1080);
        } else {
            path = outPath;
        }
        // The object key is getTime() followed by the file name.
        final PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, getTime() + new File(path).getName(), path);
        putObjectRequest.setSign(600, null, null);
        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                MyLog.loge("-----------上传成功----" + "success =" + result.accessUrl);
                hideNetLoadingDialog();
                if (type.equals("0")) {
                    piclist.add("http://" + result.accessUrl);
                    // The URL is keyed by the path the caller gave, not the path that was
                    // uploaded, because that caller path is what the grid list holds and what
                    // removePic looks up.
                    uploaded.put(outPath, "http://" + result.accessUrl);
                } else {
                    video_url = "http://" + result.accessUrl;
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                MyLog.loge("-----------上传失败----");
                Log.w("TEST", exception != null ? exception.toString() : serviceException.toString());
                hideNetLoadingDialog();
                showToast("上传失败，请重新选择");
                // Removes the first grid entry equal to outPath. A video path is not in the grid
                // list, so for a video nothing is removed.
                list.remove(outPath);
                refreshAdapter();
            }
        });
    }

    /**
     * Deletes the record being edited by its id through the procedures endpoint; on success it
     * broadcasts the same refresh messages as an update and closes the screen.
     */
    public void delFeed() {

        OkHttpUtils
                .delete()
                .url("https://api.example/api/procedures/" + feedBean.getId() + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        showToast("删除失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        showToast("删除成功！");
                        sendBroadcastMessage("up_feed");
                        sendBroadcastMessage("pig_reflash");
                        sendBroadcastMessage("loginsuc");
                        finish();
                    }
                });

    }

    public void removePic(int position) {
        // position indexes the grid list. Its picture's URL leaves piclist; a picture whose upload
        // has not succeeded has none there.
        String pic = list.get(position);
        piclist.remove(uploaded.containsKey(pic) ? uploaded.get(pic) : pic);
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Writes the same pattern the new-entry default uses, so dealDateFormat3 gets one format
        // either way.
        a_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millseconds));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as when the picker is closed without a choice, changes nothing.
        if (data != null) {
            if (requestCode == REQUEST_VIDEO_CODE) {
                if (resultCode == RESULT_OK) {
                    String path;
                    try {
                        path = GetPathFromUri.getPath(this, data.getData());
                        // The video upload starts before the thumbnail is set. If path resolution
                        // or the thumbnail throws, a toast asks the user to choose again.
                        uploadPic(path, "1");
                        add_video.setImageBitmap(GetPathFromUri.getVideoThumb(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("选择文件失败！请重试");
                    }
                }
            } else if (requestCode == REQUEST_EVALUATE_CODE) {
                // The score is read without checking resultCode; a missing "score" gives 0, which
                // shows "0分" and keeps keep_go refusing the form.
                int score = data.getIntExtra("score", 0);
                feed_evaluate.setText(score + "分");
            }
        }
    }

}
