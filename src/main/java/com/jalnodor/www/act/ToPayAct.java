/*
 * Builds and submits an adoption order for pigs, letting the user pick a quantity, a deposit or
 * full-payment plan, delivery or village pickup, optional cleaning, a payment channel and an
 * address, while keeping a running price in tttx and buy_des. onViewCreated reads the farmer and
 * price beans from the intent through initView, then registers a receiver for the "payok"
 * broadcast. Submitting posts the order JSON and, on success, posts a payment request for the
 * returned order id, then hands the response to PayUtil for WeChat or Alipay. The receiver opens
 * the pay result screen with request code 10006, and a "finish" extra from it closes this activity
 * too. Price bean amounts are in hundredths: they are divided by 100.0 for display and sent
 * undivided to the server.
 */
package com.jalnodor.www.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.google.gson.Gson;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AddrListBean;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.OrderPayBean;
import com.jalnodor.www.bean.PigOtherPriceBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.bean.WxPayParams;
import com.jalnodor.www.util.GsonTool;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.PayUtil;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description  认养下单
 */

@ContentView(R.layout.act_topay)
public class ToPayAct extends BaseAct {

    @ViewID(R.id.order_add)
    ImageView order_add;
    @ViewID(R.id.order_num)
    TextView order_num;
    @ViewID(R.id.order_del)
    ImageView order_del;

    @ViewID(R.id.iv_reserve_price)
    ImageView mIvReservePrice;
    @ViewID(R.id.iv_all_price)
    ImageView mIvAllPrice;

    @ViewID(R.id.buy_des)
    TextView buy_des;
    @ViewID(R.id.xieyi)
    ImageView xieyi;
    @ViewID(R.id.xieyi_txt)
    TextView xieyi_txt;

    @ViewID(R.id.iv_clean)
    ImageView iv_clean;

    @ViewID(R.id.getfee)
    TextView getfee;
    @ViewID(R.id.iv_get1)
    ImageView iv_get1;
    @ViewID(R.id.iv_get2)
    ImageView iv_get2;

    @ViewID(R.id.tp_sel1)
    ImageView tp_sel1;
    @ViewID(R.id.tp_sel2)
    ImageView tp_sel2;
    @ViewID(R.id.tp_sel3)
    ImageView tp_sel3;

    @ViewID(R.id.tttx)
    TextView tttx;
    @ViewID(R.id.to_reserve)
    TextView to_reserve;

    @ViewID(R.id.farmer_viewtp)
    RelativeLayout farmer_view;

    @ViewID(R.id.tp_txt1)
    TextView tp_txt1;


    @ViewID(R.id.sel_addr)
    RelativeLayout sel_addr;

    @ViewID(R.id.addr_name)
    TextView addr_name;
    @ViewID(R.id.addr_des)
    TextView addr_des;
    @ViewID(R.id.addr_right)
    ImageView addr_right;

    @ViewID(R.id.addr_add)
    TextView addr_add;

    @ViewID(R.id.price_view1)
    RelativeLayout price_view1;
    @ViewID(R.id.price_view2)
    RelativeLayout price_view2;

    @ViewID(R.id.price_reserve)
    TextView price_reserve;
    @ViewID(R.id.price_all)
    TextView price_all;
    @ViewID(R.id.price_send)
    TextView price_send;
    @ViewID(R.id.price_clean)
    TextView price_clean;

    //最大数量
    private int num = 1, mMaxNum = 10;

    /**
     * Price data from the "pricebean" intent extra, set in initView; every price calculation reads
     * it, so it must be set before any click or getDes call.
     */
    PigOtherPriceBean pigOtherPriceBean;
    /**
     * Order returned by the create-order request; null until that request succeeds, then its id
     * feeds the payment URL and the result screen.
     */
    OrderPayBean orderPayBean;

    /**
     * 0 takes the WeChat branch and 1 the Alipay branch in payOrder; commitOrder re-reads it from
     * the tp_sel2/tp_sel3 highlight before submitting.
     */
    private int pay_method = 1;//支付方式

    /**
     * True while the deposit plan is chosen; in that mode the price in tttx leaves out delivery,
     * pickup and cleaning fees.
     */
    private boolean isReserve = true;

    /**
     * Per-pig price in display units for the chosen plan, replaced by the bean's deposit or total
     * in initView and on plan clicks.
     */
    private double mPrice = 500;//猪价格
    /**
     * Payable amount last shown in tttx, recomputed from scratch on each change rather than
     * adjusted.
     */
    private double Price_All = 0;

    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    MyReceiver receiver; //支付回调广播

    List<UserInfoBean> mUserInfo;
    /**
     * Formats every amount with two decimals, e.g. 1500.5 becomes "1500.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Pickup fee in hundredths: 0 for users whose utype is 2, otherwise 9800; display code divides
     * it by 100 with integer arithmetic, so 9800 shows as 98.
     */
    int getFee = 0;//到村自取费

    /**
     * Prefix of the price text; getDes compares it with the deposit label to decide whether to
     * show the deposit breakdown.
     */
    String buyDes = "定金 ";

    /**
     * Id of the chosen delivery address as text, filled from the address picker result; while
     * empty, commitOrder refuses delivery orders.
     */
    String addressId = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    /**
     * 村民小猪对象
     */
    private FarmerBean mFarmerBean;

    @Override
    public void things(View v) {
        // Dispatches on the id of the view passed in. The price-changing branches rebuild
        // Price_All as mPrice * num and, only in full-payment mode, add per-pig delivery or pickup
        // plus optional cleaning.
        switch (v.getId()) {
            case R.id.order_add:
                // Caps the quantity at mMaxNum; the minus branch stops at 1.
                if (num >= mMaxNum) {
                    showToast("我最多能再饲养" + num + "头猪了！");
                    return;
                }
                num++;

                // Example in full mode with total 150000, delivery 20000, cleaning 5000, delivery
                // and cleaning selected and num 2: 1500*2 + 200*2 + 50*2 = 3500, shown as
                // ¥3500.00.
                Price_All = mPrice * num;
                if (!isReserve) {//全款
                    if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
                    else Price_All += (getFee / 100 * num);

                    if (iv_clean.isSelected()) Price_All += pigOtherPriceBean.getCleaning() / 100.0 * num;
                }
                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                // Above one pig the minus button is marked through its selected state.
                order_del.setSelected(true);
                order_num.setText(String.valueOf(num));

                // getDes rewrites buy_des and, in deposit mode, replaces the tttx text set just
                // above.
                getDes();

                break;
            case R.id.order_del:
                // This button never takes the quantity below one.
                if (num == 1) {
                    showToast("不能再减了！");
                    return;
                }
                num--;
                // Back at one, the minus button's selected state is cleared.
                if (num == 1) {
                    order_del.setSelected(false);
                }
                order_num.setText(String.valueOf(num));

                Price_All = mPrice * num;
                if (!isReserve) {//全款
                    if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
                    else Price_All += (getFee / 100 * num);

                    if (iv_clean.isSelected()) Price_All += pigOtherPriceBean.getCleaning() / 100.0 * num;
                }
                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                getDes();

                break;
            case R.id.to_reserve:
                //用户是否已经账号
                if (mUserInfo == null || mUserInfo.size() <= 0) {
                    // Re-reads the stored user rows when none are cached; if there are still none,
                    // the user is sent to login and nothing is submitted.
                    mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                    if (mUserInfo == null || mUserInfo.size() <= 0) {
                        showToast("您还没有登录哦");
                        startActivity(new Intent(mContext, LoginAct.class));
                        return;
                    }
                }
                // The agreement box starts ticked in initView; unticking it blocks submission.
                if (!xieyi.isSelected()) {
                    showToast("请您阅读养猪协议");
                    return;
                }

                // Checks the cap again at submit time; mMaxNum is lowered after each successful
                // order, so a repeat submit from this screen can reach this.
                if (num > mMaxNum) {
                    showToast("已经超过最大饲养数了！");
                    return;
                }

                commitOrder();

                break;
            case R.id.iv_all_price:
                buyDes = "全款 ";
                // Full payment: mPrice becomes the bean total and the extras are added here
                // without checking isReserve, since it is now false.
                mPrice = pigOtherPriceBean.getTotal() / 100.0;
                isReserve = false;
                Price_All = mPrice * num;

                if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
                else Price_All += (getFee / 100 * num);

                if (iv_clean.isSelected()) Price_All += pigOtherPriceBean.getCleaning() / 100.0 * num;

                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                // The two plan buttons behave as a radio pair: both are cleared, then the chosen
                // one is marked.
                cleanPriceSel();
                mIvAllPrice.setSelected(true);

                getDes();
                break;
            case R.id.iv_reserve_price:
                buyDes = "定金 ";
                // Deposit plan: only deposit times quantity is charged now, with no extras.
                mPrice = pigOtherPriceBean.getDeposit() / 100.0;
                isReserve = true;
                Price_All = mPrice * num;

                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                cleanPriceSel();
                mIvReservePrice.setSelected(true);

                getDes();
                break;
            case R.id.iv_get1:

                // Tapping an already selected pickup option just deselects it, so neither option
                // may be selected; the full-mode price then takes the pickup-fee branch because
                // only iv_get2 is tested.
                if (iv_get1.isSelected()) {
                    iv_get1.setSelected(false);
                } else {
                    iv_get2.setSelected(false);
                    iv_get1.setSelected(true);
                }

                // The address row is hidden whatever the new pickup state is.
                sel_addr.setVisibility(View.GONE);

                Price_All = mPrice * num;
                if (!isReserve) {//全款
                    if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
                    else Price_All += (getFee / 100 * num);

                    if (iv_clean.isSelected()) Price_All += pigOtherPriceBean.getCleaning() / 100.0 * num;
                }
                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                getDes();

                break;
            case R.id.iv_get2:

                // Delivery and pickup exclude each other; selecting delivery shows the address
                // row, deselecting it hides the row.
                if (iv_get2.isSelected()) {
                    iv_get2.setSelected(false);
                    sel_addr.setVisibility(View.GONE);
                } else {
                    iv_get1.setSelected(false);
                    iv_get2.setSelected(true);
                    sel_addr.setVisibility(View.VISIBLE);
                }

                Price_All = mPrice * num;
                if (!isReserve) {//全款
                    if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
                    else Price_All += (getFee / 100 * num);

                    if (iv_clean.isSelected()) Price_All += pigOtherPriceBean.getCleaning() / 100.0 * num;
                }
                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                getDes();

                break;
            case R.id.sel_addr:
                // Opens the address list in selection mode; the pick comes back through
                // onActivityResult with request code 10008.
                startActivityForResult(new Intent(mContext, MyAddrAct.class).putExtra("sel", "sel"), 10008);
                break;
            case R.id.iv_clean:

                // Toggles cleaning and reprices; getDes is not called here, so buy_des does not
                // change.
                if (iv_clean.isSelected()) {
                    iv_clean.setSelected(false);
                } else {
                    iv_clean.setSelected(true);
                }

                Price_All = mPrice * num;
                if (!isReserve) {//全款
                    if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
                    else Price_All += (getFee / 100 * num);

                    if (iv_clean.isSelected()) Price_All += pigOtherPriceBean.getCleaning() / 100.0 * num;
                }
                tttx.setText(Html.fromHtml(buyDes + "<font color=\"#D64445\">¥" + df.format(Price_All) + "</font>元"));

                break;
            case R.id.tp_sel1:
                // Changes only the highlight and leaves pay_method unchanged.
                cleanSel();
                tp_sel1.setSelected(true);
                break;
            case R.id.tp_sel2:
                pay_method = 0;
                cleanSel();
                tp_sel2.setSelected(true);
                break;
            case R.id.tp_sel3:
                pay_method = 1;
                cleanSel();
                tp_sel3.setSelected(true);
                break;
            case R.id.xieyi:
                if (xieyi.isSelected()) xieyi.setSelected(false);
                else xieyi.setSelected(true);
                break;
            case R.id.xieyi_txt:
                startActivity(new Intent(mContext, FeedPigProtocolAct.class));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setTitle("提交订单");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

        // The farmer extra is optional; without it, order items are sent with id 0.
        if (getIntent().getSerializableExtra("bean") != null)
            mFarmerBean = (FarmerBean) getIntent().getSerializableExtra("bean");

        // initView must run before getDes and the receiver setup, because the price code needs
        // pigOtherPriceBean.
        initView();

        initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("payok");
        receiver = new MyReceiver();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Builds the first summary once initView's default selections are in place.
        getDes();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled requests need a data intent; a return without data is ignored.
        if (data != null) {
            if (requestCode == 10006) {//支付回来
                // When the pay result screen returns a "finish" extra, this activity passes its
                // own "finish" result up and closes.
                if (data.getStringExtra("finish") != null) {
                    Intent i = new Intent();
                    i.putExtra("finish", "wqe");
                    setResult(0, i);
                    finish();
                }
            }
            if (requestCode == 10008) {
                // Shows the picked address and keeps its id for delivery orders; the arrow
                // replaces the add prompt.
                AddrListBean.ResultsEntity resultsEntity = (AddrListBean.ResultsEntity) data.getSerializableExtra("bean");
                addr_name.setText(resultsEntity.getName() + "  " + resultsEntity.getCellphone_no());
                addr_des.setText(resultsEntity.getAddress());
                addressId = "" + resultsEntity.getId();

                addr_right.setVisibility(View.VISIBLE);
                addr_add.setVisibility(View.GONE);
            }
        }
    }

    public void initView() {
        // Reads the price bean, works out the quantity cap, sets the default selections (deposit
        // if offered, delivery, WeChat highlight, agreement ticked) and fills the static price
        // labels.
        pigOtherPriceBean = (PigOtherPriceBean) getIntent().getSerializableExtra("pricebean");

        if (mFarmerBean != null) {
            // A max_count of 0 takes the cap from the farmer's remaining capacity, e.g. cap 20 and
            // order_size 18 give 2; otherwise max_count is the cap. Without a farmer the default
            // of 10 stays.
            if (pigOtherPriceBean.getMax_count() == 0) {
                mMaxNum = mFarmerBean.getCap() - mFarmerBean.getOrder_size();
                MyLog.loge("-----最大数量-------：" + mMaxNum);
                // With no capacity left, the quantity is forced to 0 and the plus, minus and
                // submit listeners are replaced so they only toast or do nothing.
                if (mMaxNum<=0) {
                    num =0;
                    order_num.setText("0");
                    order_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast("村民饲养超过最大数，不能再饲养了");
                        }
                    });
                    order_del.setOnClickListener(null);
                    to_reserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast("村民饲养超过最大数，不能再饲养了");
                        }
                    });
                }
            } else {
                mMaxNum = pigOtherPriceBean.getMax_count();
            }
        }

        mIvReservePrice.setSelected(true);
        tp_sel2.setSelected(true);
        order_del.setSelected(true);


        if (mFarmerBean != null) {
            farmer_view.setVisibility(View.VISIBLE);
            tp_txt1.setText(mFarmerBean.getName());
        } else {
            farmer_view.setVisibility(View.GONE);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(xieyi_txt.getText().toString());
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#D64445"));
        // Colours the agreement text from its fifth character to the end, leaving the first four
        // plain.
        builder.setSpan(colorSpan, 4, xieyi_txt.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xieyi_txt.setText(builder);
        xieyi.setSelected(true);


        iv_get2.setSelected(true);

        sel_addr.setVisibility(View.VISIBLE);

        // A deposit of 0 means only full payment is offered: the deposit row is hidden and the
        // first total adds a single delivery fee, not one per pig.
        if (pigOtherPriceBean.getDeposit() == 0) {//全款
            price_view1.setVisibility(View.GONE);//预付定金折叠
            mIvAllPrice.setSelected(true);
            mPrice = pigOtherPriceBean.getTotal() / 100.0;
            isReserve = false;
            String money = buyDes + "<font color=\"#D64445\">¥" + df.format(mPrice * num + (pigOtherPriceBean.getDelivery() / 100.0)) + "</font>元";
            tttx.setText(Html.fromHtml(money));
        } else {//不是全款
            mIvReservePrice.setSelected(true);
            mPrice = pigOtherPriceBean.getDeposit() / 100.0;
            isReserve = true;
            String money = buyDes + "<font color=\"#D64445\">¥" + df.format(mPrice * num) + "</font>元";
            tttx.setText(Html.fromHtml(money));

            price_view1.setVisibility(View.VISIBLE);//预付定金折叠
            // Shows the deposit together with the remaining balance, which the text says is paid 7
            // days before slaughter.
            String text1 = "<font color=\"#D64445\">¥" + df.format((pigOtherPriceBean.getFinalX() / 100.0)) + "</font>";
            String rpe = "预付定金 <font color=\"#D64445\">¥" + df.format(pigOtherPriceBean.getDeposit() / 100.0) + "</font>(尾款" + text1 + "在出栏前7日支付)";

            price_reserve.setText(Html.fromHtml(rpe));

        }

        //全款付款
        String dequan = "全额付款 <font color=\"#D64445\">¥" + df.format((pigOtherPriceBean.getTotal() / 100.0)) + "</font>";
        price_all.setText(Html.fromHtml(dequan));

        //屠宰配送费
        String tuzai = "屠宰配送 <font color=\"#D64445\">¥" + df.format(pigOtherPriceBean.getDelivery() / 100.0) + "</font>/头 (成都市城区、广元市城区、苍溪县城区)";
        price_send.setText(Html.fromHtml(tuzai));
        String qingli = "内脏清理 <font color=\"#D64445\">¥" + df.format(pigOtherPriceBean.getCleaning() / 100.0) + "</font>/头 ";
        price_clean.setText(Html.fromHtml(qingli));


        // onViewCreated calls initView before initData, so this query is what first fills
        // mUserInfo.
        if (mUserInfo == null)
            mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

        // If the first stored user row has utype 2, pickup costs nothing; otherwise the fee is
        // 9800 hundredths per pig, matching the ¥98.00 label.
        if (mUserInfo.size() > 0 && mUserInfo.get(0).getUtype() == 2) {
            String geet = "到村自取 宰杀费<font color=\"#D64445\">¥0</font>/头 ";
            getFee = 0;
            getfee.setText(Html.fromHtml(geet));
        } else {
            String geet = "到村自取 宰杀费<font color=\"#D64445\">¥98.00</font>/头 ";
            getFee = 9800;
            getfee.setText(Html.fromHtml(geet));
        }
    }

    private void initData() {
        // Refreshes the cached user rows after initView has run.
        mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
    }


    private void cleanSel() {
        // Clears the three payment highlights before one is selected again.
        tp_sel1.setSelected(false);
        tp_sel2.setSelected(false);
        tp_sel3.setSelected(false);
    }

    private void cleanPriceSel() {
        // Clears both plan highlights before one is selected again.
        mIvAllPrice.setSelected(false);
        mIvReservePrice.setSelected(false);
    }

    /**
     * 提交订单
     */
    private void commitOrder() {
        // Builds the order JSON in hundredths, checks the bound phone number, posts the order and
        // on success chains into payOrder. These two lines sync pay_method with the highlighted
        // channel; with neither highlighted it keeps its last value.
        if (tp_sel2.isSelected()) pay_method = 0;//微信
        if (tp_sel3.isSelected()) pay_method = 1;//支付宝

        JSONObject object = new JSONObject();
        try {
            object.put("otype", 0);//固定为0
            if (iv_get2.isSelected()) {//配送


                // A delivery order needs an address, so the method returns before any request is
                // made.
                if (addressId.equals("")) {//如果配送需要填写地址
                    showToast("请添加收货地址！");
                    return;
                }

                object.put("deliver", true);
                // Per-pig delivery times quantity, e.g. 20000 * 2 = 40000.
                object.put("deliver_fee", pigOtherPriceBean.getDelivery() * num);
                object.put("delivery_id", Integer.parseInt(addressId));

            } else {
                object.put("deliver", false);
                // For pickup the fee is the utype-dependent getFee times quantity.
                object.put("deliver_fee", getFee * num);
            }


            object.put("package", false);//包装费用需不需要
            object.put("package_fee", 0);


            JSONArray array = new JSONArray();
            // One item per pig, each with count 1, rather than one item with count num.
            for (int i = 0; i < num; i++) {
                JSONObject itemsObj = new JSONObject();

                if (mFarmerBean != null)
                    itemsObj.put("id", mFarmerBean.getId());//村民猪
                else itemsObj.put("id", 0);

                itemsObj.put("count", 1);
                // In deposit mode each item's price is deposit plus final balance, i.e. the full
                // price split into two payments.
                if (isReserve)
                    itemsObj.put("price", (pigOtherPriceBean.getDeposit() + pigOtherPriceBean.getFinalX()));//全款价格
                else itemsObj.put("price", pigOtherPriceBean.getTotal());//全款价格

                array.put(itemsObj);
            }
            object.put("items", array);

            //头猪价格（全部）
            if (isReserve)
                object.put("item_fee", (pigOtherPriceBean.getDeposit() + pigOtherPriceBean.getFinalX()) * num);
            else
                object.put("item_fee", pigOtherPriceBean.getTotal() * num);


            //如果有其他付款
            int allMon1 = object.getInt("item_fee");
            // total is item_fee plus delivery or pickup plus optional cleaning, all per pig, e.g.
            // 300000 + 20000*2 + 5000*2 = 350000; it includes the extras in deposit mode too.
            if (iv_get2.isSelected()) allMon1 += (pigOtherPriceBean.getDelivery() * num);
            else allMon1 += (getFee * num);
            if (iv_clean.isSelected()) allMon1 += (pigOtherPriceBean.getCleaning() * num);
            object.put("total", allMon1);


        } catch (Exception e) {
            // A JSON error is only logged; the partly built object is still sent.
            e.printStackTrace();
        }

        MyLog.loge("提交订单参数2：" + object.toString());

        /**
         * 先检测一下手机号
         */
        UserInfoBean userInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class).get(0);
        // Reads the first stored user row; an empty phone number sends the user to binding instead
        // of ordering.
        if ("".equals(userInfo.getCellphone_no())) {
            hideNetLoadingDialog();
            showToast("检查到您未绑定手机号，请先绑定");
            startActivity(new Intent(mContext, BindPhoneAct.class));
        } else {


            // The loading dialog shown here is hidden in either callback; payOrder then sends its
            // request without reopening it.
            showNetLoadingDialog();
            OkHttpUtils.postString()
                    .url("https://shop.example/api/users/" + mUserInfo.get(0).getId() + "/orders/")
                    .content(object.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .addHeader("authentication", getAuth())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            hideNetLoadingDialog();
                            showToast("提交订单失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            hideNetLoadingDialog();
                            MyLog.loge("提交订单成功：" + response);

                            // A null parse stops the flow before payment; on success the cap is
                            // reduced by the ordered quantity so later orders from this screen
                            // respect the remaining capacity.
                            orderPayBean = GsonTool.parseOneFromJson(response, OrderPayBean.class);
                            if (orderPayBean == null) {
                                showToast("解析订单出错");
                                return;
                            }

                            //重新设置剩余数量
                            mMaxNum = mMaxNum - num;
                            //支付接口
                            payOrder(orderPayBean);
                        }
                    });
        }
    }

    /**
     * 支付订单
     */
    private void payOrder(final OrderPayBean orderPayBean) {
        // In deposit mode fee is deposit times quantity, e.g. 50000 * 2 = 100000; in full mode it
        // repeats commitOrder's total formula.
        HashMap<String, Integer> params = new HashMap<>();
        params.put("pay_method", pay_method);//支付方法
        if (isReserve)
            params.put("fee", (pigOtherPriceBean.getDeposit() * num));//支付金额
        else {
            int allMon1 = pigOtherPriceBean.getTotal() * num;
            if (iv_get2.isSelected()) allMon1 += (pigOtherPriceBean.getDelivery() * num);
            else allMon1 += (getFee * num);
            if (iv_clean.isSelected()) allMon1 += (pigOtherPriceBean.getCleaning() * num);

            params.put("fee", allMon1);
        }



        // The same Gson-serialised map is logged and sent as the request body.
        MyLog.loge("支付订单参数：" + new Gson().toJson(params));
        OkHttpUtils.postString()
                .url("https://shop.example/api/orders/" + orderPayBean.getId() + "/payments/")
                .content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("authentication", getAuth())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        hideNetLoadingDialog();
                        showToast("获取支付参数失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        MyLog.loge("获取支付参数成功：" + response);
                        //微信支付
                        if (pay_method == 0) {//微信
                            // For WeChat the whole response is parsed into WxPayParams and
                            // serialised again for PayUtil.
                            WxPayParams wxPayParams = GsonTool.parseOneFromJson(response, WxPayParams.class);
                            if (wxPayParams == null) {
                                showToast("获取支付参数出错");
                                return;
                            }
                            new PayUtil().doWXPay(mContext, new Gson().toJson(wxPayParams), 100);
                        } else {
                            //支付宝支付
                            try {
                                // For Alipay only the app_pay_params string is passed on; a parse
                                // error is only logged and no payment starts.
                                JSONObject object = new JSONObject(response);
                                String data = object.getString("app_pay_params");
                                MyLog.loge("支付数据：" + data);
                                new PayUtil().doAlipay(ToPayAct.this, data, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 拼接支付数据
     */
    public void getDes() {
        // Builds buy_des from the full per-pig total whatever plan is chosen; these locals shadow
        // the fields, so mPrice and Price_All stay untouched.
        double mPrice = pigOtherPriceBean.getTotal() / 100.0;
        double Price_All = mPrice * num;

        String otherDes;

        // Pickup is described only when selected; otherwise delivery is described, e.g. getFee
        // 9800 and num 2 give "+到村自取¥196".
        if (iv_get1.isSelected()) {
            otherDes = "+到村自取¥" + (getFee / 100 * num) + "";
        } else {
            otherDes = "+屠宰配送¥" + ((pigOtherPriceBean.getDelivery() / 100.0) * num);
        }

        // Example: total 150000, delivery 20000, num 2 give "2头¥3000.00+屠宰配送¥400.0".
        String allDes = num + "" + "头" + "¥" + df.format(Price_All) + otherDes;
        buy_des.setText(allDes);

        // Only in deposit mode is tttx replaced with the deposit total and the full amount in
        // brackets, e.g. deposit 50000 gives ¥1000.00 and full 3400.0; the bracketed value is not
        // passed through df.
        if (buyDes.equals("定金 ")) {

            if (iv_get2.isSelected()) Price_All += ((pigOtherPriceBean.getDelivery() / 100.0) * num);
            else Price_All += (getFee / 100 * num);

            double dingjin = pigOtherPriceBean.getDeposit() / 100.0;
            double dingjin_All = dingjin * num;

            String money2 = buyDes + "<font color=\"#D64445\">¥" + df.format(dingjin_All) + "</font>元 (全款:" + Price_All + ")";
            tttx.setText(Html.fromHtml(money2));
        }
    }


    /**
     * Handles the "payok" broadcast: with a "res" extra it broadcasts "loginsuc", adds "vreflush"
     * on "ok", and opens the pay result screen with request code 10006 and the order id; a non-ok
     * result with no order only shows a cancel toast.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            MyLog.loge("支付结果回调");
            if (intent.getStringExtra("res") != null) {
                sendBroadcastMessage("loginsuc");
                if ("ok".equals(intent.getStringExtra("res"))) {
                    sendBroadcastMessage("vreflush");
                    startActivityForResult(new Intent(mContext, PayOkActivity.class)
                            .putExtra("id", orderPayBean.getId() + "").putExtra("res", "ok"), 10006);
                } else {
                    if (orderPayBean != null)
                        startActivityForResult(new Intent(mContext, PayOkActivity.class)
                                .putExtra("id", orderPayBean.getId() + "").putExtra("res", "no"), 10006);
                    else
                        showToast("支付取消");
                }
            }
        }
    }
}
