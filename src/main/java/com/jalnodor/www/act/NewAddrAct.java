/*
 * Form for adding a delivery address for the stored user. The addr_go click checks the name, phone
 * and address fields in that order and stops at the first failing one with a toast. Otherwise it
 * posts the three values as JSON to the user's deliveries endpoint and closes the screen once the
 * server answers successfully.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.view.pickerview.wheel.OptionsPickerView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.act_newaddr)
public class NewAddrAct extends BaseAct {
    @ViewID(R.id.optionsview)
    OptionsPickerView optionsview;
    @ViewID(R.id.e_txt1)
    EditText e_txt1;
    @ViewID(R.id.e_txt2)
    EditText e_txt2;
    @ViewID(R.id.e_txt3)
    EditText e_txt3;

    @Override
    public void things(View v) {
        // Only addr_go is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.addr_go:
                if (!"".equals(e_txt1.getText().toString())) {
                    // The phone must be non-empty and pass BaseAct's isPhoneNumber check; either
                    // failure shows the same toast.
                    if (!"".equals(e_txt2.getText().toString()) && isPhoneNumber(e_txt2.getText().toString())) {
                        if (!"".equals(e_txt3.getText().toString())) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name", e_txt1.getText().toString());
                                jsonObject.put("cellphone_no", e_txt2.getText().toString());
                                jsonObject.put("address", e_txt3.getText().toString());
                                // New addresses are always sent as non-primary.
                                jsonObject.put("primary", false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyLog.loge(jsonObject.toString());
                            // The user id for the URL comes from the first row of the local
                            // "userinfo" table, so at least one stored user is required; an empty
                            // table makes get(0) throw.
                            List<UserInfoBean> userInfoBean = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                            // Posts the JSON body with an authentication header from getAuth. Only
                            // onResponse finishes the activity, so after an error the entered
                            // values stay on screen for another try.
                            OkHttpUtils.postString()
                                    .url("https://app.example/api/users/" + userInfoBean.get(0).getId() + "/deliveries/")
                                    .content(jsonObject.toString())
                                    .addHeader("authentication", getAuth())
                                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            e.printStackTrace();
                                            hideNetLoadingDialog();
                                            showToast("新增失败");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            hideNetLoadingDialog();
                                            showToast("新增成功!");
                                            finish();
                                        }
                                    });
                        } else {
                            showToast("请输入地址");
                        }
                    } else {
                        showToast("请输入正确的电话");
                    }
                } else {
                    showToast("请输入收货人姓名");
                }
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("新建配送地址");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

    }


}
