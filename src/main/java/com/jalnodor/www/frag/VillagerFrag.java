/*
 * Fills a pull-to-refresh screen with three farmer grids and a strip of village cards.
 * onViewCreated requests farmer type "2", and each parsed response binds one grid and starts the
 * next request in the chain 2 → 1 → 0. The type-0 response calls getList, which stores the village
 * list in homeListBean and lays out up to six cards. The click handlers pass homeListBean to other
 * screens, so they only show a toast until getList has succeeded. onResume reads the first stored
 * user to decide whether the add and search controls appear, and pulling restarts the whole chain.
 */
package com.jalnodor.www.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.pull.PullScrollView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.act.MineInfoAct;
import com.jalnodor.www.act.NNMoreVillageAct;
import com.jalnodor.www.act.NVillageAct;
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.act.VillageListAct;
import com.jalnodor.www.adapter.NVillagerAdapter;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 村民列表
 *
 */
@ContentView(R.layout.frag_villager)
public class VillagerFrag extends BaseFrag implements PullBase.OnPullListener<ScrollView> {
	/**
	 * gridview1, gridview2 and gridview3 receive farmers of types 2, 1 and 0 in that order;
	 * gridview4 is a plain LinearLayout that getList fills by hand.
	 */
	@ViewID(R.id.gridview1)
	MyGridView gridview1;
	@ViewID(R.id.gridview2)
	MyGridView gridview2;
	@ViewID(R.id.gridview3)
	MyGridView gridview3;
	@ViewID(R.id.gridview4)
	LinearLayout gridview4;
	@ViewID(R.id.more_villager1)
	TextView more_villager1;
	@ViewID(R.id.more_villager2)
	TextView more_villager2;
	@ViewID(R.id.more_villager3)
	TextView more_villager3;
	@ViewID(R.id.more_village)
	TextView more_village;
	@ViewID(R.id.add_new)
	TextView add_new;
	@ViewID(R.id.v_search)
	ImageView v_search;
	/**
	 * Taken from BaseFrag in onViewCreated; its pull listener is this fragment.
	 */
	PullScrollView mListView;
	/**
	 * Stays null until getList succeeds; every navigation click except add_new checks it and its
	 * results before use.
	 */
	HomeListBean homeListBean;
	/**
	 * Reloaded from the "userinfo" table in onResume and in getVillager; only the first row is
	 * ever read.
	 */
	List<UserInfoBean> user;
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		more_villager1.setOnClickListener(things);
		more_villager2.setOnClickListener(things);
		more_villager3.setOnClickListener(things);
		more_village.setOnClickListener(things);
		v_search.setOnClickListener(things);
		mListView = (PullScrollView) getPullView();
		mListView.setEmptyLabel("暂无数据");
		mListView.setHeaderLayout(new LoadHeaderLayout());
		mListView.setOnPullListener(VillagerFrag.this);
		// Only the first request of the chain is made here; types 1 and 0 and the village list
		// follow from the response callbacks.
		getVillager("2");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume, so the add and search controls follow whatever user row is stored
		// at that moment.
		user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
		if(user.size()>0){
			// utype 1 or 3 shows add and search; any other utype, or an empty table, hides both.
			if(user.get(0).getUtype()==1||user.get(0).getUtype()==3){
				add_new.setVisibility(View.VISIBLE);
				// The listener is attached only in this branch, so a click on add_new follows a
				// resume that found a first user row.
				add_new.setOnClickListener(things);
				v_search.setVisibility(View.VISIBLE);
			}else{
				add_new.setVisibility(View.GONE);
				v_search.setVisibility(View.GONE);
			}
		}else{
			add_new.setVisibility(View.GONE);
			v_search.setVisibility(View.GONE);
		}
	}
	View.OnClickListener things = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_villager1:
				if(homeListBean != null&&homeListBean.getResults() != null){
					// The three "more" buttons send type_sel "1", "2" and "3", and search sends
					// "4"; all pass the same bean, moreVillageType "0" and an empty v_id.
					startActivity(new Intent(mContext, NNMoreVillageAct.class).putExtra("bean", homeListBean).putExtra("moreVillageType","0").putExtra("v_id","").putExtra("type_sel","1"));
				}else{
					showToast("正在获取村庄数据...");
				}
				break;
			case R.id.more_villager2:
				if(homeListBean != null&&homeListBean.getResults() != null){
					startActivity(new Intent(mContext, NNMoreVillageAct.class).putExtra("bean", homeListBean).putExtra("moreVillageType","0").putExtra("v_id","").putExtra("type_sel","2"));
				}else{
					showToast("正在获取村庄数据...");
				}
				break;
			case R.id.more_villager3:
				if(homeListBean != null&&homeListBean.getResults() != null){
					startActivity(new Intent(mContext, NNMoreVillageAct.class).putExtra("bean", homeListBean).putExtra("moreVillageType","0").putExtra("v_id","").putExtra("type_sel","3"));
				}else{
					showToast("正在获取村庄数据...");
				}
				break;
			case R.id.more_village:
				if(homeListBean != null&&homeListBean.getResults() != null){
					startActivity(new Intent(mContext, VillageListAct.class).putExtra("bean", homeListBean));
				}else{
					showToast("正在获取村庄数据...");
				}
				break;
			case R.id.v_search:
				if(homeListBean != null&&homeListBean.getResults() != null){
					startActivity(new Intent(mContext, NNMoreVillageAct.class).putExtra("bean", homeListBean).putExtra("moreVillageType","0").putExtra("v_id","").putExtra("type_sel","4"));
				}else{
					showToast("正在获取村庄数据...");
				}
				break;
			case R.id.add_new:
				// Takes the id of the first user row read by the latest onResume or getVillager
				// call.
				getVillage(user.get(0).getId());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Requests page 1 with four farmers of the given type, without cache, adding customer_id only
	 * when a stored user exists.
	 */
	public void getVillager(String type){
		Header header = new Header();
		header.addHeader("authentication", getAuth());
		HttpParams params = new HttpParams(
				"https://farm.example/api/farmers/filter/type/"+type+"/");
		params.addParameter("page", 1);
		params.addParameter("size", "4");
		user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
		if(user.size()>0){
			params.addParameter("customer_id", user.get(0).getId());
		}
		params.setRequestHint("正在请求数据 ...");
		params.setHeader(header);
		params.noCache();
		request(params, new HttpUtils.OnHttpListener<String>() {
			@Override
			public void onComplete(HttpParams httpParams, Header header,String body, boolean success) {
				if(success){
					try {
						FarmerListBean data = JsonUtils.jsonToObject(body, FarmerListBean.class);
						NVillagerAdapter adapter = new NVillagerAdapter(mContext,
								data.getResults());
						// Type "2" fills gridview1 and requests "1"; type "1" fills gridview2 and
						// requests "0"; any other type fills gridview3 and calls getList, which
						// ends the chain.
						if(type.equals("2")){
							getVillager("1");
							gridview1.setAdapter(adapter);
							gridview1
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// Uses the list captured from this response, so a
											// tapped position indexes the same results the adapter
											// was built from.
											startActivity(new Intent(
													mContext,
													NVillagerAct.class)
													.putExtra(
															"bean",
															data.getResults()
																	.get(position)));
										}
									});
						}else if(type.equals("1")){
							getVillager("0");
							gridview2.setAdapter(adapter);
							gridview2
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											startActivity(new Intent(
													mContext,
													NVillagerAct.class)
													.putExtra(
															"bean",
															data.getResults()
																	.get(position)));
										}
									});
						}else{
							getList();
							gridview3.setAdapter(adapter);
							gridview3
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											startActivity(new Intent(
													mContext,
													NVillagerAct.class)
													.putExtra(
															"bean",
															data.getResults()
																	.get(position)));
										}
									});
						}
					} catch (Exception e) {
						// Parsing happens before the next request is made, so an exception here
						// also stops the rest of the chain without a toast.
						e.printStackTrace();
					}
				}else{
					// A failed request shows this toast and also ends the chain at this type.
					showToast("获取村民列表失败");
				}
			}
		});
	}

	/**
	 * Requests up to 1000 villages, keeps the full list in homeListBean for the navigation
	 * buttons, and shows only the first few as cards.
	 */
	public void getList(){
		Header header = new Header();
		header.addHeader("authentication", getAuth());
		HttpParams params = new HttpParams(
				"https://farm.example/mobile/village/");
		params.addParameter("page", "1");
		params.addParameter("size", "1000");
		params.setRequestHint("正在请求数据 ...");
		params.setHeader(header);
		request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
			@Override
			public void onComplete(HttpParams httpParams, Header header,HomeListBean data, boolean success) {
				if(success){
					try {
						homeListBean = data;
						ArrayList<HomeListBean.ResultsEntity>  villages = new ArrayList<HomeListBean.ResultsEntity>();
						// Caps the cards at six: 10 villages give indices 0 to 5, while 4 villages
						// are all shown.
						if(homeListBean.getResults().size() > 6){
							for (int i = 0; i < 6; i++) {
								villages.add(homeListBean.getResults().get(i));
							}
						}else{
							for (int i = 0; i < homeListBean.getResults().size(); i++) {
								villages.add(homeListBean.getResults().get(i));
							}
						}

						// drop the items of an earlier load before adding the new ones
						gridview4.removeAllViews();
						for (int i = 0; i < villages.size(); i++) {
							// Each card is inflated without a parent and added to gridview4 at the
							// end of its pass.
							View view = LayoutInflater.from(mContext).inflate(R.layout.item_homeview2, null);
							ImageView hv_pic = (ImageView) view.findViewById(R.id.hv_pic);
							TextView hv_title = (TextView) view.findViewById(R.id.hv_title);
							TextView hv_num = (TextView) view.findViewById(R.id.hv_num);
							// Final so the card's click listener opens the village it was built
							// from.
							final HomeListBean.ResultsEntity resultsEntity = villages.get(i);
							// A blank image field shows the bundled default picture; any other
							// value is loaded through Tools.loadImage.
							if("".equals(resultsEntity.getImage())){
								hv_pic.setImageResource(R.drawable.defult_pic);
							}else{
								Tools.loadImage(mContext, resultsEntity.getImage(), hv_pic);
							}
							hv_title.setText(resultsEntity.getName());
							// Joins the farmer count and pig count, for example 12 and 30 give
							// "12户 · 养殖30头".
							hv_num.setText(resultsEntity.getFarmer_count()+"户 · 养殖"+resultsEntity.getPig_count()+"头");
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(mContext,NVillageAct.class).putExtra("data", resultsEntity));
								}
							});
							gridview4 .addView(view);
						}
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Requests up to 1000 villages of the agent with this id and opens MineInfoAct with the
	 * result; a failed request does nothing.
	 */
	public void getVillage(String userId) {
		Header header = new Header();
		header.addHeader("authentication", getAuth());
		HttpParams params = new HttpParams("https://farm.example/api/agents/" + userId + "/villages/");
		params.addParameter("page", "1");
		params.addParameter("size", "1000");
		params.setRequestHint("正在请求数据 ...");
		params.setHeader(header);
		request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
			@Override
			public void onComplete(HttpParams httpParams, Header header,
			                       HomeListBean data, boolean success) {
				if (success) {
					startActivity(new Intent(mContext,
							MineInfoAct.class).putExtra("bean", data));
				}
			}
		});
	}
	@Override
	public void onPull(PullBase<ScrollView> pullLayout, boolean fromHeader) {
		// The pull indicator is completed at once, before the new data arrives, and the chain
		// restarts from type "2", rebinding all three grids and the village cards.
		mListView.complete();
		getVillager("2");
	}
}
