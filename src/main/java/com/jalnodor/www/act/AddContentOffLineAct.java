/*
 * Lets the user enter one feeding or inspection record and save it to the local "addcontent" SQL
 * table. The record holds a trace code, pictures, an optional video, a weight, two scores, an
 * out-of-bars flag and an inspection time. Each picked picture or video is uploaded to Tencent COS
 * at once. Successful URLs (or, with no network, the local paths) gather in piclist and video_url,
 * which the save reads, while the separate list drives the picture grid. When started with a
 * "feed" extra, the form is prefilled from that record, and a confirmed delete sends a REST DELETE
 * for it. onViewCreated must build cosXmlService and the time picker before the user can trigger
 * uploads or the date dialog.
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
import com.jalnodor.www.bean.UserInfoBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose views are bound by the ContentView/ViewID annotations; it is the OnDateSetListener
 * of its own time picker.
 */
@ContentView(R.layout.act_addcontentoffline)
public class AddContentOffLineAct extends BaseAct implements OnDateSetListener {

    @ViewID(R.id.suyuan_et)
    EditText suyuan_et;
    @ViewID(R.id.et_content)
    EditText mEtContent;
    ArrayList<String> piclist = new ArrayList<>();
    /** The URL each uploaded local path of the grid got. */
    HashMap<String, String> uploaded = new HashMap<>();
    /**
     * Nine is the grid's slot count. The adapter is given IMG_COUNT - 2, and SelectPicResult and
     * removeItem compare list sizes against it.
     */
    private static final int IMG_COUNT = 9;// 最大图片个数
    /**
     * Sentinel entry kept as the last element of list while more pictures can be added; removeItem
     * assumes it is last.
     */
    private static final String IMG_ADD_TAG = "a";
    @ViewID(R.id.add_video)
    ImageView add_video;
    GvNewAdapter adapter;
    /**
     * Grid entries in display order: the local paths (or prefilled URLs) plus the trailing
     * IMG_ADD_TAG. It is shared with the adapter, which is why changes are followed by
     * refreshAdapter.
     */
    private ArrayList<String> list;
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder().setAppidAndRegion(appid, region).setDebuggable(true).builder();
    /**
     * Built in onViewCreated; uploadPic relies on it being set before any picture or video is
     * picked.
     */
    CosXmlService cosXmlService;
    /**
     * Request codes that onActivityResult uses to tell a video pick from an evaluation result.
     */
    int REQUEST_VIDEO_CODE = 10001;
    int REQUEST_EVALUATE_CODE = 10002;
    TimePickerDialog mDialogAll;
    @ViewID(R.id.a_time)
    TextView a_time;
    /**
     * Mirrors switch_bt. It is set by its listener and by initFeed, and it is copied into the
     * saved record.
     */
    boolean isOut = false;
    @ViewID(R.id.gridview)
    MyGridView gridView;
    /**
     * Last picked picture path, as handed to SelectPicResult.
     */
    String avatarUrl = "";
    /**
     * Empty means no video. It is filled by initFeed from the record or by uploadPic for type "1",
     * and the save includes it only when non-empty.
     */
    String video_url = "";
    /**
     * Non-null only when the activity was started with a "feed" extra; delFeed builds its URL from
     * its id.
     */
    FeedingInfo.ResultsBean feedBean;
    @ViewID(R.id.zhangshi)
    TextView zhangshi;
    @ViewID(R.id.feed_evaluate)
    TextView feed_evaluate;
    @ViewID(R.id.switch_bt)
    SwitchView switch_bt;
    @ViewID(R.id.del_go)
    TextView del_go;
    @ViewID(R.id.weight_et)
    EditText weight_et;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.keep_go:
                //离线保存膘情数据
                if (suyuan_et.getText().toString().equals("")) {
                    showToast("请输入溯源码!");
                    return;
                }
                // Checks run in a fixed order and the first failing one shows its toast and stops
                // the save, so at most one message appears per tap.
                if (piclist.size() <= 0) {
                    showToast("至少选择一张图片哦!");
                    return;
                }
                if (mEtContent.getText().toString().trim().equals("")) {
                    showToast("要填写喂养情况哦!");
                    return;
                }

                if (weight_et.getText().toString().equals("")) {
                    showToast("要填写预估重量哦!");
                    return;
                }
                // Until onDateSet replaces it, the field holds this literal placeholder, so
                // matching it means no inspection time was chosen.
                if (a_time.getText().toString().equals("请选择")) {
                    showToast("请选择巡检日期!");
                    return;
                }
                // Joins the entries with ';' and no trailing separator: ["u1", "u2"] becomes
                // "u1;u2". That is the form getImgsList splits again when a record is prefilled.
                StringBuilder images = new StringBuilder();
                for (int i = 0; i < piclist.size(); i++) {
                    images.append(piclist.get(i));
                    if (i < piclist.size() - 1) {
                        images.append(';');
                    }
                }
                AddContentBean bean = new AddContentBean();
                bean.setPig(suyuan_et.getText().toString());
                bean.setContent(mEtContent.getText().toString().trim());
                bean.setImages(images.toString());
                bean.setIs_out_of_bars(isOut);
                if (!video_url.equals("")) {
                    bean.setVideos(video_url);
                }
                bean.setWeight(Integer.parseInt(weight_et.getText().toString()));
                // The score views show a number followed by the suffix character the pickers add;
                // stripping it leaves digits for parseInt, so "5" plus suffix gives 5.
                bean.setUptrend_score(Integer.parseInt(zhangshi.getText().toString().replace("分", "")));
                bean.setFeed_review_score(Integer.parseInt(feed_evaluate.getText().toString().replace("分", "")));
                // Stores the text written by onDateSet in the pattern yyyy-MM-dd HH:mm:ss.
                bean.setProcedure_time(a_time.getText().toString());
                // Offline records go to the "addcontent" table and keep procedure_time, which
                // AddContentAct sends with the record once it goes online.
                SQLStored.get(new SQLConfig("addcontent")).insert(bean);
                showToast("离线保存成功！");
                finish();
                break;
            case R.id.zhangshi:
                // Options are the strings "1" through "10". setSelectedIndex(1) below preselects
                // "2", since indexes start at 0.
                String[] items = new String[10];
                for (int i = 0; i < 10; i++) {
                    items[i] = (i + 1) + "";
                }
                OptionPicker mPicker = new OptionPicker(this, items);
                mPicker.setCanceledOnTouchOutside(false);
                mPicker.setDividerRatio(0.0F);
                mPicker.setSelectedIndex(1);
                mPicker.setCycleDisable(true);
                mPicker.setTextSize(13);
                mPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Appends the same suffix that the save and the upload methods strip
                        // before parsing.
                        zhangshi.setText(item + "分");
                    }
                });
                mPicker.show();
                break;
            case R.id.a_time:
                // mDialogAll is built in onViewCreated, so the null check only matters for a tap
                // before that has run.
                if (mDialogAll != null) {
                    mDialogAll.show(getSupportFragmentManager(), "选择巡检时间");
                }
                break;
            case R.id.add_video:
                //检测是否是小米
                if (isMIUI()) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
                    startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
                } else {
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
                // Deletion runs only after the right-hand button confirms; the left button just
                // closes the dialog.
                final InteractionDialog dialog1 = new InteractionDialog(this);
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

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Only the first stored user is consulted, and only to decide whether the delete button
        // shows.
        List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);
        // Uses credentials and config supplied by the base class. It must exist before uploadPic
        // runs.
        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);
        // With a "feed" extra the form is prefilled and the delete button is offered only to a
        // user whose utype is 3. If no user is stored, its visibility is left as the layout sets
        // it. Without the extra the grid starts empty and delete is always hidden, so del_go can
        // only be tapped when feedBean is set.
        if (getIntent().getSerializableExtra("feed") != null) {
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
            initView();
            del_go.setVisibility(View.GONE);
        }
        // The activity itself is the callback, so a chosen time arrives in onDateSet. Type.ALL
        // lets the user pick a date and a time of day.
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
        // Each toggle both records the new state in isOut and sets the switch's opened state
        // explicitly.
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

    private void commitProcedures(String content, String images) {
        JSONObject object = new JSONObject();
        try {
            object.put("pig", suyuan_et.getText().toString());
            object.put("content", content);
            object.put("images", images);
            object.put("is_out_of_bars", isOut);
            if (!video_url.equals("")) {
                object.put("videos", video_url);
            }
            object.put("weight", Integer.parseInt(weight_et.getText().toString()));
            object.put("uptrend_score", Integer.parseInt(zhangshi.getText().toString().replace("分", "")));
            object.put("feed_review_score", Integer.parseInt(feed_evaluate.getText().toString().replace("分", "")));
            object.put("is_recommended", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.loge(object.toString());
        OkHttpUtils
                .postString()
                .url("https://farm.example/mobile/procedure/")
                .content(object.toString())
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
                        sendBroadcastMessage("up_feed");
                        final InteractionDialog dialog1 = new InteractionDialog(AddContentOffLineAct.this);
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
                });
    }

    private void updateProcedures(String content, String images) {
        JSONObject object = new JSONObject();
        try {
            object.put("pig", suyuan_et.getText().toString());
            object.put("content", content);
            object.put("images", images);
            object.put("is_out_of_bars", isOut);
            if (!video_url.equals("")) {
                object.put("videos", video_url);
            }
            object.put("weight", Integer.parseInt(weight_et.getText().toString()));
            object.put("uptrend_score", Integer.parseInt(zhangshi.getText().toString().replace("分", "")));
            object.put("feed_review_score", Integer.parseInt(feed_evaluate.getText().toString().replace("分", "")));
            object.put("is_recommended", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi("地址:https://farm.example/mobile/procedure/" + feedBean.getId() + "   参数:" + object.toString());
        OkHttpUtils
                .patch()
                .url("https://farm.example/mobile/procedure/" + feedBean.getId() + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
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
                        sendBroadcastMessage("pig_reflash");
                        sendBroadcastMessage("loginsuc");
                        sendBroadcastMessage("up_feed");
                        final InteractionDialog dialog1 = new InteractionDialog(AddContentOffLineAct.this);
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
     * PUTs status to the pig with this id; birthday is sent only when date is non-empty.
     */
    private void upDateState(int id, int state, String date) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", state);
            if (date != null && date.length() > 0)
                object.put("birthday", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi(object.toString());
        OkHttpUtils
                .put()
                .url("https://farm.example/api/pigs/" + id + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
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
                        final InteractionDialog dialog1 = new InteractionDialog(AddContentOffLineAct.this);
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

    public void initFeed() {

        // Fills the form from the record. The scores get the suffix back so the save can strip it
        // again.
        weight_et.setText(feedBean.getWeight() + "");
        zhangshi.setText(feedBean.getUptrend_score() + "分");
        feed_evaluate.setText(feedBean.getFeed_review_score() + "分");
        // A stored video is kept in video_url so an unchanged record keeps its video on save, and
        // it is shown through the image loader in the add_video slot.
        if (feedBean.getVideos() != null && !"".equals(feedBean.getVideos())) {
            video_url = feedBean.getVideos();
            Tools.loadImage(mContext, feedBean.getVideos(), add_video);
        }
        mEtContent.setText(feedBean.getContent());
        if (feedBean.isIs_out_of_bars()) {
            switch_bt.setOpened(true);
        } else {
            switch_bt.setOpened(false);
        }
        isOut = feedBean.isIs_out_of_bars();
        list = new ArrayList<>();
        // A value without ';' becomes one entry, and otherwise the value is split. "u1;u2" gives
        // [u1, u2]. The same URLs go into list for display and into piclist for saving, so
        // uploaded stays empty for them and removePic falls back to the entry itself.
        if (!feedBean.getImages().contains(";")) {
            list.add(feedBean.getImages());
            piclist.add(feedBean.getImages());
        } else {
            list.addAll(getImgsList(feedBean.getImages()));
            piclist.addAll(getImgsList(feedBean.getImages()));
        }
        // The add tile goes after the prefilled pictures.
        list.add(IMG_ADD_TAG);
        adapter = new GvNewAdapter(this, list, IMG_COUNT - 2, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();

    }

    public ArrayList<String> getImgsList(String imgs) {
        ArrayList<String> imglist = new ArrayList<>();
        // String.split drops trailing empty pieces, so "u1;u2;" gives [u1, u2]; an empty string
        // gives one empty entry.
        String[] img = imgs.split(";");
        imglist.addAll(Arrays.asList(img));
        return imglist;
    }


    public void initView() {
        // A new list starts with only the add tile; an existing list is reused as is.
        if (list == null) {
            list = new ArrayList<>();
            list.add(IMG_ADD_TAG);
        }
        adapter = new GvNewAdapter(this, list, IMG_COUNT - 2, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();
    }

    /**
     * 刷新图片列表
     */
    private void refreshAdapter() {
        // Creates the list and adapter lazily if missing, then notifies the adapter so the grid
        // redraws from list.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new GvNewAdapter(mContext, list, IMG_COUNT - 2, IMG_ADD_TAG, "");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPictureSelected(String outPath, String tag) {
        super.onPictureSelected(outPath, tag);
        // Only results tagged "avatar" are added to the grid; other tags stop after the base class
        // handler.
        switch (tag) {
            case "avatar":
                SelectPicResult(outPath);
                break;
        }
    }

    public void SelectPicResult(String outPath) {
        avatarUrl = outPath;

        // removeItem drops the trailing add tile first. With 8 entries (7 pictures plus the tile)
        // the new picture takes the last slot and no tile comes back, giving 8 pictures. Otherwise
        // the tile is re-added after it: [p1, tag] becomes [p1, p2, tag].
        if (list.size() == IMG_COUNT - 1) {
            removeItem();
            list.add(avatarUrl);
            refreshAdapter();
            uploadPic(avatarUrl, "0");
        } else {
            // The grid is updated before the upload result is known. A failed upload takes the
            // entry out again in onFail.
            removeItem();
            list.add(avatarUrl);
            list.add(IMG_ADD_TAG);
            refreshAdapter();
            uploadPic(avatarUrl, "0");
        }
    }

    /**
     * 每次刷新列表先去掉列表中的添加按钮
     */
    private void removeItem() {
        // Removes the last entry, assumed to be the add tile. Nothing is removed when the list is
        // empty or already holds IMG_COUNT entries.
        if (list.size() != IMG_COUNT && list.size() != 0)
            list.remove(list.size() - 1);
    }

    public void uploadPic(String url, final String type) {
        // Keeps the path as picked, because url may be replaced by a shrunk copy below. The picked
        // path is the key under which uploaded records the URL and the entry onFail removes from
        // the grid.
        final String picked = url;
        showNetLoadingDialog();
        if (Tools.isNetworkAvailable(this)) {
            // Type "0" means a picture and is reduced through getSmallPath with 600 and 1080
            // first; any other type, as used for "1", is uploaded unchanged as the video.
            if (type.equals("0"))
                url = new Tools().getSmallPath(url, 600, 1080);
            // The object key is getTime() followed by the file name, which keeps same-named files
            // apart as long as the times differ.
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, getTime() + new File(url).getName(), url);
            //设置签名时长600秒
            putObjectRequest.setSign(600L, null, null);
            cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    MyLog.loge("-----------上传成功----success ="+result.accessUrl);
                    hideNetLoadingDialog();
                    // The listener sees only the final type: a picture's URL is appended to
                    // piclist and mapped from its picked path, while a video's URL replaces
                    // video_url.
                    if(type.equals("0")) {
                        piclist.add("http://" + result.accessUrl);
                        uploaded.put(picked, "http://" + result.accessUrl);
                    } else
                        video_url="http://" + result.accessUrl;
                }

                @Override
                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    // On failure neither piclist nor video_url changes, and a picture leaves the
                    // grid with a notice.
                    MyLog.loge("-----------上传失败----");
                    Log.w("TEST", clientException != null ? clientException.toString() : serviceException.toString());
                    hideNetLoadingDialog();
                    showToast("上传失败，请重新选择");
                    // Removes the first grid entry equal to the picked path. A failed video never
                    // entered the grid, so nothing changes there.
                    list.remove(picked);
                    refreshAdapter();

                }
            });
        } else {
            hideNetLoadingDialog();
            // With no network nothing is uploaded and the picked path is stored as is, so an
            // offline record keeps local paths. Because url was not shrunk in this branch, it
            // equals picked, which removePic relies on.
            if(type.equals("0"))
                piclist.add(url);
            else
                video_url=url;
        }
    }

    public void delFeed() {
        // Sends a DELETE with an empty JSON body to the record's id. Success shows a toast,
        // broadcasts the same refresh messages as other screens listen for, and closes the
        // activity.
        OkHttpUtils
                .delete()
                .url("https://farm.example/api/procedures/" + feedBean.getId() + "/")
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
        // position is the grid position. Its picture's URL (offline: its path) leaves piclist; a
        // picture whose upload has not succeeded has none there.
        String pic = list.get(position);
        piclist.remove(uploaded.containsKey(pic) ? uploaded.get(pic) : pic);
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Writes the picked instant in the default time zone as yyyy-MM-dd HH:mm:ss, the text the
        // save stores as procedure_time.
        a_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millseconds));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored for both request codes.
        if (data != null) {
            if (requestCode == REQUEST_VIDEO_CODE) {
                if (resultCode == RESULT_OK) {
                    try {
                        String videoPath = GetPathFromUri.getPath(this, data.getData());
                        // The path resolved from the returned URI is uploaded as type "1" and its
                        // thumbnail shown. Any failure in resolving or thumbnailing is caught and
                        // reported with a toast.
                        uploadPic(videoPath,"1");
                        add_video.setImageBitmap(GetPathFromUri.getVideoThumb(videoPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("选择文件失败！请重试");
                    }

                }
            } else if (requestCode == REQUEST_EVALUATE_CODE) {
                // A missing "score" extra gives 0, so the view then shows 0 with the suffix.
                int score = data.getIntExtra("score", 0);
                feed_evaluate.setText(score + "分");
            }
        }
    }

}
