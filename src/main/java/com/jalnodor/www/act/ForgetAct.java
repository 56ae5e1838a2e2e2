/*
 * Resets a user's password by SMS verification. Tapping r_txt3 checks the phone number and asks
 * the server to send a code of type USER_CHANGE_PASSWORD; only on success does VerCodeCount start
 * a 60-second countdown on that same view. The f_go button needs phone, code and new password, and
 * posts them as JSON with ltype 1 to API.forgetPassword. Any reply that reaches onResponse closes
 * the screen. verifiCode posts the phone and code to the verification address and only logs the
 * reply.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.widget.FTextView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.API;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.VerCodeCount;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

/***
 * @className: ForgetAct
 * @description: 忘记密码
 */
@ContentView(R.layout.act_forget)
public class ForgetAct extends BaseAct {
    @ViewID(R.id.r_txt3)
    FTextView r_txt3;

    @ViewID(R.id.f_phone)
    EditText f_phone;
    @ViewID(R.id.f_yzm)
    EditText f_yzm;
    @ViewID(R.id.f_pwd)
    EditText f_pwd;
    List<UserInfoBean> mUserInfo;
    private VerCodeCount mVerCodeCount;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.f_go:

                // All three fields only need to be non-empty here; the phone format is checked
                // only when a code is requested.
                if (f_phone.getText().toString().equals("") || f_yzm.getText().toString().equals("") || f_pwd.getText().toString().equals("")) {
                    showToast("请填写必要参数");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ltype", 1);
                        jsonObject.put("cellphone_no", f_phone.getText().toString());
                        jsonObject.put("password", f_pwd.getText().toString());
                        jsonObject.put("verification_code", f_yzm.getText().toString());
                        // The JSON body goes out with the authentication header from getAuth() and
                        // a UTF-8 JSON media type.
                        OkHttpUtils.postString().url(API.forgetPassword).content(jsonObject.toString()).addHeader("authentication", getAuth()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                showToast("修改失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                showToast("修改成功");
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // The countdown is bound to the same view that requests the code, so r_txt3 shows the
        // remaining time.
        mVerCodeCount = new VerCodeCount(r_txt3);

        r_txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number or one rejected by isPhoneNumber stops the request before any
                // network call.
                if (f_phone.getText().toString().equals("") || !isPhoneNumber(f_phone.getText().toString())) {
                    showToast("请输入正确的手机号!");
                } else {
                    HttpParams params = new HttpParams("https://service.example/api/verification/");
                    params.addParameter("cellphone_no", f_phone.getText().toString());
                    // The type value tells the verification service which purpose the code is sent
                    // for.
                    params.addParameter("type", "USER_CHANGE_PASSWORD");
                    params.setRequestHint("正在请求数据 ...");
                    params.noCache();
                    params.setHeader(getHeader());
                    request(params, new HttpUtils.OnHttpListener<String>() {

                        @Override
                        public void onStarted(HttpParams params) {
                            super.onStarted(params);
                        }

                        @Override
                        public void onComplete(HttpParams params, Header header, String result, boolean success) {
                            if (success) {
                                showToast("获取验证码成功");
                                // The 60-second countdown starts only after the server accepts the
                                // request, so a failed request leaves the button usable at once.
                                mVerCodeCount.start(60);
                            } else {
                                showToast("获取验证码失败");
                            }
                        }
                    });
                }
            }
        });
    }

    public void verifiCode() {
        String ver = "";
        try {
            // If building the JSON throws, ver keeps its initial value and the request is still
            // sent with it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cellphone_no", f_phone.getText().toString());
            jsonObject.put("verification_code", f_yzm.getText().toString());
            ver = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().url("https://service.example/api/verification/").content(ver).addHeader("authentication", getAuth()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("验证码错误");
            }

            @Override
            public void onResponse(String response, int id) {
                MyLog.loge(response);
            }
        });
    }

}
