/*
 * Sign-in screen with two routes to one login endpoint: phone number plus password, or WeChat
 * authorization through the UMeng social SDK. things dispatches button clicks. The phone route
 * checks the fields and calls login(). The WeChat route asks UMShareAPI for the platform profile,
 * and umAuthListener posts that profile. Both routes send JSON with an authentication header from
 * getAuth(); on a response they parse the body into a UserInfoBean, replace the first stored row
 * of the userinfo table with it, call initXG, broadcast loginsuc and close the activity.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.LoginCommitBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.act_login)
public class LoginAct extends BaseAct {
    /**
     * Set in onViewCreated; used only for the WeChat profile request, so the wx_go click depends
     * on onViewCreated having run.
     */
    UMShareAPI mShareAPI;
    @ViewID(R.id.l_phone)
    EditText l_phone;
    @ViewID(R.id.l_pwd)
    EditText l_pwd;

    /**
     * Click handler for the screen's buttons. Login runs only when the phone check passes and the
     * password field is not empty; otherwise a toast names the first failing field and no request
     * is made. The forget and phone_go buttons just open ForgetAct and RegistAct.
     */
    @Override
    public void things(View v) {
        switch (v.getId()){
            case R.id.login_go:
                if(!isPhoneNumber(l_phone.getText().toString())){
                    showToast("请输入正确的手机号!");
                }else if(l_pwd.getText().toString().equals("")){
                    showToast("请输入密码");
                }else {
                    login();
                }
                break;
            case R.id.forget:
                startActivity(new Intent(mContext,ForgetAct.class));
                break;
            case R.id.phone_go:
                startActivity(new Intent(mContext,RegistAct.class));
                break;
            case R.id.wx_go:
                // The profile result arrives asynchronously in umAuthListener, not here.
                mShareAPI.getPlatformInfo(LoginAct.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mShareAPI = UMShareAPI.get(this);

    }

    /**
     * Receives the callbacks of the WeChat profile request. onStart shows the loading dialog;
     * onError, onCancel and the HTTP callbacks started from onComplete each hide it again.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            showToast("即将调起第三方授权");
            showNetLoadingDialog();
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            MyLog.loge(data.get("uid")+"---"+data.get("name")+"---"+data.get("iconurl")+"---"+data.get("gender"));
            JSONObject jsonObject=new JSONObject();
            try {
                // The uid is concatenated onto an empty string, so a missing uid is sent as the
                // text null rather than as a JSON null.
                jsonObject.put("open_id",""+data.get("uid"));
                jsonObject.put("username",data.get("name"));
                jsonObject.put("avatar",data.get("iconurl"));
                // gender becomes 1 only when the platform value equals the string 男; any other
                // value gives 0.
                if(data.get("gender").equals("男")) {
                    jsonObject.put("gender", 1);
                }else {
                    jsonObject.put("gender", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideNetLoadingDialog();
            }
            MyLog.loge(jsonObject.toString());
            // Posts the profile to login route 0 as a JSON string; the response handling matches
            // the phone route in login().
            OkHttpUtils
                    .postString()
                    .url("https://livestock.example/api/users/login/0/")
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .addHeader("authentication",getAuth())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            hideNetLoadingDialog();
                            showToast("登录失败");

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            hideNetLoadingDialog();
                            showToast("登录成功!");
                            MyLog.loge(response);

                            try {
                                UserInfoBean u= JsonUtils.jsonToObject(response,UserInfoBean.class);
                                //添加用户数据库信息
                                List<UserInfoBean> user= SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                                // Only the first stored row is removed before inserting, so with
                                // one stored row the table ends up holding just the new user; with
                                // an empty table the new user is simply inserted.
                                if(user.size()!=0){
                                    SQLStored.get(new SQLConfig("userinfo")).delete(user.get(0));
                                    SQLStored.get(new SQLConfig("userinfo")).insert(u);
                                }else {
                                    SQLStored.get(new SQLConfig("userinfo")).insert(u);
                                }
                                // Runs only after the user is stored, with the parsed user type as
                                // text and the user's id.
                                initXG(""+u.getUtype(),u.getId());

                                // The broadcast and finish() come last, so an exception in parsing
                                // or storing skips both and the screen stays open.
                                sendBroadcastMessage("loginsuc");
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败的回调
            t.printStackTrace();
            hideNetLoadingDialog();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
            hideNetLoadingDialog();
        }
    };

    /**
     * Phone-number login. The password is not sent as typed: it goes through Tools.shaEncrypt, and
     * then only the characters at even indexes (0, 2, 4, ...) are kept, so a hash beginning a1b2c3
     * contributes abc. The phone text and this derived string are wrapped in a LoginCommitBean,
     * serialized with Gson and posted to login route 1.
     */
    public void login(){
        //login/0/微信登录
        //login/1/手机号登录

        String s=l_pwd.getText().toString();

        s= Tools.shaEncrypt(s);

        StringBuffer buffer=new StringBuffer();

        // keep every second character of the hash
        for (int i=0;i<s.length();i+=2){
            buffer.append(s.charAt(i));
        }

        MyLog.loge("https://livestock.example/api/users/login/"+"-----登录账号----"+l_phone.getText().toString());


        // Shown before the request; both callbacks below hide it.
        showNetLoadingDialog();
        OkHttpUtils
                .postString()
                .url("https://livestock.example/api/users/login/"+"1"+"/")
                .content(new Gson().toJson(new LoginCommitBean(l_phone.getText().toString(),buffer.toString())))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("authentication",getAuth())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        hideNetLoadingDialog();
                        showToast("登录失败");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        showToast("登录成功!");
                        MyLog.loge(response);

                        try {
                            UserInfoBean u= JsonUtils.jsonToObject(response,UserInfoBean.class);
                            //添加用户数据库信息
                            List<UserInfoBean> user= SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                            // Same replacement as the WeChat path: drop the first stored user if
                            // there is one, then insert the new one.
                            if(user.size()!=0){
                                SQLStored.get(new SQLConfig("userinfo")).delete(user.get(0));
                                SQLStored.get(new SQLConfig("userinfo")).insert(u);
                            }else {
                                SQLStored.get(new SQLConfig("userinfo")).insert(u);
                            }
                            initXG(""+u.getUtype(),u.getId());

                            sendBroadcastMessage("loginsuc");
                            finish();
                        } catch (Exception e) {
                            // A failure here leaves the screen open after the success toast.
                            e.printStackTrace();
                        }

                    }
                });

    }
}
