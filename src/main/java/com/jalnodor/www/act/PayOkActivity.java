/*
 * Shows the result of a payment for the order whose id arrives in the "id" extra, while the "res"
 * extra decides between the success and failure look. onViewCreated sets that look first, then
 * getData fetches the order and initView fills in the item count, creation time and amounts.
 * initView chooses its price label from the text already in textView, so the look must be set
 * before the data arrives. The to_order, to_finish and title back actions all close the page with
 * RESULT_CANCELED.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.OrderInfoBean;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

@ContentView(R.layout.activity_payok)
public class PayOkActivity extends BaseAct {
    @ViewID(R.id.o_num)
    TextView o_num;
    @ViewID(R.id.o_time)
    TextView o_time;
    @ViewID(R.id.o_price1)
    TextView o_price1;
    @ViewID(R.id.o_price)
    TextView o_price;
    @ViewID(R.id.o_price2)
    TextView o_price2;
    @ViewID(R.id.res_pic)
    ImageView respic;
    @ViewID(R.id.textView)
    TextView textView;
    OrderInfoBean bean;
    /**
     * Prints two decimals; a fee of 12345 hundredths becomes "123.45", and 5000 becomes "50.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    String id = "",res="";

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.to_order:
                // Opens NMyPigListAct before closing this page.
                startActivity(new Intent(mContext,NMyPigListAct.class));
                Intent intent = new Intent();
                intent.putExtra("finish", "wqe");
                // Every exit sets RESULT_CANCELED with the same "finish" extra, so the caller sees
                // one result however this page closes.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.to_finish:
                Intent intent1 = new Intent();
                intent1.putExtra("finish", "wqe");
                setResult(RESULT_CANCELED, intent1);
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        res = getIntent().getStringExtra("res");
        // Any res other than "ok" switches to the failure image and text; otherwise the layout's
        // own image and text stay.
        if (!res.equals("ok")){
            respic.setImageResource(R.drawable.order_fail);
            textView.setText("支付失败");
        }
        setTitle("支付完成");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("finish", "wqe");
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        getData();
    }

    public void getData() {
        HttpParams params = new HttpParams("https://app.example/api/orders/" + id + "/");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<OrderInfoBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, OrderInfoBean orderInfoBean, boolean success) {
                // If the fetch fails, a toast is shown and the page closes.
                if (success) {
                    bean = orderInfoBean;
                    initView(bean);
                } else {
                    showToast("获取订单详情失败");
                    finish();
                }
            }
        });
    }

    public void initView(OrderInfoBean bean) {
        // The label is chosen from textView's text, not from res; the amount is the first
        // payment's fee, for example 9900 shown as "99.00".
        if (textView.getText().toString().equals("支付成功")) {
            o_price.setText("实付：¥" + df.format((double) bean.getPayments().get(0).getFee() / 100));
        } else {
            o_price.setText("未支付：¥" + df.format((double) bean.getPayments().get(0).getFee() / 100));
        }
        try {
            // The creation time is parsed by Joda DateTime, moved forward 8 hours and formatted;
            // if parsing fails, o_time keeps its old text.
            o_time.setText("下单时间：" + new DateTime(bean.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        o_num.setText("数量：" + bean.getItems().size() + "头");
        // When status is 0, the last payment's fee is compared with item_fee. If they are equal,
        // it is labelled full payment and the second line is cleared. Otherwise it is labelled as
        // a deposit and the total is shown; for example, 20000 against 100000 gives "定金：¥200.00".
        if (bean.getStatus() == 0) {
            double a1 = (double) bean.getPayments().get(bean.getPayments().size() - 1).getFee() / 100;
            double a2 = (double) bean.getItem_fee() / 100;
            if (a1 == a2) {
                o_price1.setText("全款：¥" + df.format(a1));
                o_price2.setText("");
            } else {
                o_price1.setText("定金：¥" + df.format(a1));
                o_price2.setText("全款：¥" + df.format((double) bean.getTotal() / 100));
            }
        } else {
            // For other statuses, paid is compared with total, and the second line always shows
            // the total; for example, paid 30000 and total 30000 show "全款：¥300.00" on both lines.
            double a1 = (double) bean.getPaid() / 100;
            double a2 = (double) bean.getTotal() / 100;
            o_price1.setText((a1 == a2 ? "全款：¥" : "定金：¥") + df.format(a1));
            o_price2.setText("全款：¥" + df.format(a2));
        }
    }
}
