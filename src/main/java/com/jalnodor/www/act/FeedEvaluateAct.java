/*
 * Builds a feed evaluation form from the index items the server returns and posts one rating per
 * item for a pig. onViewCreated takes the pig id from the "id" extra and calls getIndex. getIndex
 * adds one inflated row per active item to f_list and records it in linearLayouts. The send button
 * checks that every row's text box is filled and then calls sendData. sendData reads the star
 * mark, text and tagged item id back from each row, posts them as a JSON array, and on success
 * returns the server's "score" to the caller before closing.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FeedIndexBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.StarBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * @className: FeedEvaluateAct
 * @description: 饲料评价
 */
@ContentView(R.layout.act_feedevaluate)
public class FeedEvaluateAct extends BaseAct {
    @ViewID(R.id.f_list)
    LinearLayout f_list;

    /**
     * Holds the inflated rows in display order; sendData and the send check look up feed_bt and
     * star_bt inside each one, so only item_feedindex views may be added.
     */
    List<View> linearLayouts = new ArrayList<>();
    /**
     * Parsed as an integer for each row in sendData, so it must be numeric by then.
     */
    String pigId = "";

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.send_go:
                // The list is empty when the index request failed or returned no item with status
                // 1.
                if (linearLayouts.size() > 0) {
                    boolean isOk = true;
                    for (View v : linearLayouts) {
                        EditText ed = v.findViewById(R.id.feed_bt);
                        // Validation stops at the first empty box and names it through its hint,
                        // e.g. a hint of "<index name>说明".
                        if (ed.getText().toString().equals("")) {
                            isOk = false;
                            showToast("请输入" + ed.getHint().toString());
                            break;
                        }
                    }
                    if (isOk) {
                        sendData();
                    }
                } else {
                    showToast("暂无评价项目");
                }

                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        pigId = getIntent().getStringExtra("id");
        getIndex();
    }

    public void getIndex() {
        HttpParams params = new HttpParams("https://service.example/mobile/feed_review_index/");
        // Page 1 with size 1000 fetches the whole index in one response.
        params.addParameter("page", 1);
        params.addParameter("size", "1000");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<FeedIndexBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, FeedIndexBean indexBean, boolean success) {
                if (success) {
                    if (indexBean.getResults().size() > 0) {
                        for (int i = 0; i < indexBean.getResults().size(); i++) {
                            FeedIndexBean.ResultsEntity entity = indexBean.getResults().get(i);
                            // Only items with status 1 get a row. Numbering uses the position in
                            // the full list, so if only the first and third items are active they
                            // show as "1." and "3.".
                            if (entity.getStatus() == 1) {
                                View v = LayoutInflater.from(mContext).inflate(R.layout.item_feedindex, null);
                                TextView title = v.findViewById(R.id.title_bt);
                                StarBar starBar = v.findViewById(R.id.star_bt);
                                EditText ed = v.findViewById(R.id.feed_bt);
                                title.setText((i + 1) + "." + entity.getIndex_name() + "(" + entity.getImportance_score() + "分)");
                                ed.setHint(entity.getIndex_name() + "说明");
                                // The index item id is kept as the text box tag and parsed back
                                // into "feed_review_index" in sendData.
                                ed.setTag(entity.getId() + "");
                                starBar.setIntegerMark(true);
                                linearLayouts.add(v);
                                f_list.addView(v);
                            }
                        }
                    } else {
                        showToast("暂无评价项目");
                    }
                } else {
                    showToast("暂无评价项目");
                }
            }
        });
    }

    public void sendData() {
        JSONArray jsonArray = new JSONArray();
        // One try covers the whole loop, so an exception ends it; rows put into the array before
        // that point are still sent.
        try {
            for (View v : linearLayouts) {
                EditText ed = v.findViewById(R.id.feed_bt);
                StarBar starBar = v.findViewById(R.id.star_bt);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("score", ((int) starBar.getStarMark()));
                jsonObject.put("reivew", ed.getText().toString());
                jsonObject.put("pig", Integer.parseInt(pigId));
                jsonObject.put("feed_review_index", Integer.parseInt(ed.getTag().toString()));
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.loge(jsonArray.toString());
        // The array is sent as a JSON body with the authentication header from getAuth().
        OkHttpUtils.postString().url("https://service.example/mobile/feed_review_record_list_create/")
                .content(jsonArray.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("authentication", getAuth())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideNetLoadingDialog();
                e.printStackTrace();
                showToast("提交失败");
            }

            @Override
            public void onResponse(String response, int id) {
                hideNetLoadingDialog();
                MyLog.loge(response);
                try {
                    showToast("提交成功！");
                    // The reply must be a JSON object with an integer "score". If parsing fails,
                    // the success toast has already shown but the screen stays open and no result
                    // is set.
                    JSONObject jsonObject = new JSONObject(response);
                    int score =jsonObject.getInt("score");
                    Intent intent = new Intent();
                    intent.putExtra("score",score);
                    // Result code 0 carries the score under "score" back to the starting screen.
                    setResult(0, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
