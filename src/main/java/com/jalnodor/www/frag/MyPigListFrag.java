/*
 * Lists the signed-in user's orders, 30 per page, in a pull-to-refresh list, optionally filtered
 * by a status derived from the "type" argument, and lets unpaid orders be cancelled. onViewCreated
 * registers the PaySuc receiver for "paysuc", reads the stored user, calls loadData(true) and
 * opens the base broadcast channel. Both onPull and an "order_reflash" broadcast re-enter
 * loadData. Tapping a row records its position in pos and opens the order detail; a later "paysuc"
 * broadcast uses pos to mark that order paid. delOrder sends the cancel request and broadcasts
 * "order_reflash" so the lists reload.
 */
package com.jalnodor.www.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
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
import com.jalnodor.www.act.NOrderDetailActivity;
import com.jalnodor.www.base.BaseFrag;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;

/**
 * 我的订单列表
 */
@ContentView(R.layout.frag_mypiglist)
public class MyPigListFrag extends BaseFrag<ListView, MyPigListFrag.Holder,OrderInfoBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

	private PullListView mListView;
	/**
	 * 1-based page index shared with the request callback, which steps it back when a later page
	 * can't be parsed.
	 */
	int page=1;
	@ViewID(R.id.load_layout)
	LinearLayout load_layout;
	@ViewID(R.id.progress)
	ImageView progress;
	AnimationDrawable animationDrawable;
	/**
	 * Tab value read from the fragment arguments; Tools.getOrderType maps it to the status filter,
	 * and -1 means no filter.
	 */
	String type="";
	/**
	 * Formats amounts with exactly two decimals, e.g. 12345 / 100.0 gives "123.45".
	 */
	DecimalFormat df =   new   DecimalFormat("0.00");
    /**
     * Position of the last tapped row, or -1 when none is pending; onItemClick sets it and PaySuc
     * clears it.
     */
    int pos = -1;
	PaySuc paySuc;
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		paySuc=new PaySuc();
		IntentFilter filter = new IntentFilter();
		filter.addAction("paysuc");
		// From API 33 a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps "paysuc" from being delivered by other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(paySuc, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(paySuc, filter);
		}
		type=getArguments().getString("type");
		mListView = (PullListView) getPullView();
		mListView.setEmptyLabel("暂无数据");
		mListView.setOnItemClickListener(this);
		mListView.setHeaderLayout(new LoadHeaderLayout());
		mListView.setFooterLayout(new LoadFooterLayout());
		mListView.setOnPullListener(this);
		// Reads the userinfo table; loadData uses the id of its first row and sends no request
		// when the table has no rows.
		user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
		loadData(true);
		openBroadcastReceiver();
	}

	private ArrayList<UserInfoBean> user;
	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		if (action.equals("order_reflash")) {
			loadData(true);

		}
	}


	/**
	 * A refresh hides the list behind the loader and clears the adapter; a load-more keeps the
	 * list visible and only starts the animation, so new rows are appended below the existing
	 * ones.
	 */
	public void loadData(boolean refresh){
		if(refresh){
			page=1;
			mListView.setVisibility(View.GONE);
			load_layout.setVisibility(View.VISIBLE);
			getAdapter().clear();
		}else{
			page++;
		}
		     animationDrawable = (AnimationDrawable) progress.getDrawable();
		animationDrawable.start();
		// A request is sent only when a stored user exists, and the uid comes from the first row.
		if(user != null && user.size()>0)  {
			String uid= user.get(0).getId();
		HttpParams params = new HttpParams("https://app.example/api/users/"+uid+"/orders/");
			params.addParameter("page", ""+page);
			params.addParameter("size", "30");
		// The status filter is sent only when the tab maps to something other than -1, so a tab
		// mapped to -1 gets orders of every status.
		if(Tools.getOrderType(type)!=-1) {
			params.addParameter("status", Tools.getOrderType(type));
		}
			params.setHeader(getHeader());
		params.noCache();

		request(params, new HttpUtils.OnHttpListener<String>() {


			@Override
			public void onComplete(HttpParams params, Header header, String body, boolean state) {
				mListView.setVisibility(View.VISIBLE);
				load_layout.setVisibility(View.GONE);
				animationDrawable.stop();
					OrderInfoListBean data = null;
					try {
						data = JsonUtils.jsonToObject(body, OrderInfoListBean.class);
					} catch (JsonException e) {
						e.printStackTrace();
					}
					// An empty result or unparsable data shows the empty view only on page 1, so
					// rows from earlier pages stay visible. Unparsable data on a later page steps
					// page back, so the next load-more asks for it again.
					if(data!=null&&data.getResults()!=null) {

						if (data.getResults().size() > 0) {
							mListView.showEmptyView(false);
							getAdapter().add(data.getResults());
						} else if (page == 1) {
							mListView.setEmptyLabel("暂无数据");
							mListView.showEmptyView(true);
						}
					}else{
              if(page==1){
                  mListView.showEmptyView(true);
			  }else{
                  page--;
			  }
					}



			}
		});
	}
	}


	@Override
	public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypiglist,null));
	}

	@Override
	public void onBindItemView(Holder holder, int position,final OrderInfoBean data,int viewType) {
		super.onBindItemView(holder, position, data, viewType);
        // The created time is shifted forward 8 hours before formatting, so a stored 10:00 is
        // shown as 18:00.
        DateTime time = new DateTime(data.getCreated());
		String c_time = time.plusHours(8).toString("yyyy-MM-dd HH:mm:ss");
		holder.m_time.setText("下单时间: "+c_time);
		// Status values outside 0–5 leave the label text as it was.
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
		// The cancel button's visibility follows the label set above, so only rows shown as unpaid
		// offer cancelling; the dialog's confirm button dismisses the dialog and calls delOrder
		// with this row's id.
		if(holder.m_status.getText().equals("未支付")){
           holder.cancel_order.setVisibility(View.VISIBLE);
			holder.cancel_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final InteractionDialog dialog = new InteractionDialog(mContext);
					dialog.setLeftBtnText("取消");
					dialog.setRightBtnText("确定");
					dialog.setMessageText("确定要取消订单吗？");
					dialog.setTitle("取消订单");
					dialog.setOnRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							delOrder(data.getId()+"");
						}
					});
					dialog.show();
				}
			});
		}else{
			holder.cancel_order.setVisibility(View.GONE);

		}
		// An unpaid order shows the fee of its last payment, labelled full price when it equals
		// item_fee and deposit otherwise; e.g. a fee of 5000 against an item_fee of 20000 shows a
		// deposit of 50.00.
		if(data.getStatus()==0){
			try{
				String price=df.format(data.getPayments().get(data.getPayments().size()-1).getFee()/100.0);
				if(data.getPayments().get(data.getPayments().size()-1).getFee()/100.0==data.getItem_fee()/100.0) {
					holder.m_money.setText("全款：\u00A5"+price);
				}else{
					holder.m_money.setText("订金：\u00A5"+price);
				}
			}catch (Exception e){
				e.printStackTrace();
				holder.m_money.setText("全款：\u00A5"+data.getItem_fee()/100.0);
				MyLog.loge("====:"+data.getId());

			}

		}else{
			// Every other status shows the amount paid, labelled full price when paid and total
			// are equal after division by 100, and deposit otherwise.
			String price=df.format(data.getPaid()/100.0);
			if(data.getPaid()/100==data.getTotal()/100) {
				holder.m_money.setText("全款：\u00A5"+price);
			}else{
				holder.m_money.setText("订金：\u00A5"+price);
			}
		}
		if(data.getItems()!=null&&data.getItems().size()>0) {

			// Only the first item sets the title: its farmer's name when present, otherwise its
			// status text from pigstutas; the count is the number of items.
			if(data.getItems().get(0).getFarmer()!=null){
				holder.m_title.setText(data.getItems().get(0).getFarmer().getName()+"家饲养");
				holder.m_pic.setImageResource(R.drawable.ndefult_pic);
			}else{
				holder.m_pic.setImageResource(R.drawable.ndefult_pic);
				holder.m_title.setText(pigstutas(data.getItems().get(0).getStatus()));
			}
			holder.m_num.setText("数量：" + data.getItems().size());
		}
	}
	/**
	 * Maps an item status from 0 to 5 to a label; any other value returns an empty string.
	 */
	public String pigstutas(int status){
		String result="";
		switch (status) {
			case 0:
				result="正在对接村民";
				break;
			case 1:
				result="对接完成";
				break;
			case 2:
				result="戴耳标中";
				break;
			case 3:
				result="戴耳标完成";
				break;
			case 4:
				result="生长中";
				break;
			case 5:
				result="饲养完成";
				break;

		}
		return result;
	}

	/**
	 * Sends a DELETE with an empty JSON body. On success "loginsuc" and "order_reflash" are
	 * broadcast; "order_reflash" reloads every tab from page 1, this one included.
	 */
	public  void  delOrder(String id){

		OkHttpUtils
				.delete()
				.url("https://app.example/api/orders/"+id+"/")
				.addHeader("authentication",getAuth())
				.requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// No broadcast is sent on error, so the list keeps showing the order as it
						// was.
						showToast("取消失败");
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response, int id) {
                          MyLog.loge(response);
							sendBroadcastMessage("loginsuc");
						showToast("取消成功！");
						sendBroadcastMessage("order_reflash");
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  // Stored so that PaySuc can find this order when the detail screen reports a payment.
		  pos=position;
		Intent intent = new Intent(mContext, NOrderDetailActivity.class);
		intent.putExtra("data",getAdapter().getItemData(position) );
		startActivity(intent);

	}

	@Override
	public void onPull(PullBase<ListView> refreshView, boolean refresh) {
		// Ends the pull indicator right away; loadData shows progress through the loader instead.
		mListView.complete();
		loadData(refresh);
	}


	@ContentView(0)
	public static class Holder extends ViewHolder {

		private TextView m_title;
		private TextView m_status,cancel_order;
		private TextView m_time;
		private TextView m_money;
		private ImageView m_pic;
		private TextView m_num;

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
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onViewCreated; the null check skips unregistering when
		// onViewCreated never ran.
		if(paySuc != null) {
			mContext.unregisterReceiver(paySuc);
		}
	}

	// Marks the last opened order as paid and moves it to the end of the list
    class PaySuc extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the tab whose row was opened has an order to mark.
			if (pos < 0) return;
			// Status 2 is the value onBindItemView labels as paid; removing the row and adding it
			// back moves it to the end, and resetting pos makes a repeated broadcast a no-op.
			OrderInfoBean resultsBean =getAdapter().getItemData(pos);
			resultsBean .setStatus(2);
			getAdapter().remove(pos);
			getAdapter().add(resultsBean);
			pos = -1;
		}

	}



}
