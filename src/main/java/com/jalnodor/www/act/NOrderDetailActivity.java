/*
 * Shows a single order passed in through the intent: status, per-head prices, delivery address,
 * totals, creation time and a list of the pigs in the order, and lets the buyer pay what is due.
 * The pay button posts the payment method and amount to the order's payments endpoint, then hands
 * the returned parameters to PayUtil for either WeChat or Alipay. The payment outcome comes back
 * two ways: an EventBus BaseEvent of type 101, which broadcasts "paysuc" and closes the screen,
 * and a "payok" broadcast, which opens PayOkActivity with the result. Both registrations are made
 * in onViewCreated and released in onDestroy. All money fields are held in cents and divided by
 * 100 for display.
 */
package com.jalnodor.www.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.google.gson.Gson;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.BaseEvent;
import com.jalnodor.www.bean.OrderInfoBean;
import com.jalnodor.www.bean.OrderPayBean;
import com.jalnodor.www.bean.WxPayParams;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.GsonTool;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.PayUtil;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.json.JSONObject;

@ContentView(R.layout.act_norderdetail)
public class NOrderDetailActivity extends BaseAct {


    @ViewID(R.id.o_clean)
    TextView o_clean;

    /**
     * Order read from the "data" extra in onViewCreated; every view, the pay request and the
     * receiver depend on it, so it must be set before initView runs.
     */
    OrderInfoBean resultsBean;

    /**
     * First payment's fee spread evenly over the pigs, in yuan; it is only set when the order has
     * at least one payment and one item.
     */
    double avgPrice;

    @ViewID(R.id.to_pay)
    TextView to_pay;
    @ViewID(R.id.rl_buy)
    RelativeLayout rl_buy;
    @ViewID(R.id.o_addr)
    TextView o_addr;
    @ViewID(R.id.o_send)
    TextView o_send;
    @ViewID(R.id.o_addr_name)
    TextView o_addr_name;
    @ViewID(R.id.o_type)
    TextView o_type;

    @ViewID(R.id.o_sigle)
    TextView o_sigle;
    @ViewID(R.id.o_time)
    TextView o_time;
    @ViewID(R.id.o_num)
    TextView o_num;
    @ViewID(R.id.o_total)
    TextView o_total;
    @ViewID(R.id.o_pay)
    TextView o_pay;

    @ViewID(R.id.price_txt)
    TextView price_txt;
    @ViewID(R.id.wei_txt)
    TextView wei_txt;
    @ViewID(R.id.lv)
    MyListView myListView;


    @ViewID(R.id.send_view)
    LinearLayout send_view;


    /**
     * Formatter with exactly two decimals, so 1200 becomes "1200.00"; created in onViewCreated
     * before initView uses it.
     */
    DecimalFormat df;

    /**
     * Click handler for the pay button; it uses the first payment entry, so the order must carry
     * at least one payment.
     */
    @Override
    public void things(View view) {
        switch (view.getId())
        {
            case R.id.to_pay:
            {
                int orderId=resultsBean.getId();


                showNetLoadingDialog();
                JSONObject object=new JSONObject();
                try {
                    object.put("pay_method",resultsBean.getPayments().get(0).getPay_method());
                    // Status 3 (deposit paid) charges the remaining balance instead of the
                    // original payment fee, e.g. total 200000 and paid 50000 send a fee of 150000
                    // cents.
                    if (resultsBean.getStatus()!=3)
                    {
                        object.put("fee",resultsBean.getPayments().get(0).getFee());
                    }else {
                        object.put("fee",resultsBean.getTotal()-resultsBean.getPaid());
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }


                // Posts the JSON body with the user's authentication header; the response carries
                // the payment parameters for the chosen method.
                OkHttpUtils.postString()
                        .url("https://shop.example/api/orders/"+orderId+"/payments/")
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .addHeader("authentication",getAuth())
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
                                // A response that GsonTool cannot turn into an OrderPayBean stops
                                // here with a toast, before either payment SDK is called.
                                OrderPayBean payBean= GsonTool.parseOneFromJson(response,OrderPayBean.class);
                                if (payBean==null)
                                {
                                    showToast("解析订单出错");
                                }
                                else
                                {
                                    // Pay method 0 selects WeChat; any other value takes the
                                    // Alipay branch.
                                    if (resultsBean.getPayments().get(0).getPay_method()==0)//微信
                                    {
                                        // The same response is parsed again as WeChat parameters
                                        // and serialized back to JSON, since doWXPay takes a JSON
                                        // string; 101 is the event type that onMessageEvent later
                                        // matches.
                                        WxPayParams payParams= GsonTool.parseOneFromJson(response,WxPayParams.class);
                                        if (null==payParams)
                                        {
                                            showToast("获取支付参数出错");
                                        }else {
                                            new PayUtil().doWXPay(mContext,new Gson().toJson(payParams),101);
                                        }
                                    }
                                    else//支付宝
                                    {
                                        try {
                                            // Alipay needs only the "app_pay_params" string from
                                            // the response; if that key is missing, getString
                                            // throws and the payment is silently skipped.
                                            String app_pay_params=new JSONObject(response).getString("app_pay_params");
                                            MyLog.loge("支付数据："+app_pay_params);
                                            new PayUtil().doAlipay(NOrderDetailActivity.this,app_pay_params,101);
                                        }catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
            }
            break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("订单详情");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        df=new DecimalFormat("0.00");
        // The check avoids a second EventBus registration if this method runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        resultsBean= (OrderInfoBean) getIntent().getSerializableExtra("data");
        // Guards the division against an order with no items; with fee 300000 cents and 3 items,
        // avgPrice becomes 1000.0.
        if (resultsBean.getPayments().size()>0&&resultsBean.getItems().size() !=0)
        avgPrice=resultsBean.getPayments().get(0).getFee() / resultsBean.getItems().size() / 100.0;

        initView();
        // Listens for the "payok" broadcast that reports the payment result; MyReceiver turns it
        // into the PayOkActivity screen.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("payok");
        receiver=new MyReceiver();
        registerReceiver(receiver,intentFilter);
    }
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    MyReceiver receiver;
    /**
     * Fills every order field from resultsBean; all amounts are divided by the item count to show
     * per-head prices, so nothing beyond the status text is set when the order has no items.
     */
    public void initView()
    {
        PigAdpater pigAdpater=new PigAdpater(resultsBean.getItems());
        myListView.setAdapter(pigAdpater);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens pig details only when the first item has a status above 0, yet uses the
                // clicked row's id for the detail screen.
                if (resultsBean.getItems().size()>0&&resultsBean.getItems().get(0).getStatus()>0)
                {
                    startActivity(new Intent(mContext, PigDetailAct.class).putExtra("id",""+resultsBean.getItems().get(position).getId()));

                }


            }
        })
        ;



        o_type.setText(oStutas(resultsBean.getStatus()));
        if (resultsBean.getItems().size()>0)
        {
            // Per-head unit price: item_fee 360000 cents over 3 pigs gives 360000 / 300.0 =
            // 1200.00.
            o_sigle.setText("单价: ¥"+df.format(resultsBean.getItem_fee()/(resultsBean.getItems().size()*100.0))+"/头");
            if (resultsBean.isDeliver())
            {
                // With delivery, the deliver fee is shown per head alongside the recipient's name,
                // phone and address.
                String sendprice=df.format(resultsBean.getDeliver_fee()/(resultsBean.getItems().size()*100.0));
                o_send.setText("屠宰配送: ¥" +sendprice+"/头");
                send_view.setVisibility(View.VISIBLE);
                o_send.setVisibility(View.VISIBLE);
                o_addr_name.setText(resultsBean.getDelivery().getName()+" "+resultsBean.getDelivery().getCellphone_no());
                o_addr.setText(resultsBean.getDelivery().getAddress());
            }
            else
            {
                // Without delivery, a positive deliver fee is still shown as a slaughter-only
                // charge per head; a zero fee hides both the fee line and the address block.
                if (resultsBean.getDeliver_fee()>0)
                {
                    o_send.setVisibility(View.VISIBLE);
                    o_send.setText("屠宰: ¥"+df.format((resultsBean.getDeliver_fee()/(resultsBean.getItems().size()*100.0)))+"/头");
                }
                else
                {
                    o_send.setVisibility(View.GONE);
                    send_view.setVisibility(View.GONE);
                }
            }
            // The package fee line (offal cleaning) appears only when the order has packageX set,
            // again per head.
            if (resultsBean.isPackageX())
            {
                o_clean.setVisibility(View.VISIBLE);
                String cleanPrice=df.format((resultsBean.getPackage_fee()/(resultsBean.getItems().size()*100.0)));
                o_clean.setText("内脏清洗: ¥"+cleanPrice+"/头");
            }else {
                o_clean.setVisibility(View.GONE);

            }
            o_num.setText("数量："+resultsBean.getItems().size()+"头");
            o_total.setText("总价：¥"+df.format((resultsBean.getTotal()/100.0)));

            o_pay.setText("已付：¥"+df.format(resultsBean.getPaid()/100.0));
            // Parses the creation timestamp and adds eight hours before formatting as
            // year-month-day hour:minute.
            o_time.setText("下单时间："+new DateTime(resultsBean.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm"));
            // The pay bar appears only for unpaid (0) and deposit-paid (3) orders; other statuses
            // leave it in its layout default.
            if (resultsBean.getStatus()==0||resultsBean.getStatus()==3)
                rl_buy.setVisibility(View.VISIBLE);

            // Bar amount is the first payment's fee shown without the two-decimal formatter, e.g.
            // 50000 cents shows "¥500.0".
            if (resultsBean.getPayments().size()>0)
            {
                wei_txt.setText("金额");
                price_txt.setText("¥" +resultsBean.getPayments().get(0).getFee()/100.0);
            }

            // For deposit-paid orders the label switches to the balance and the amount to total
            // minus paid, overriding the value set just above.
            if (resultsBean.getStatus()==3)
            {
                wei_txt.setText("尾款");
                price_txt.setText("¥" +(resultsBean.getTotal()-resultsBean.getPaid())/100.0);
            }
        }

    }


    /**
     * Maps only statuses 0 to 2 to unpaid, cancelled or paid text; any other value yields an empty
     * string.
     */
    public  String payStatus(int status)
    {
        String strPayStatus="";
        switch (status)
        {
            case 0:
                strPayStatus="未支付";
                break;
            case 1:
                strPayStatus="已取消";
                break;
            case 2:
                strPayStatus="已支付";
                break;
        }
        return strPayStatus;
    }



    /**
     * Releases both the EventBus subscription and the broadcast receiver registered in
     * onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (receiver!=null)
            unregisterReceiver(receiver);
    }



    /**
     * Runs on the main thread; only event type 101, the request code given to PayUtil, is acted
     * on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event != null) {
            if (101== event.getEventType()) {
                // Broadcasts "paysuc" so other screens can react to the successful payment, then
                // closes this one.
                Intent intent=new Intent();
                intent.setAction("paysuc");
                sendBroadcast(intent);
                finish();
            }
        }
    }


    /**
     * Order status text for statuses 0 to 5, including deposit paid (3), refunding (4) and
     * refunded (5); unknown values give an empty string.
     */
    public String oStutas(int num)
    {
        String statusText="";

        switch (num)
        {
            case 0:
                statusText="未支付";
                break;
            case 1:
                statusText="已取消";
                break;
            case 2:
                statusText="已支付";

                break;
            case 3:
                statusText="已付定金";
                break;
            case 4:
                statusText="退款中";
                break;
            case 5:
                statusText="已退款";
                break;
        }
        return statusText;
    }


    /**
     * Handles the "payok" broadcast; it opens PayOkActivity with request code 10006 and the order
     * id.
     */
    class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.loge("支付结果回调");
            // No "res" extra means nothing happens; "ok" passes "ok" through, and any other value
            // is reported as "no".
            if (intent.getStringExtra("res")!=null)
            {
                if ("ok".equals(intent.getStringExtra("res")))
                {
                    startActivityForResult(new Intent(mContext, PayOkActivity.class).putExtra("id", "" + resultsBean.getId()).putExtra("res","ok"), 10006);
                }
                else
                {
                    startActivityForResult(new Intent(mContext, PayOkActivity.class).putExtra("id", "" + resultsBean.getId()).putExtra("res","no"), 10006);

                }
            }

        }
    }


    /**
     * Adapter over the order's pig list, building one row per pig from the order and the pig's own
     * status.
     */
    class PigAdpater extends BaseAdapter {
        List<ReserveListBean.ResultsEntity> pigdata = new ArrayList<>();

        public PigAdpater(List<ReserveListBean.ResultsEntity> pigdata) {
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

        /**
         * Inflates a fresh row on every call and builds HTML text with explicit line breaks,
         * rendered through Html.fromHtml.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(NOrderDetailActivity.this).inflate(R.layout.item_orderpig, null);
            ImageView picView = (ImageView) view.findViewById(R.id.m_pic);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            TextView m_type= (TextView) view.findViewById(R.id.m_type);
            ReserveListBean.ResultsEntity pig = pigdata.get(position);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("耳标编号：" + pig.getUuid() + "<br></br>");
            // Pigs at status 3 or above show days fed and the slaughter date (shifted eight
            // hours); lower statuses show the order's pay status and a pending slaughter date.
            if (pig.getStatus() >= 3) {
                stringBuilder.append("已喂养：" + pig.getAge() + "天<br></br>");
            } else {
                stringBuilder.append(payStatus(resultsBean.getStatus()) + "<br></br>");
            }

            if (pig.getStatus() >= 3)
            {
                stringBuilder.append("出栏：" + new DateTime(pig.getSlaughtered()).plusHours(8).toString("yyyy-MM-dd") + "<br></br>");
            }
            else
            {
                stringBuilder.append("出栏：待定"+"<br></br>");
            }
            m_type.setText(pigstutas(pig.getStatus()));
            tvContent.setText(Html.fromHtml(stringBuilder.toString()));
            return view;
        }
    }


}
