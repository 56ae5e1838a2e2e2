/*
 * Lets the user create, edit or delete an out-of-pen record for one order, made of a text and a
 * grid of pictures. Each picked picture is added to the grid list at once and uploaded
 * asynchronously to COS, and the returned URL goes into piclist, which is what gets submitted. The
 * send button joins piclist with ';' and then does one of two things: it POSTs a new procedure and
 * then PUTs status 5 onto the order, or, when a "feed" extra was passed, it PATCHes the existing
 * procedure. The delete button, made visible in edit mode when the first stored user has utype 3,
 * sends a DELETE after a confirm dialog.
 */
package com.jalnodor.www.act;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.window.interaction.InteractionDialog;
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
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出栏记录
 */
@ContentView(R.layout.act_out)
public class OutActivity extends BaseAct {
    @ViewID(R.id.del_go)
    TextView del_go;
    @ViewID(R.id.gridview)
    GridView gridView;
    @ViewID(R.id.et_content)
    EditText mEtContent;
    /**
     * 占位图片的标记位
     */
    private static final String IMG_ADD_TAG = "a";
    /*
     * 九宫格图片最大数量
     */
    private static final int IMG_COUNT = 9;
    GvNewAdapter adapter;
    /**
     * Grid contents are local paths or loaded URLs, normally followed by IMG_ADD_TAG as the
     * add-picture placeholder that the adapter receives.
     */
    private ArrayList<String> list;
    CosXmlService cosXmlService;
    /**
     * Holds the URLs that are actually submitted, filled by initFeed from the loaded record and by
     * each successful upload. Uploads append in the order they finish, so this order can differ
     * from the grid order.
     */
    ArrayList<String> piclist = new ArrayList<>();
    /**
     * Order passed in as the "bean" extra. Its id is sent as the "pig" field and used as the path
     * id when updating the order status.
     */
    private ReserveListBean.ResultsEntity mOrderBean;
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder().setAppidAndRegion(appid, region).setDebuggable(true).builder();
    /**
     * When non-null the screen is in edit mode: send uses PATCH instead of POST, and this bean
     * supplies the id for update and delete.
     */
    FeedingInfo.ResultsBean feedBean;

    /**
     * Only the delete view is handled, and deletion runs only after the dialog's right ("确定")
     * button is pressed.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.del_go:
                final InteractionDialog dialog = new InteractionDialog(this);
                dialog.setLeftBtnText("取消");
                dialog.setRightBtnText("确定");
                dialog.setMessageText("确定要删除此记录么");
                dialog.setTitle("删除记录");
                dialog.setOnRightListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        delFeed();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Last picked local picture path, set in SelectPicResult.
     */
    String avatarUrl = "";

    /**
     * The COS service is built here before any picture can be picked, because uploadPic relies on
     * cosXmlService being set.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("出栏记录");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        getRightA().setText("发送");
        mOrderBean = (ReserveListBean.ResultsEntity) getIntent().getSerializableExtra("bean");
        if (mOrderBean == null) {
            showToast("订单错误...");
            finish();
        }
        // Only the first row of the "userinfo" table is consulted, and only for its utype.
        List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        /**
         * 初始化 CosXmlService
         */
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);
        Context context = getApplicationContext(); // 应用的上下文
        cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);
        // A "feed" extra switches to edit mode and preloads its text and pictures; without it the
        // grid starts with just the placeholder.
        if (getIntent().getSerializableExtra("feed") != null) {
            feedBean = ((FeedingInfo.ResultsBean) getIntent().getSerializableExtra("feed"));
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
        getRightA().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation counts uploaded URLs, not grid entries, so a picture whose upload has
                // not finished yet does not satisfy the one-picture rule. The trimmed text must be
                // at least 4 characters long.
                if (piclist.size() <= 0) {
                    showToast("至少选择一张图片哦!");
                } else if (mEtContent.getText().toString().trim().length() < 4) {
                    showToast("要填写出栏情况哦!");
                } else {
                    // Joins the URLs with ';' and no trailing separator; for example
                    // ["u1","u2","u3"] becomes "u1;u2;u3".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < piclist.size(); i++) {
                        sb.append(piclist.get(i));
                        if (i < piclist.size() - 1) {
                            sb.append(';');
                        }
                    }
                    if (feedBean == null) {
                        commitProcedures(mEtContent.getText().toString().trim(), sb.toString());
                    } else {
                        updateProcedures(mEtContent.getText().toString().trim(), sb.toString());
                    }
                }
            }
        });
    }

    /**
     * POSTs the new procedure as JSON with is_out_of_bars set to true. The success callback shows
     * no dialog itself; it chains upDateState(order id, 5, "") and that call shows the result
     * dialog. A failed POST ends with a toast and no status change.
     */
    private void commitProcedures(String content, String imgs) {
        //执行普通发布
        JSONObject jso = new JSONObject();
        try {
            jso.put("pig", mOrderBean.getId());
            jso.put("content", content);
            jso.put("images", imgs);
            jso.put("is_out_of_bars", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi(jso.toString());
        OkHttpUtils.postString()
                .url("https://pigfarm.example/mobile/procedure/")
                .content(jso.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("authentication", getAuth())
                .build().execute(new StringCallback() {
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
                upDateState(mOrderBean.getId(), 5, "");
            }
        });
    }

    /**
     * PATCHes procedure/{feed id}/ with the same body fields as a new record. On success it
     * broadcasts "pig_reflash" and "loginsuc" and then offers a dialog whose confirm button
     * finishes the screen.
     */
    private void updateProcedures(String content, String imgs) {
        //执行更新
        JSONObject jso = new JSONObject();
        try {
            jso.put("pig", mOrderBean.getId());
            jso.put("content", content);
            jso.put("images", imgs);
            jso.put("is_out_of_bars", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi("地址:https://pigfarm.example/mobile/procedure/" + feedBean.getId() + "   参数:" + jso.toString());
        OkHttpUtils.patch().url("https://pigfarm.example/mobile/procedure/" + feedBean.getId() + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jso.toString()))
                .build().execute(new StringCallback() {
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
                final InteractionDialog dialog = new InteractionDialog(OutActivity.this);
                dialog.setLeftBtnText("取消");
                dialog.setRightBtnText("确定");
                dialog.setMessageText("点击确定返回上一个页面");
                dialog.setTitle("更新成功");
                dialog.setOnRightListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * PUTs {"status": state} to api/pigs/{orderID}/. The birthday key is added only for a
     * non-null, non-empty value, so the "" passed from commitProcedures sends the status alone.
     */
    private void upDateState(int orderID, int state, String birthday) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("status", state);
            if (birthday != null && birthday.length() > 0) {
                jso.put("birthday", birthday);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.logi(jso.toString());
        OkHttpUtils.put().url("https://pigfarm.example/api/pigs/" + orderID + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jso.toString()))
                .build().execute(new StringCallback() {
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
                final InteractionDialog dialog = new InteractionDialog(OutActivity.this);
                dialog.setLeftBtnText("取消");
                dialog.setRightBtnText("确定");
                dialog.setMessageText("点击确定返回上一个页面");
                dialog.setTitle("保存成功");
                dialog.setOnRightListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Fills both lists from the stored images. For example, "u1;u2" gives list [u1, u2, "a"] and
     * piclist [u1, u2]. A string without ';' becomes a single entry, and the placeholder is then
     * appended to the grid list only.
     */
    public void initFeed() {
        mEtContent.setText(feedBean.getContent());
        list = new ArrayList<>();
        if (!feedBean.getImages().contains(";")) {
            list.add(this.feedBean.getImages());
            piclist.add(feedBean.getImages());
        } else {
            list.addAll(getImgsList(feedBean.getImages()));
            piclist.addAll(getImgsList(feedBean.getImages()));
        }
        list.add(IMG_ADD_TAG);
        adapter = new GvNewAdapter(OutActivity.this, list, 7, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();
    }

    /**
     * String.split drops trailing empty strings, so "u1;u2;" yields two entries while "u1;;u2"
     * keeps an empty middle entry.
     */
    public ArrayList<String> getImgsList(String imgs) {
        ArrayList<String> imglist = new ArrayList<String>();
        imglist.addAll(Arrays.asList(imgs.split(";")));
        return imglist;
    }


    /**
     * For a new record the grid starts as only the placeholder. An existing list is reused instead
     * of being replaced.
     */
    public void initView() {
        if (list == null) {
            list = new ArrayList<>();
            list.add(IMG_ADD_TAG);
        }
        adapter = new GvNewAdapter(OutActivity.this, list, 7, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();
    }

    /**
     * The null branches only create missing objects; the visible effect is notifyDataSetChanged on
     * the current adapter.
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
     * Only pictures tagged "avatar" reach the grid; other tags are passed to the base class and
     * otherwise ignored.
     */
    @Override
    public void onPictureSelected(String path, String mTag) {
        super.onPictureSelected(path, mTag);
        switch (mTag) {
            case "avatar": {
                SelectPicResult(path);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The last entry, normally the placeholder, is swapped for the new picture. With 8 entries,
     * for example [p1..p7, "a"], the result is [p1..p8] with no placeholder. Otherwise, for
     * example [p1, "a"], the result is [p1, p2, "a"]. In both cases the upload starts right after
     * the grid refresh.
     */
    public void SelectPicResult(String path) {
        avatarUrl = path;
        if (list.size() == 8) {
            removeItem();
            list.add(avatarUrl);
            refreshAdapter();
            uploadPic(avatarUrl);
        } else {
            removeItem();
            list.add(avatarUrl);
            list.add(IMG_ADD_TAG);
            refreshAdapter();
            uploadPic(avatarUrl);
        }
    }

    /**
     * Drops the last element, meant to be the placeholder, unless the list is empty or its size
     * equals IMG_COUNT.
     */
    private void removeItem() {
        if (list.size() != IMG_COUNT && list.size() != 0) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Uploads the file at the path returned by Tools.getSmallPath(path_, 600, 1080), keyed by
     * getTime() plus that file's name so that repeated picks of the same name get distinct keys.
     * The loading dialog shown here is hidden in both callbacks.
     */
    public void uploadPic(final String path_) {
        showNetLoadingDialog();
        String dstPath = new Tools().getSmallPath(path_, 600, 1080);
        File file = new File(dstPath);
        String cosPath = getTime() + file.getName();  // 时间戳加本地文件名
        PutObjectRequest request = new PutObjectRequest(bucket, cosPath, dstPath);
        request.setSign(600, null, null);
        cosXmlService.putObjectAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                MyLog.loge("-----------上传成功----success =" + result.accessUrl);
                piclist.add("http://" + result.accessUrl);
                hideNetLoadingDialog();
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                MyLog.loge("-----------上传失败----");
                Log.w("TEST", (clientException != null ? clientException.toString() : serviceException.toString()));
                hideNetLoadingDialog();
                showToast("图片上传失败，请重新选择");
                // Takes the failed picture back out of the grid, so the grid keeps matching piclist.
                list.remove(path_);
                refreshAdapter();
            }
        });
    }

    /**
     * Removes by index from piclist only, and the grid list is not touched here. The index
     * therefore has to match piclist's own order, which is upload-completion order.
     */
    public void removePic(int position) {
        piclist.remove(position);
    }

    /**
     * Sends a DELETE to api/procedures/{feed id}/ with an empty JSON-typed body, so it needs
     * feedBean and is reachable only in edit mode. On success it broadcasts the same two refresh
     * messages as an update and finishes at once, without a dialog.
     */
    public void delFeed() {
        OkHttpUtils.delete().url("https://pigfarm.example/api/procedures/" + feedBean.getId() + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""))
                .build().execute(new StringCallback() {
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
                sendBroadcastMessage("pig_reflash");
                sendBroadcastMessage("loginsuc");
                finish();
            }
        });
    }
}
