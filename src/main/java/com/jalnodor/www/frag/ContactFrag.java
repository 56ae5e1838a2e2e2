/*
 * Builds a contact screen that lists fixed question rows and sends user feedback. onViewCreated
 * fills q_view with five question rows that each open QuestionAct, then wires two click targets to
 * one shared listener. The phone row passes a fixed number to call(). The submit button checks
 * both EditTexts, posts them as JSON with the auth header, and shows a dialog that both network
 * callbacks dismiss before they report the outcome.
 */
package com.jalnodor.www.frag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.act.QuestionAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

@ContentView(R.layout.farg_contact)
public class ContactFrag extends BaseFrag {

    @ViewID(R.id.q_view)
    LinearLayout q_view;
    @ViewID(R.id.feed1)
    EditText feed1;
    @ViewID(R.id.feed_phone)
    EditText feed_phone;
    @ViewID(R.id.feed_go)
    TextView feed_go;
    @ViewID(R.id.phone_view)
    RelativeLayout phone_view;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        initView();
        feed_go.setOnClickListener(clickListener);
        phone_view.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both views and branches on the clicked view's id, so a new clickable
     * view needs its own case here and its own setOnClickListener call.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.phone_view:
                    call("000-12345678");
                    break;
                case R.id.feed_go:

                    // Only an exactly empty string is rejected, so text made of spaces passes;
                    // each failed check shows a toast and breaks out before any request is built.
                    if (feed1.getText().toString().equals("")) {
                        showToast("请输入反馈内容");
                        break;
                    }
                    if (feed_phone.getText().toString().equals("")) {
                        showToast("请输入联系方式");
                        break;
                    }
                    // The body carries the keys "contact" and "content"; a failing put is only
                    // logged, so the post still goes out with whatever was added.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("contact", feed_phone.getText().toString());
                        object.put("content", feed1.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is shown before the request is queued, and every callback path
                    // dismisses it.
                    showDialog();

                    OkHttpUtils.postString().url("https://app.example/api/feedback/")
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .addHeader("authentication", getAuth())
                            .content(object.toString())
                            .build()
                            .execute(new StringCallback() {
                                // On a network failure the dialog closes and the trace is printed,
                                // but the user sees no toast and both fields keep their text.
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissDialog();
                                    e.printStackTrace();
                                }
                                @Override
                                public void onResponse(String response, int id) {
                                    dismissDialog();
                                    MyLog.loge(response);
                                    // Success is judged only by a non-empty body; the body is not
                                    // parsed, so any returned text, even an error payload, clears
                                    // both fields.
                                    if(!TextUtils.isEmpty(response)){
                                        showToast("提交成功");
                                        feed_phone.setText("");
                                        feed1.setText("");
                                    }else{
                                        showToast("提交失败");
                                    }
                                }
                            });
                    // This is reached right after the request is queued; the result arrives later
                    // in the callbacks.
                    break;
            }
        }
    };

    public void initView() {
        // The questions are fixed in code, and each row's text later becomes the "title" extra.
        ArrayList<String> list = new ArrayList<>();
        list.add("问：你们的年华猪是怎样进行饲养的?");
        list.add("问：怎么保证年华猪的产品品质？");
        list.add("问：一头年华猪重量大概是多少？");
        list.add("问：预定过程中，如果年华猪出现意外死亡的情况怎么办？");
        list.add("问：年华猪订购后怎么配送呢？");

        for (int i = 0; i < list.size(); i++) {

            // With a null parent, the layout_* attributes of the item root are ignored and q_view
            // applies its default layout params.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_questionview, null);
            RelativeLayout q_rl = (RelativeLayout) view.findViewById(R.id.q_rl);
            TextView q_txt = (TextView) view.findViewById(R.id.q_txt);
            q_txt.setText(list.get(i));
            q_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read back from q_txt, so the extra always matches what the row
                    // shows, for example the third question for the third row.
                    startActivity(new Intent(mContext, QuestionAct.class).putExtra("title", q_txt.getText().toString()));
                }
            });
            q_view.addView(view);
        }
    }
}
