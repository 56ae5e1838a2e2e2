/*
 * Lets the user replace the phone number on the locally stored account. onViewCreated loads the
 * stored "userinfo" rows and wires the r_txt3 button. That button checks the number typed in
 * b_phone, requests a verification code of type USER_CHANGE_CELLPHONE and starts a 60-second
 * countdown when the request succeeds. Tapping b_go sends the number and the code in a PUT for the
 * first stored user. The response then writes the new number into that local row and closes the
 * screen. things depends on mUserInfo, so onViewCreated must run before any click.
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
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.VerCodeCount;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

@ContentView(R.layout.act_bindphone)
public class BindPhoneAct extends BaseAct {

    @ViewID(R.id.r_txt3)
    FTextView r_txt3;
    @ViewID(R.id.editText)
    EditText editText;
    @ViewID(R.id.b_phone)
    EditText b_phone;

    /**
     * Countdown helper bound to the r_txt3 button. It is created in onViewCreated and started only
     * after a code request succeeds.
     */
    private VerCodeCount mVerCodeCount;
    /**
     * Rows of the "userinfo" table as read in onViewCreated. Element 0 is the current user: its id
     * builds the PUT URL and it is the record that gets updated.
     */
    List<UserInfoBean> mUserInfo;
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.b_go:
                // Only the code field is checked before saving. The phone number is validated only
                // when a code is requested.
                if(editText.getText().toString().equals("")){
                    showToast("请输入验证码");
                }else{
                    //保存修改手机号
                    JSONObject object = null;
                    // Builds the JSON body from the current text of both fields, cellphone_no and
                    // verification_code.
                    try {
                        object = new JSONObject();
                        object.put("cellphone_no", b_phone.getText().toString());
                        object.put("verification_code", editText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both callbacks below hide this dialog, so it closes on success and on error.
                    showNetLoadingDialog();
                    // PUT to the user's cellphone_no path, with a JSON body and the
                    // "authentication" header taken from getAuth().
                    OkHttpUtils.put().url("https://app.example/api/users/"+mUserInfo.get(0).getId()+"/cellphone_no/")
                            .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                            .addHeader("authentication", getAuth())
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
                            // The number is read from b_phone again here, at response time. If the
                            // field was edited during the request, the stored value can differ
                            // from the one sent.
                            UserInfoBean bean = mUserInfo.get(0);
                            bean.setCellphone_no(b_phone.getText().toString());
                            // Writing the updated bean back to the "userinfo" table is what later
                            // screens read as the current phone number.
                            SQLStored.get(new SQLConfig("userinfo")).update(bean);
                            showToast("保存成功！");
                            finish();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mVerCodeCount=new VerCodeCount(r_txt3);
        mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        r_txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty field as well as any text that isPhoneNumber refuses.
                if (b_phone.getText().toString().equals("") || !isPhoneNumber(b_phone.getText().toString())) {
                    showToast("请输入正确的手机号!");
                } else {
                    //验证码
                    HttpParams mParams = new HttpParams("https://app.example/api/verification/");
                    mParams.addParameter("cellphone_no", b_phone.getText().toString());
                    mParams.addParameter("type", "USER_CHANGE_CELLPHONE");
                    mParams.setRequestHint("正在请求数据 ...");
                    // With no cache, each tap sends a new code request.
                    mParams.noCache();
                    mParams.setHeader(getHeader());
                    request(mParams, new HttpUtils.OnHttpListener<String>() {
                        @Override
                        public void onStarted(HttpParams params) {
                            super.onStarted(params);
                        }

                        @Override
                        public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {
                            if (isSuccess) {
                                showToast("获取验证码成功");
                                // Starts the countdown at 60 on r_txt3 only when the server
                                // reports success.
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
}
