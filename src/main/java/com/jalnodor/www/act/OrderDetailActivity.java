/*
 * Shows one order passed in the launching Intent under "data": its time, farmer, agent, amounts
 * and one row per pig, and lets the user open related screens or pay. onViewCreated fills the
 * views from that order and fetches the farmer's address, while things() handles clicks. The pay
 * button posts to the order's payments endpoint, then hands the returned parameters to PayUtil for
 * WeChat Pay with code 101. The activity stays on EventBus while alive, and a BaseEvent of type
 * 101 makes it broadcast "paysuc" and close.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.google.gson.Gson;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.BaseEvent;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.OrderInfoBean;
import com.jalnodor.www.bean.OrderPayBean;
import com.jalnodor.www.bean.WxPayParams;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.GsonTool;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.PayUtil;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.json.JSONObject;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseAct {

    /**
     * 时间
     */
    @ViewID(R.id.tv_time)
    TextView tvTime;
    /**
     * 村名
     */
    @ViewID(R.id.tv_name)
    TextView tvName;
    /**
     * 地点
     */
    @ViewID(R.id.tv_adress)
    TextView tvAdress;
    /**
     * 合伙人
     */
    @ViewID(R.id.partner)
    TextView tvPartner;
    /**
     * 总额
     */
    @ViewID(R.id.tv_money)
    TextView tvMoney;
    /**
     * 合计
     */
    @ViewID(R.id.tttx)
    TextView tvMoneys;
    /**
     * 数据
     */
    @ViewID(R.id.lv)
    MyListView myListView;
    /**
     * 去预定
     */
    @ViewID(R.id.rl_buy)
    RelativeLayout rlbuy;
    /**
     * Per-pig share of the first payment in yuan, shown in every list row; stays 0 when the order
     * has no payments.
     */
    double avgPrice;
    /**
     * Order read from the Intent in onViewCreated; every click branch and adapter row reads it, so
     * it must be set before any of them run.
     */
    OrderInfoBean resultsBean;
    FarmerBean farmerBean;
    /**
     * Sent as-is in the payment request; nothing in this class reassigns it.
     */
    private int pay_method = 0;


    /**
     * Click dispatcher; the villager, address and partner branches all take their id from the
     * order's first item, so an order with no items would fail here.
     */
    @Override
    public void things(View view) {

        switch (view.getId()) {

            case R.id.to_reserve:
                int orderId = resultsBean.getId();
                showNetLoadingDialog();
                JSONObject object = new JSONObject();
                try {
                    object.put("pay_method", pay_method);
                    // If the order has no payments, get(0) throws inside this try, the exception
                    // is only printed, and the request goes out without a fee.
                    object.put("fee", resultsBean.getPayments().get(0).getFee());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OkHttpUtils.postString()
                        .url("https://pigfarm.example/api//orders/" + orderId + "/payments/")
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .addHeader("authentication", getAuth())
                        .content(object.toString())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                hideNetLoadingDialog();
                                e.printStackTrace();
                                showToast("获取支付参数失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                hideNetLoadingDialog();
                                MyLog.loge(response);
                                // The same response body is parsed twice: first as OrderPayBean
                                // only to check it parses, then as WxPayParams for the actual
                                // payment call.
                                OrderPayBean orderPayBean = GsonTool.parseOneFromJson(response, OrderPayBean.class);
                                if (orderPayBean == null) {
                                    showToast("解析订单出错");
                                    return;
                                }
                                WxPayParams wxPayParams = GsonTool.parseOneFromJson(response, WxPayParams.class);
                                if (wxPayParams == null) {
                                    showToast("获取支付参数出错");
                                    return;
                                } else {
                                    PayUtil payUtil = new PayUtil();
                                    // The parameters are turned back into JSON for PayUtil; 101 is
                                    // the same code onMessageEvent waits for, which is what ties a
                                    // finished payment back to this screen.
                                    payUtil.doWXPay(mContext, new Gson().toJson(wxPayParams), 101);
                                }
                            }
                        });
                break;
            case R.id.villager:
                startActivity(new Intent(mContext, NVillagerAct.class)
                        .putExtra("farmerid", resultsBean.getItems().get(0).getFarmer().getId()));
                break;
            case R.id.rl_adress:
                startActivity(new Intent(mContext, MapActivity.class)
                        .putExtra("vid", resultsBean.getItems().get(0).getVillage().getId()));
                break;
            case R.id.rl_parnter:
                startActivity(new Intent(mContext, NVillagerPage2Act.class)
                        .putExtra("agentid", resultsBean.getItems().get(0).getAgent().getId()));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("订单详情");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // Guarded so a repeated onViewCreated does not register twice; onDestroy removes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        resultsBean = (OrderInfoBean) getIntent().getSerializableExtra("data");
        if (resultsBean.getPayments().size() > 0) {
            // Example: fee 30000 with 3 items gives 30000 / 3 / 100.00 = 100.0 per pig.
            avgPrice = resultsBean.getPayments().get(0).getFee() / resultsBean.getItems().size() / 100.00;
        }
        PigAdpater adpater = new PigAdpater(resultsBean.getItems());
        myListView.setAdapter(adpater);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderDetailActivity.this, MyPigAct.class);
                intent.putExtra("pigid", resultsBean.getItems().get(position).getId());
                intent.putExtra("orderid", resultsBean.getId());
                startActivity(intent);
            }
        });
        // Eight hours are added to the created time before it is formatted.
        tvTime.setText("下单时间：" + new DateTime(resultsBean.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
        tvName.setText(resultsBean.getItems().get(0).getFarmer().getName());
        tvPartner.setText(resultsBean.getItems().get(0).getAgent().getUsername());
        // Both amounts are stored in hundredths, so 12800 shows as ¥128.0; without payments the
        // two views keep their layout text.
        if (resultsBean.getPayments().size() > 0) {
            tvMoney.setText("¥" + resultsBean.getTotal() / 100.00);
            tvMoneys.setText("金额:¥" + resultsBean.getPayments().get(0).getFee() / 100.00);
        }
        // The pay area is shown only for status 0 or 1.
        if (resultsBean.getStatus() == 0 || resultsBean.getStatus() == 1) {
            rlbuy.setVisibility(View.VISIBLE);
        }
        HttpParams params = new HttpParams("https://pigfarm.example/api//farmers/" + resultsBean.getItems().get(0).getFarmer().getId() + "/");
        params.setHeader(getHeader());
        params.noCache();
        // onComplete parses the body whatever the success flag says; a parse error is only
        // printed, and the address is set only when a FarmerBean comes back.
        request(params, new HttpUtils.OnHttpListener<String>() {

            @Override
            public void onComplete(HttpParams httpParams, Header header, String body,
                                   boolean success) {
                try {
                    farmerBean = JsonUtils.jsonToObject(body, FarmerBean.class);
                    if (farmerBean != null)
                        tvAdress.setText(farmerBean.full_address);
                } catch (JsonException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Maps 0, 1 and 2 to the unpaid, cancelled and paid labels; any other code gives an empty
     * string.
     */
    public String payStatus(int code) {
        String statusText = "";
        switch (code) {
            case 0:
                statusText = "未支付";
                break;
            case 1:
                statusText = "已取消";
                break;
            case 2:
                statusText = "已支付";
                break;

        }
        return statusText;
    }

    /**
     * Builds one row per order item, using the enclosing order's status and payments for every
     * row.
     */
    class PigAdpater extends BaseAdapter {

        List<ReserveListBean.ResultsEntity> pigdata = new ArrayList<>();

        public PigAdpater(List<ReserveListBean.ResultsEntity> pigdata) {
            // Keeps the passed list itself, so getCount and getView see the order's item list
            // directly.
            this.pigdata = pigdata;
        }

        @Override
        public int getCount() {
            return pigdata.size();
        }

        @Override
        public Object getItem(int position) {
            return pigdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; the passed convertView is not reused.
            convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.item_pig, null);
            ImageView pic = (ImageView) convertView.findViewById(R.id.m_pic);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ReserveListBean.ResultsEntity pig = pigdata.get(position);
            StringBuilder builder = new StringBuilder();
            builder.append("妞妞编号：" + pig.getUuid() + "<br></br>");
            // From status 3 on, the row shows days raised; below that it shows the payStatus
            // label, which is empty for codes other than 0–2.
            if (resultsBean.getStatus() >= 3) {
                builder.append("已饲养：" + pig.getAge() + "天<br></br>");
            } else {
                builder.append(payStatus(resultsBean.getStatus()) + "<br></br>");
            }
            // When the first payment differs from item_fee the row is labelled as a deposit,
            // otherwise as full payment; both show the same avgPrice.
            if (resultsBean.getPayments().size() > 0 && resultsBean.getPayments().get(0).getFee() != resultsBean.getItem_fee()) {
                builder.append("订金：<font color=\"#D33939\">¥" + avgPrice + "</font>");
            } else {
                builder.append("全款：<font color=\"#D33939\">¥" + avgPrice + "</font>");
            }

            // The row text is HTML so the <br> breaks and coloured amount render.
            tvContent.setText(Html.fromHtml(builder.toString()));
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread; only event type 101, the code given to doWXPay, reacts here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event == null) {
            return;
        }
        if (101 == event.getEventType()) {
            Intent intent = new Intent();
            intent.setAction("paysuc");
            // Other screens listening for "paysuc" learn that payment finished before this screen
            // closes.
            sendBroadcast(intent);
            finish();
        }
    }
}
