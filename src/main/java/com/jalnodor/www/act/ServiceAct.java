/*
 * Customer-service screen: one tap dials a fixed number, and a form posts feedback text with a
 * contact number as JSON. All the work happens in things on clicks, while onViewCreated only sets
 * up the title bar and slide-back.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

@ContentView(R.layout.act_service)
public class ServiceAct extends BaseAct {


    @ViewID(R.id.et_content)
    EditText etContent;
    @ViewID(R.id.et_phone)
    EditText etPhone;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.rl_phone:
                // Dials a fixed number through BaseAct's call.
                call("000-00000000");
                break;
            case R.id.wx_go:
                String content = etContent.getText().toString();
                String phone = etPhone.getText().toString();
                // Content and contact are checked in order, with a toast and return on the first
                // failure; the contact must finally pass isPhoneNumber.
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入反馈意见");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号或者座机号");
                    return;
                }
                if (!isPhoneNumber(phone)) {
                    showToast("请输入正确手机号或者座机号");
                    return;
                }
                // The loading dialog is shown before the request, and both callbacks hide it;
                // without those calls it would stay on screen.
                showNetLoadingDialog();
                JSONObject object = new JSONObject();
                try {

                    object.put("contact", phone);
                    object.put("content", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same JSON post pattern as the other screens, with the authentication header from
                // getAuth.
                OkHttpUtils.postString().url("https://app.example/api/feedback/")
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .addHeader("authentication", getAuth())
                        .content(object.toString())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A network error only hides the dialog and prints the stack
                                // trace; no toast is shown.
                                hideNetLoadingDialog();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                hideNetLoadingDialog();
                                MyLog.loge(response);
                                // Any non-empty body counts as submitted, and an empty body ("")
                                // shows the failure toast.
                                if (!TextUtils.isEmpty(response)) {
                                    showToast("提交成功");
                                } else {
                                    showToast("提交失败");
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setTitle("客户服务");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
    }
}
