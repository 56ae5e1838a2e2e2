/*
 * Shows the signed-in user's orders filtered by an ear-tag number, as a paged pull-to-refresh
 * list. A keyboard search stores the text and calls loadData(true), which resets to page 1 and
 * clears the list, while pulling up calls loadData(false) to append the next page of 30. Each row
 * shows the order time, a status label, the paid amount and the first item's farmer or progress,
 * and unpaid rows get a cancel button that deletes the order and reloads. A "paysuc" receiver,
 * registered in onViewCreated and unregistered in onDestroy, updates the row last opened through
 * onItemClick.
 */
package com.jalnodor.www.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.futils.ui.window.interaction.InteractionDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.OrderInfoBean;
import com.jalnodor.www.bean.OrderInfoListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;

/**
 * 我的猪列表
 **/
@ContentView(R.layout.act_nmypiglistsearch)
public class NMyPigListSearchAct
        extends BaseAct<ListView, NMyPigListSearchAct.Holder, OrderInfoBean>
        implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

    /**
     * Shown with the spinning progress image while a request runs, and swapped with the list when
     * the response arrives.
     */
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;

    /**
     * 1-based page number sent to the server; a refresh sets it to 1 and each load-more adds one
     * before the request, so two pull-ups after a search ask for page 3.
     */
    int page = 1;
    private PullListView mListView;
    /**
     * Rows of the local "userinfo" table; only the first row's id is used, and no request is sent
     * when the list is null or empty.
     */
    private ArrayList<UserInfoBean> user;//用户信息的

    AnimationDrawable animationDrawable;
    @ViewID(R.id.progress)
    ImageView progress;

    @ViewID(R.id.search_btn)
    EditText search_btn;

    /**
     * Last non-empty search text, sent as the pig_id parameter; it stays empty if the list is
     * pulled before any search.
     */
    String searchTxt = "";

    PaySuc paySuc;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setSlideBack(true);

        // Receiver for the "paysuc" action; it must be unregistered in onDestroy.
        paySuc = new PaySuc();
        IntentFilter itf = new IntentFilter();
        itf.addAction("paysuc");
        registerReceiver(paySuc, itf);

        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);

        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);

        search_btn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_SEARCH is the keyboard's search action; any other action returns false
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager im = (InputMethodManager) search_btn.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Empty input only shows a toast and sends no request, so the previous results
                    // stay on screen.
                    if ("".equals(search_btn.getText().toString())) {
                        showToast("请输入耳标编号");
                    } else {
                        searchTxt = search_btn.getText().toString();
                        loadData(true);
                    }

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * A refresh hides the list, shows the loader and clears the adapter before the request, so old
     * rows never mix with new ones; a load-more keeps the rows and appends.
     */
    public void loadData(boolean refresh) {
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            ++page;
        }
        // Taken from the progress image each call and stopped in the completion callback.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        if (this.user != null && user.size() > 0) {
            String uid = this.user.get(0).getId();
            // Orders are fetched per user id, filtered by pig_id, 30 per page, with caching off so
            // each pull reaches the server.
            HttpParams params = new HttpParams("https://shop.example/api/users/" + uid + "/orders/");
            params.addParameter("page", "" + page);
            params.addParameter("size", "30");
            params.addParameter("pig_id", searchTxt);
            params.setHeader(getHeader());
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams httpParams, Header header, String response, boolean success) {
                    // Runs for success and failure alike, so the loader is always hidden and the
                    // list shown again once a response comes back.
                    mListView.setVisibility(View.VISIBLE);
                    load_layout.setVisibility(View.GONE);
                    animationDrawable.stop();

                    OrderInfoListBean data = null;
                    try {
                        // A parse failure leaves data null and falls into the empty branch below.
                        data = JsonUtils.jsonToObject(response, OrderInfoListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    // Non-empty results are appended; an empty page 1 shows the empty label, while
                    // an empty later page leaves the list unchanged and page is not stepped back.
                    if (data != null && data.getResults() != null) {
                        if (data.getResults().size() > 0) {
                            mListView.showEmptyView(false);
                            getAdapter().add(data.getResults());
                        } else if (page == 1) {
                            mListView.setEmptyLabel("暂无数据");
                            mListView.showEmptyView(true);
                        }
                    } else {
                        if (page == 1) {
                            mListView.showEmptyView(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypiglist, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, OrderInfoBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);

        // The creation time is shifted by eight hours before formatting as yyyy-MM-dd HH:mm:ss.
        String time = new DateTime(data.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss");
        holder.m_time.setText("下单时间: " + time);
        //0:未付款 1:已取消 2:已支付 3:已付定金 4:退款中 5:已退款
        switch (data.getStatus()) {
            case 0:
                holder.m_status.setText("未支付");
                break;
            case 1:
                holder.m_status.setText("已取消");
                break;
            case 2:
                holder.m_status.setText("已支付");
                break;
            case 3:
                holder.m_status.setText("已支付定金");
                break;
            case 4:
                holder.m_status.setText("退款中");
                break;
            case 5:
                holder.m_status.setText("已退款");
                break;
        }
        // The cancel button depends on the label just set, which only status 0 produces.
        if (holder.m_status.getText().equals("未支付")) {
            holder.cancel_order.setVisibility(View.VISIBLE);
            holder.cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionDialog dialog = new InteractionDialog(NMyPigListSearchAct.this);
                    dialog.setLeftBtnText("取消");
                    dialog.setRightBtnText("确定");
                    dialog.setMessageText("确定要取消订单吗？");
                    dialog.setTitle("取消订单");
                    dialog.setOnRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Uses the row's order captured when the view was bound.
                            delOrder(data.getId() + "");
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            holder.cancel_order.setVisibility(View.GONE);
        }

        //订金
        if (data.getStatus() == 0) {
            try {
                // For unpaid orders the amount is the last payment's fee over 100, compared with
                // the item fee over 100; a fee of 50000 against an item fee of 150000 gives 500
                // versus 1500, so it reads as a deposit of 500.
                float paid = data.getPayments().get(data.getPayments().size() - 1).getFee() / 100;
                float full = data.getItem_fee() / 100;
                holder.m_money.setText(((paid == full) ? "全款：\u00A5" : "订金：\u00A5") + paid);
            } catch (Exception e) {
                e.printStackTrace();
                holder.m_money.setText("全款：\u00A5" + (data.getItem_fee() / 100));
                MyLog.loge("====:" + data.getId());
            }
        } else {
            // Other statuses compare the paid total with the order total in the same way.
            float paid = data.getPaid() / 100;
            float full = data.getTotal() / 100;
            holder.m_money.setText(((paid == full) ? "全款：\u00A5" : "订金：\u00A5") + paid);
        }

        // Only the first item supplies the title and picture; the count shows how many items the
        // order holds.
        if (data.getItems() != null && data.getItems().size() > 0) {
            if (data.getItems().get(0).getFarmer() != null) {
                holder.m_title.setText(data.getItems().get(0).getFarmer().getName() + "家饲养");
                Tools.loadImage(NMyPigListSearchAct.this, data.getItems().get(0).getFarmer().getAvatar(), holder.m_pic);
            } else {
                // Without a farmer the default picture is used and the title is the first item's
                // progress label.
                holder.m_pic.setImageResource(R.drawable.ndefult_pic);
                holder.m_title.setText(pigstutas(data.getItems().get(0).getStatus()));
            }
            holder.m_num.setText("数量：" + data.getItems().size());
        }
    }

    @Override
    public String pigstutas(int status) {
        String label = "";
        switch (status) {
            case 0:
                label = "正在对接村民";
                break;
            case 1:
                label = "对接完成";
                break;
            case 2:
                label = "戴耳标中";
                break;
            case 3:
                label = "戴耳标完成";
                break;
            case 4:
                label = "生长中";
                break;
            case 5:
                label = "饲养完成";
                break;
        }
        return label;
    }

    public void delOrder(String id) {
        // Sends a DELETE with an empty JSON body and the auth header; the order id goes in the
        // path.
        OkHttpUtils.delete().url("https://shop.example/api/orders/" + id + "/").addHeader("authentication", getAuth()).requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideNetLoadingDialog();
                showToast("取消失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                hideNetLoadingDialog();
                MyLog.loge(response);
                // After a successful cancel a "loginsuc" broadcast goes out and the list reloads
                // from page 1.
                sendBroadcastMessage("loginsuc");
                showToast("取消成功！");
                loadData(true);
            }
        });
    }

    /**
     * Position of the last tapped row; the payment receiver relies on it, and it is 0 before any
     * tap.
     */
    int pos;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.pos = position;
        Intent intent = new Intent(mContext, NOrderDetailActivity.class);
        // The whole order object is passed to the detail screen under the "data" key.
        intent.putExtra("data", getAdapter().getItemData(position));
        startActivity(intent);
    }

    @Override
    public void onPull(PullBase<ListView> sender, boolean isPullDown) {
        // The pull indicator is closed at once, before the request; pull-down refreshes and
        // pull-up loads the next page.
        mListView.complete();
        loadData(isPullDown);
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        private TextView m_title;
        private ImageView m_pic;
        private TextView m_time;
        private TextView m_num;
        private TextView m_money;
        private TextView m_status;
        private TextView cancel_order;

        public Holder(View itemView) {
            super(itemView);
            m_title = (TextView) itemView.findViewById(R.id.m_title);
            m_pic = (ImageView) itemView.findViewById(R.id.m_pic);
            m_time = (TextView) itemView.findViewById(R.id.m_time);
            m_num = (TextView) itemView.findViewById(R.id.m_num);
            m_money = (TextView) itemView.findViewById(R.id.m_type);
            m_status = (TextView) itemView.findViewById(R.id.m_status);
            cancel_order = (TextView) itemView.findViewById(R.id.cancel_order);
        }
    }

    @Override
    public void things(View view) {
        // Click handler for the layout's views; only the finish button is handled, and it closes
        // the screen.
        switch (view.getId()) {
            case R.id.finish:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onViewCreated.
        unregisterReceiver(paySuc);
    }

    /**
     * Handles the "paysuc" broadcast by updating the row at pos.
     */
    class PaySuc extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The row at pos gets status 2, the paid status, and is removed and added back so the
            // list redraws it.
            OrderInfoBean resultsBean = getAdapter().getItemData(pos);
            resultsBean.setStatus(2);
            getAdapter().remove(pos);
            getAdapter().add(resultsBean);
        }
    }
}
