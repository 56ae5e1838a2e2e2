/*
 * Loads one agricultural-resource order by the id passed in the intent, fills the detail labels,
 * and lets the user change the order's status. onViewCreated reads the id and calls getData, whose
 * reply is stored in materialsOrderDetailBean. A tap on mo_txt8 opens a menu, and the chosen entry
 * goes to updateOrder, which sends a PATCH built from that stored order. The order must be loaded
 * before updateOrder runs. Both a failed load and a successful update close the screen.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.window.interaction.MenuDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.MaterialsOrderBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据
 * 农资订单详情
 */
@ContentView(R.layout.act_materialsorderdetail)
public class MaterialsOrderDetailAct extends BaseAct {

    @ViewID(R.id.m_pic)
    ImageView m_pic;
    @ViewID(R.id.m_title)
    TextView m_title;
    @ViewID(R.id.m_price)
    TextView m_price;
    @ViewID(R.id.m_num)
    TextView m_num;
    @ViewID(R.id.mo_txt1)
    TextView mo_txt1;
    @ViewID(R.id.mo_txt2)
    TextView mo_txt2;
    @ViewID(R.id.mo_txt3)
    TextView mo_txt3;
    @ViewID(R.id.mo_txt4)
    TextView mo_txt4;
    @ViewID(R.id.mo_txt5)
    TextView mo_txt5;
    @ViewID(R.id.mo_txt6)
    TextView mo_txt6;
    @ViewID(R.id.mo_txt7)
    TextView mo_txt7;
    @ViewID(R.id.mo_txt8)
    TextView mo_txt8;

    /**
     * Order id as a string, taken from the id extra and used in both the GET URL and the PATCH
     * URL.
     */
    String id = "";
    /**
     * Order from the last successful load. things checks it for null so that no update is built
     * before it arrives.
     */
    MaterialsOrderBean.ResultsEntity materialsOrderDetailBean;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("订单详情");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

        // Set by MaterialsOrderAct.onItemClick to the tapped order's id.
        id = getIntent().getStringExtra("id");
        getData();
    }

    public void getData() {
        HttpParams params = new HttpParams("https://app.example/mobile/agriculture_resource_order/" + id + "/");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<MaterialsOrderBean.ResultsEntity>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, MaterialsOrderBean.ResultsEntity bean, boolean isDatas) {
                // Without data, the screen shows a toast and closes, since there is nothing to
                // show or update.
                if (isDatas) {
                    // Any exception while filling the labels, such as a missing nested info
                    // object, is handled the same way as a failed load.
                    try {
                        materialsOrderDetailBean = bean;
                        Tools.loadImage(mContext, bean.getAgricultural_resource_info().getPicture(), m_pic);
                        m_title.setText(bean.getAgricultural_resource_info().getName());
                        // HTML lets the price part take its own color, followed by a slash and the
                        // unit. Html.fromHtml turns it into styled text.
                        String price = "<font color=\"#D64445\">￥" + bean.getAgricultural_resource_info().getPrice() + "</font>/" + Tools.getUnit(bean.getAgricultural_resource_info().getUnit());
                        m_price.setText(Html.fromHtml(price));
                        m_num.setText("共" + bean.getCount() + Tools.getUnit(bean.getAgricultural_resource_info().getUnit()) + " 总价：￥" + bean.getTotal_price());
                        mo_txt1.setText("数量：" + bean.getCount() + Tools.getUnit(bean.getAgricultural_resource_info().getUnit()));
                        mo_txt2.setText("总价：￥" + bean.getTotal_price());
                        mo_txt3.setText("管理员：暂无");
                        mo_txt4.setText("村民：" + bean.getFarmer_info().getName());
                        // Uses the same eight-hour shift and format as the list rows, so both
                        // screens show the same time.
                        String time = new DateTime(bean.getCreate_time()).plusHours(8).toString("yyyy-MM-dd HH:mm");
                        mo_txt5.setText("下单时间：" + time);
                        mo_txt6.setText("订单编号：" + bean.getId());
                        String stuts;
                        // Same mapping as the list: 0 and 1 have their own labels, and anything
                        // else gets the third.
                        if (bean.getStatus() == 0) {
                            stuts = "待发货";
                        } else if (bean.getStatus() == 1) {
                            stuts = "已发货";
                        } else {
                            stuts = "已取消";
                        }
                        mo_txt7.setText("状态：" + stuts);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取农资详情失败");
                        finish();
                    }
                } else {
                    showToast("获取农资详情失败");
                    finish();
                }
            }
        });
    }

    @Override
    public void things(View v) {
        // Only mo_txt8 is handled. Clicks on any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.mo_txt8:
                if (materialsOrderDetailBean == null) break;
                // Menu entries are listed in status-code order, so a tapped position 0, 1 or 2 is
                // sent as that same status.
                MenuDialog dialog = new MenuDialog(this, "待发货", "已发货", "已取消");
                dialog.setTitle("修改状态");
                dialog.show();
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                updateOrder(0);
                                break;
                            case 1:
                                updateOrder(1);
                                break;
                            case 2:
                                updateOrder(2);
                                break;
                        }
                    }
                });
                break;
        }
    }

    private void updateOrder(final int status) {
        // The body carries the resource id, farmer id and count from the loaded order, plus the
        // new status.
        JSONObject js = new JSONObject();
        try {
            js.put("agricultural_resource", materialsOrderDetailBean.getAgricultural_resource_info().getId());
            js.put("farmer", materialsOrderDetailBean.getFarmer_info().getId());
            js.put("count", materialsOrderDetailBean.getCount());
            js.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a PATCH of UTF-8 JSON to the same order URL, with the authentication header from
        // getAuth.
        OkHttpUtils
                .patch()
                .url("https://app.example/mobile/agriculture_resource_order/" + id + "/")
                .addHeader("authentication", getAuth())
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), js.toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideNetLoadingDialog();
                        e.printStackTrace();
                        showToast("更新失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any response delivered here is taken as success. It is logged, then the
                        // screen closes and the list reloads in its onResume.
                        hideNetLoadingDialog();
                        MyLog.loge(response);
                        showToast("修改成功");
                        finish();
                    }
                });
    }
}
