/*
 * Shows the stored user's avatar, name, gender and phone number, and links to the address and
 * bind-phone screens. Logout asks for confirmation, then deletes the local "userinfo" row and
 * closes the screen. Tapping the avatar offers camera or gallery with the tag "avatar". The picked
 * image is shown at once, compressed and uploaded to COS through cosXmlService. The resulting URL
 * is then PUT to the user's record and saved locally. initData loads user and onViewCreated builds
 * cosXmlService; uploads and avatar edits depend on both.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.view.widget.RoundImageView;
import com.futils.ui.window.interaction.InteractionDialog;
import com.futils.ui.window.interaction.MenuDialog;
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
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

@ContentView(R.layout.act_customuserinfo)
public class CustomUserInfoAct extends BaseAct {

    @ViewID(R.id.duser_head)
    RoundImageView duser_head;
    @ViewID(R.id.u_name)
    TextView u_name;
    @ViewID(R.id.u_phone)
    TextView u_phone;
    @ViewID(R.id.u_sex)
    TextView u_sex;

    /**
     * Loaded by initData. Element 0 is treated as the current user for display and for the avatar
     * PUT.
     */
    List<UserInfoBean> user;
    CosXmlService cosXmlService;
    /**
     * Built when the activity is constructed, from appid and region, with SDK debug logging on.
     * onViewCreated passes it to the CosXmlService.
     */
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setAppidAndRegion(appid, region)
            .setDebuggable(true)
            .builder();
    /**
     * Holds the local path of the last picked image, not the uploaded URL.
     */
    String avatarUrl = "";

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.myaddr:
                startActivity(new Intent(mContext, MyAddrAct.class));
                break;
            case R.id.phone_view:
                startActivity(new Intent(mContext, BindPhoneAct.class));
                break;
            case R.id.out_go:
                final InteractionDialog dialog = new InteractionDialog(this);
                dialog.setLeftBtnText("取消");
                dialog.setRightBtnText("确定");
                dialog.setMessageText("确认退出登录？");
                dialog.setTitle("退出登录");
                dialog.setOnRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        List<UserInfoBean> userinfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                        // Deletes only when a row exists. With no row, the dialog simply closes
                        // and the screen stays open.
                        if (userinfo.size() != 0) {
                            // Removing the stored row is the logout itself: screens that query
                            // "userinfo" afterwards find no user.
                            SQLStored.get(new SQLConfig("userinfo")).delete(userinfo.get(0));
                            finish();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        initData();
        // Short-lived credentials built from the secret id, the secret key and keyDuration sign
        // each COS request.
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(
                secretId,
                secretKey,
                keyDuration
        );
// 初始化 COSClient
        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);

        duser_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MenuDialog menuDialog = new MenuDialog(CustomUserInfoAct.this
                        , "拍照", "从本地选择");
                menuDialog.setTitle("设置头像");
                menuDialog.show();
                menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 opens the camera and 1 opens the gallery. Both pass "avatar",
                        // which comes back as the tag in onPictureSelected.
                        switch (position) {
                            case 0:
                                openCamera("avatar");
                                break;
                            case 1:
                                openGallery("avatar");
                                break;
                        }
                    }
                });
            }
        });
    }

    public void initData() {
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        Tools.loadImage(this, user.get(0).getAvatar(), duser_head);
        u_name.setText(user.get(0).getUsername());
        // Gender 0 is shown as "女" (female); any other value is shown as "男" (male).
        if (user.get(0).getGender() == 0) {
            u_sex.setText("女");
        } else {
            u_sex.setText("男");
        }
        u_phone.setText(user.get(0).getCellphone_no());
    }

    @Override
    public void onPictureSelected(String outPath, String tag) {
        super.onPictureSelected(outPath, tag);
        switch (tag) {
            case "avatar":
                // The local file is shown before the upload finishes, so the view can change even
                // if the upload or the save fails later.
                avatarUrl = outPath;
                Tools.loadImage(this, outPath, duser_head);
                uploadhea(avatarUrl);
                break;
        }
    }

    // 上传头像到 COS
    public void uploadhea(String url) {
// 对图片进行压缩
        String newpath = new Tools().getSmallPath(url, 600, 1080);
        // Prefixing getTime() gives a new object key even when the compressed file name repeats.
        String cosPath = getTime() + new File(newpath).getName();
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cosPath, newpath);
        // Signs the upload with a duration of 600 and no extra signed headers or parameters.
        putObjectRequest.setSign(600, null, null);
        showNetLoadingDialog();
        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                hideNetLoadingDialog();
                MyLog.loge("-----------上传成功----success =http://" + result.accessUrl);
                editAvatar("http://" + result.accessUrl);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                MyLog.loge("-----------图片上传失败----");
                hideNetLoadingDialog();
                // Logs whichever of the two exceptions is non-null, checking the client one first.
                Log.w("TEST", clientException != null ? clientException.toString() : serviceException.toString());
                showToast("图片上传失败，请重新选择");
            }
        });
    }

    public void editAvatar(final String pic) {
        // The body resends the stored gender along with the new avatar URL.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("gender", user.get(0).getGender());
            object.put("avatar", pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PUT to the user's record path with the "authentication" header. No loading dialog is
        // shown for this step.
        OkHttpUtils.put().url("https://app.example/api/users/" + user.get(0).getId() + "/")
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                .addHeader("authentication", getAuth())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("保存失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                MyLog.loge(response);
                // The local row gets the new avatar only on a response. On error it keeps the old
                // value while the view already shows the picked image.
                UserInfoBean bean = user.get(0);
                bean.setAvatar(pic);
                SQLStored.get(new SQLConfig("userinfo")).update(bean);
                showToast("保存成功！");
            }
        });
    }
}
