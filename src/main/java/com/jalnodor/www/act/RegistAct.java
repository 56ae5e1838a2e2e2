/*
 * Registers a user account from a form: the user picks an avatar by camera or gallery, requests a
 * verification code for the phone, chooses a gender and submits. The avatar is shrunk and uploaded
 * through the Tencent COS SDK. onViewCreated wires the code button and the avatar picker and
 * builds cosXmlService, so it must run before any upload. onPictureSelected clears the shared
 * avatarUrl and starts uploadPic, whose success callback fills it in. things reads avatarUrl and
 * refuses to submit while it is empty, then posts a JSON body with the phone, name, code, gender
 * and a shortened password hash.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.widget.FTextView;
import com.futils.ui.view.widget.RoundImageView;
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
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.VerCodeCount;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.act_regist)
public class RegistAct extends BaseAct {
    @ViewID(R.id.r_name_edit)
    EditText r_name_edit;

    /**
     * v_sex1 and v_sex2 work as a two-way choice through their selected state, which things sets
     * and later reads for the gender value.
     */
    @ViewID(R.id.v_sex1)
    TextView v_sex1;
    @ViewID(R.id.v_sex2)
    TextView v_sex2;
    @ViewID(R.id.r_head)
    RoundImageView r_head;
    @ViewID(R.id.r_yzm)
    EditText r_yzm;
    @ViewID(R.id.r_pwd)
    EditText r_pwd;
    @ViewID(R.id.r_txt3)
    FTextView r_txt3;
    @ViewID(R.id.r_phone)
    EditText r_phone;
    /**
     * Built around r_txt3 in onViewCreated and started only after a code request succeeds.
     */
    private VerCodeCount mVerCodeCount;

    /**
     * Null until onViewCreated builds it; uploadPic calls it, so no upload may start before that.
     */
    CosXmlService cosXmlService;

    /**
     * Built when the activity is constructed, from the appid and region fields, with debug output
     * on; onViewCreated pairs it with a credential provider.
     */
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setAppidAndRegion(appid, region)
            .setDebuggable(true)
            .builder();
    /**
     * An empty string means no avatar is uploaded yet. onPictureSelected clears it, and a
     * successful upload of the picked picture sets it to the http URL.
     */
    String avatarUrl = "";

    @Override
    public void things(View view) {
        // Selecting one gender view clears the other, so after any tap at most one is selected.
        switch (view.getId()) {
            case R.id.v_sex1:
                v_sex1.setSelected(true);
                v_sex2.setSelected(false);
                break;
            case R.id.v_sex2:
                v_sex1.setSelected(false);
                v_sex2.setSelected(true);
                break;
            // The checks run in a fixed order (avatar, name, phone, code, password, gender); the
            // first one that fails shows its toast and returns, so no request is sent.
            case R.id.r_go:
                if (avatarUrl.equals("")) {
                    showToast("请选择头像");
                    return;
                }
                if ("".equals(r_name_edit.getText().toString())) {
                    showToast("请输入用户名");
                    return;
                }
                // The phone must be non-empty and must also pass BaseAct's isPhoneNumber.
                if ("".equals(r_phone.getText().toString()) || !isPhoneNumber(r_phone.getText().toString())) {
                    showToast("请输入正确的手机号");
                    return;
                }
                if ("".equals(r_yzm.getText().toString())) {
                    showToast("请输入验证码");
                    return;
                }
                if ("".equals(r_pwd.getText().toString())) {
                    showToast("请输入密码");
                    return;
                }
                if (!v_sex1.isSelected() && !v_sex2.isSelected()) {
                    showToast("请选择性别");
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    // Validation above guarantees one view is selected, so the else branch means
                    // v_sex2 and sends 0.
                    if (v_sex1.isSelected()) {
                        object.put("gender", 1);
                    } else {
                        object.put("gender", 0);
                    }
                    object.put("avatar", avatarUrl);
                    object.put("cellphone_no", r_phone.getText());
                    object.put("username", r_name_edit.getText());
                    object.put("verification_code", r_yzm.getText().toString());

                    // Every second character of the SHA hash is sent as the password
                    String pwd = r_pwd.getText().toString();
                    pwd = Tools.shaEncrypt(pwd);
                    StringBuffer buffer = new StringBuffer();
                    // Keeps the characters at even indices, so an n-character hash becomes
                    // ceil(n/2) characters; for example, a 40-character hash gives indices 0, 2,
                    // …, 38, which is 20 characters.
                    for (int i = 0; i < pwd.length(); i += 2) {
                        buffer.append(pwd.charAt(i));
                    }
                    object.put("password", buffer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is the JSON text, and the authentication header comes from getAuth.
                OkHttpUtils.postString().url("https://app.example/api/users/register/").content(object.toString())
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .addHeader("authentication", getAuth()).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        showToast("注册失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any call that reaches onResponse is reported as a success: the body is
                        // logged and the screen closes.
                        showToast("注册成功!");
                        MyLog.loge(response);
                        finish();
                    }
                });
        }
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setTitle("注册");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mVerCodeCount = new VerCodeCount(r_txt3);
        r_txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same phone rule as the submit check, applied before asking the server for a
                // code.
                if (r_phone.getText().toString().equals("") || !BaseAct.isPhoneNumber(r_phone.getText().toString())) {
                    showToast("请输入正确的手机号!");
                    return;
                }
                // Asks the server to send a code of type USER_REGISTER to the typed number;
                // noCache makes every tap reach the server.
                HttpParams params = new HttpParams("https://app.example/api/verification/");
                params.addParameter("cellphone_no", r_phone.getText().toString());
                params.addParameter("type", "USER_REGISTER");
                params.setRequestHint("正在请求数据 ...");
                params.noCache();
                params.setHeader(getHeader());
                request(params, new HttpUtils.OnHttpListener<String>() {
                    @Override
                    public void onStarted(HttpParams httpParams) {
                        super.onStarted(httpParams);
                    }

                    @Override
                    public void onComplete(HttpParams httpParams, Header header, String response, boolean responseSuccess) {
                        if (responseSuccess) {
                            showToast("获取验证码成功");
                            // mVerCodeCount is started with 60 only when the request succeeds; on
                            // failure r_txt3 is left as it was.
                            mVerCodeCount.start(60L);
                        } else {
                            showToast("获取验证码失败");
                        }
                    }
                });
            }
        });
        r_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示对话框显示项
                final MenuDialog dialog = new MenuDialog(RegistAct.this, "拍照", "从本地选择");
                dialog.setTitle("设置头像");
                dialog.show();
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the camera and 1 is the gallery, matching the dialog's
                        // item order; both pass the tag "avatar", which onPictureSelected uses to
                        // route the result.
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
        // Credentials come from secretId, secretKey and keyDuration; the service built here is
        // what uploadPic depends on.
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);
        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);
    }

    @Override
    public void onPictureSelected(String path, String tag) {
        super.onPictureSelected(path, tag);
        // Only the "avatar" tag is handled; any other tag is ignored after the superclass call.
        switch (tag) {
            case "avatar":
                // Cleared until this picture's upload succeeds, so a device path is never sent
                // and the submit check asks for an avatar while the upload runs or after it fails.
                avatarUrl = "";
                // Shows the local picture at once, before its upload has finished.
                Tools.loadImage(this, path, r_head);
                uploadPic(path);
                break;
        }
    }

    public void uploadPic(String path) {

        // The picture is shrunk with bounds of 600 and 1080, and the smaller file is the one that
        // gets uploaded.
        String smallPath = new Tools().getSmallPath(path, 600, 1080);

        // The object key is the value of getTime() followed by the shrunk file's name, and the
        // upload goes to the bucket field.
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket,
                getTime() + new File(smallPath).getName(), smallPath);
        // Signs the request with a duration of 600 and no extra signed headers or parameters.
        putObjectRequest.setSign(600L, null, null);
        // Runs asynchronously, so things can be called before either callback fires; avatarUrl
        // stays empty until onSuccess.
        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                MyLog.loge("-----------上传成功----success =" + result.accessUrl);
                // 上传成功，请求对应的对象的访问链接 string 类型
                avatarUrl = "http://" + result.accessUrl;
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                MyLog.loge("-----------上传失败----");
                // Logs whichever exception is non-null; avatarUrl stays empty, so submission stays
                // blocked until another picture uploads.
                Log.w("TEST", clientException != null ? clientException.toString() : serviceException.toString());
            }
        });

    }
}
