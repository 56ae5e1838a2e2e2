/*
 * Shows the signed-in user's orders as a pull-to-refresh list that loads 30 orders per page from
 * the user's orders endpoint. Each row shows the order time, status, amount, farmer and item
 * count, and unpaid orders get a cancel button. onViewCreated registers a "paysuc" receiver, reads
 * the stored user and calls loadData(true). Later pulls call loadData again, and the page field is
 * shared between loadData and its response callback. Tapping a row saves its position in pos,
 * which the receiver later uses to mark that order as paid.
 */
package com.jalnodor.www.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

@ContentView(R.layout.act_mypiglist)
public class MyPigListAct extends BaseAct<ListView, MyPigListAct.Holder, OrderInfoBean>
		implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

	/**
	 * The base class's pull view, cast to PullListView in onViewCreated, so loadData must not run
	 * before that.
	 */
	private PullListView mListView;
	/**
	 * Shown during a page-1 reload and hidden again as soon as any response arrives.
	 */
	@ViewID(R.id.load_layout)
	LinearLayout load_layout;
	@ViewID(R.id.progress)
	ImageView progress;
	/**
	 * Taken from the progress image on each load, and stopped in the response callback.
	 */
	AnimationDrawable animationDrawable;
	/**
	 * Rows read from the "userinfo" SQL store; only the first row's id is used, and when the list
	 * is null or empty loadData sends no request.
	 */
	private ArrayList<UserInfoBean> user;

	/**
	 * The 1-based page to request; a refresh resets it to 1, a load-more adds 1, and a later page
	 * that can't be parsed takes it back.
	 */
	int page = 1;

	@Override
	public void things(View view) {

	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		setTitle("我的妞妞");
		setBackDrawable(getResources().getDrawable(R.drawable.title_back));
		setSlideBack(true);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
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
		// Read before loadData(true), because loadData needs the user id.
		user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
		loadData(true);
	}

	/**
	 * With refresh true it requests page 1, hides the list behind the loading layout and clears
	 * the adapter; with false it asks for the next page. After two load-mores page is 3, and a
	 * pull down sets it back to 1.
	 */
	public void loadData(boolean refresh) {
		if (refresh) {
			page = 1;
			mListView.setVisibility(View.GONE);
			load_layout.setVisibility(View.VISIBLE);
			getAdapter().clear();
		} else {
			page = page + 1;
		}
		animationDrawable = (AnimationDrawable) progress.getDrawable();
		animationDrawable.start();
		if (user != null && user.size() > 0) {

			String uid = user.get(0).getId();
			// For example, the second load asks for page=2&size=30 with the headers from
			// getHeader.
			HttpParams httpParams = new HttpParams("https://shop.example/api/users/" + uid + "/orders/");
			httpParams.addParameter("page", page + "");
			httpParams.addParameter("size", "30");
			httpParams.setHeader(getHeader());
			httpParams.noCache();
			request(httpParams, new HttpUtils.OnHttpListener<String>() {
				@Override
				public void onComplete(HttpParams params, Header headers, String result, boolean success) {

					// The success flag is never checked, so a failed request is handled only
					// through what the result parses to.
					mListView.setVisibility(View.VISIBLE);
					load_layout.setVisibility(View.GONE);

					animationDrawable.stop();
					// Stays null when jsonToObject throws, which sends control to the unparseable
					// branch below.
					OrderInfoListBean listBean = null;
					try {
						listBean = JsonUtils.jsonToObject(result, OrderInfoListBean.class);
					} catch (JsonException e) {
						e.printStackTrace();
					}

					// When the result is empty or can't be parsed, the empty view is shown only on
					// page 1, so rows from earlier pages stay visible. A later page that can't be
					// parsed steps page back, so the next load-more asks for it again.
					if (listBean != null && listBean.getResults() != null) {

						if (listBean.getResults().size() > 0) {
							mListView.showEmptyView(false);

							// New rows go after the earlier pages' rows; on a refresh the adapter
							// was cleared first, so page 1 replaces the list.
							getAdapter().add(listBean.getResults());

						} else if (page == 1) {
							mListView.setEmptyLabel("暂无数据");
							mListView.showEmptyView(true);
						}
					} else if (page == 1) {
						mListView.showEmptyView(true);
					} else {
						page--;
					}
				}


			});
		}

	}


	/**
	 * Inflated with a null root; the list attaches the row view itself.
	 */
	@Override
	public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypiglist, null));
	}

	@Override
	public void onBindItemView(Holder itemHolder, final int index, final OrderInfoBean data, int type) {
		super.onBindItemView(itemHolder, index, data, type);
		// Joda parses the created value and shifts it forward 8 hours before formatting, so a
		// created value at 02:00 is shown as 10:00.
		String time = new DateTime(data.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss");
		itemHolder.m_time.setText("下单时间: " + time);

		// Status codes 0 to 5 each set a label; for any other code this switch does not touch the
		// label.
		switch (data.getStatus()) {
			case 0:
				itemHolder.m_status.setText("未支付");
				break;
			case 1:
				itemHolder.m_status.setText("已取消");
				break;
			case 2:
				itemHolder.m_status.setText("已支付");
				break;
			case 3:
				itemHolder.m_status.setText("已支付定金");
				break;
			case 4:
				itemHolder.m_status.setText("退款中");
				break;
			case 5:
				itemHolder.m_status.setText("已退款");
				break;
		}
		// Compares against the label text rather than the code, so the label for case 0 and this
		// string must change together.
		if (itemHolder.m_status.getText().equals("未支付")) {
			itemHolder.cancel_order.setVisibility(View.VISIBLE);
			itemHolder.cancel_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final InteractionDialog dialog = new InteractionDialog(MyPigListAct.this);
					dialog.setLeftBtnText("取消");
					dialog.setRightBtnText("确定");
					dialog.setMessageText("确定要取消订单吗？");
					dialog.setTitle("取消订单");

					dialog.setOnRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dialog.dismiss();
							// Sends the numeric order id as a string to delOrder.
							delOrder(data.getId() + "");
						}
					});

					dialog.show();
				}
			});
		} else {
			itemHolder.cancel_order.setVisibility(View.GONE);
		}


		// For unpaid orders the amount comes from the last payment; for all other statuses it
		// compares paid with total.
		if (data.getStatus() == 0) {
			try {
				// Fees are divided by 100, so 150000 becomes 1500.0. With an item fee of 150000
				// and a last payment of 50000, the row reads "订金：¥500.0"; equal values give "全款".
				float total = data.getPayments().get(data.getPayments().size() - 1).getFee() / 100;

				float deposit = data.getItem_fee() / 100;

				itemHolder.m_money.setText(total == deposit ? ("全款：¥" + total) : ("订金：¥" + total));

			} catch (Exception e) {
				e.printStackTrace();
				itemHolder.m_money.setText("全款：¥" + data.getItem_fee() / 100 + "");
				MyLog.loge("====:" + data.getId());
			}
		} else {
			float total = data.getPaid() / 100;
			float deposit = data.getTotal() / 100;

			itemHolder.m_money.setText(total == deposit ? ("全款：¥" + total) : ("订金：¥" + total));
		}


		// The title, picture and count are set only when the order has at least one item, and they
		// come from the first item. Without a farmer, the row shows a default picture and the
		// item's stage label from pigstutas.
		if (data.getItems() != null && data.getItems().size() > 0) {
			if (data.getItems().get(0).getFarmer() != null) {
				itemHolder.m_title.setText(data.getItems().get(0).getFarmer().getName() + "家饲养");
				Tools.loadImage(this, data.getItems().get(0).getFarmer().getAvatar(), itemHolder.m_pic);

			} else {
				itemHolder.m_pic.setImageResource(R.drawable.ndefult_pic);
				itemHolder.m_title.setText(pigstutas(data.getItems().get(0).getStatus()));
			}
			itemHolder.m_num.setText("数量：" + data.getItems().size());
		}


	}

	@Override
	public String pigstutas(int status) {
		String status_name = "";
		switch (status) {
			case 0:
				status_name = "正在对接村民";
				break;
			case 1:
				status_name = "对接完成";
				break;
			case 2:
				status_name = "戴耳标中";
				break;
			case 3:
				status_name = "戴耳标完成";
				break;
			case 4:
				status_name = "生长中";
				break;
			case 5:
				status_name = "饲养完成";
				break;
		}
		return status_name;
	}

	/**
	 * Sends a DELETE with the authentication header and an empty JSON body. On success it
	 * broadcasts "loginsuc", shows a toast and reloads page 1; on error it only shows a failure
	 * toast.
	 */
	public void delOrder(String id) {
		OkHttpUtils.delete()
				.url("https://shop.example/api/orders/" + id + "/")
				.addHeader("authentication", getAuth())
				.requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""))
				.build()
				.execute(new StringCallback() {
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
						sendBroadcastMessage("loginsuc");
						showToast("取消成功！");
						loadData(true);
					}
				});
	}


	/**
	 * The position of the last tapped row, which PaySuc reads; it is 0 until a row is tapped.
	 */
	int pos;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Saved before the detail screen opens, so that a later "paysuc" broadcast updates this
		// row.
		pos = position;
		Intent intent = new Intent(mContext, NOrderDetailActivity.class);
		intent.putExtra("data", getAdapter().getItemData(position));
		startActivity(intent);
	}

	/**
	 * isPullDown is passed as the refresh flag. True reloads page 1; false loads the next page.
	 */
	@Override
	public void onPull(PullBase<ListView> base, boolean isPullDown) {
		// complete() is called before loading, so the pull indicator closes without waiting for
		// the response.
		mListView.complete();
		loadData(isPullDown);
	}


	/**
	 * Finds each row's views once, when the row is created.
	 */
	@ContentView(0)
	public static class Holder extends ViewHolder {

		private TextView m_num;
		private ImageView m_pic;
		private TextView m_money;
		private TextView m_title;
		private TextView m_time;
		private TextView m_status;
		private TextView cancel_order;


		public Holder(View itemView) {
			super(itemView);
			m_title = (TextView) itemView.findViewById(R.id.m_title);
			m_pic = (ImageView) itemView.findViewById(R.id.m_pic);
			m_time = (TextView) itemView.findViewById(R.id.m_time);

			m_num = (TextView) itemView.findViewById(R.id.m_num);
			// The amount text is written into the view whose id is m_type.
			m_money = (TextView) itemView.findViewById(R.id.m_type);
			m_status = (TextView) itemView.findViewById(R.id.m_status);
			cancel_order = (TextView) itemView.findViewById(R.id.cancel_order);
		}
	}

	PaySuc paySuc;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onViewCreated.
		unregisterReceiver(paySuc);
	}

	/**
	 * On "paysuc" it sets the order at pos to status 2, which shows as paid. It then removes the
	 * order and adds it back so the adapter binds it again.
	 */
	class PaySuc extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			OrderInfoBean resultsBean = getAdapter().getItemData(pos);
			resultsBean.setStatus(2);
			getAdapter().remove(pos);
			getAdapter().add(resultsBean);
		}
	}
}
