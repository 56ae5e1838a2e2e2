/*
 * A screen that lists farmers in a paged pull-to-refresh grid, filtered by village or by household
 * type, with a search by name or phone number. onViewCreated reads the intent extras and builds
 * the two filter dropdowns. It then either applies a preset household filter from "type_sel" or
 * loads page 1. loadData picks the endpoint from the shared filter fields type_v_txt, type_t_txt,
 * moreVillageType and v_id, and adds results to the base adapter. searchThing replaces the list
 * with one large result page and blocks pull loading until a later loadData succeeds. Tapping an
 * item either returns the farmer to the caller (when admin_id is set) or opens NVillagerAct.
 */
package com.jalnodor.www.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullGridView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.util.ArrayList;

/**
 * Binds the layout and ties the base class to a GridView showing FarmerBean items through Holder;
 * also handles grid taps and pull gestures.
 */
@ContentView(R.layout.act_nnmorevillage)
public class NNMoreVillageAct extends BaseAct<GridView, NNMoreVillageAct.Holder, FarmerBean>implements
        AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {
	/**
	 * Obtained from getPullView; during every request it is hidden while load_layout with the
	 * animated progress image is shown, and the two swap back in the callback.
	 */
	private PullGridView mListView;

	/**
	 * Village list passed in the "bean" extra; initView iterates its results to fill v_list and
	 * later maps a chosen village name back to its id, so the extra must be present.
	 */
	HomeListBean bean;

	@ViewID(R.id.type_view)
	RelativeLayout type_view;

	@ViewID(R.id.btn_a1)
	TextView btn_a1;
	@ViewID(R.id.btn_a2)
	TextView btn_a2;
	@ViewID(R.id.btn_a3)
	TextView btn_a3;

	@ViewID(R.id.load_layout)
	LinearLayout load_layout;
	@ViewID(R.id.progress)
	ImageView progress;

	@ViewID(R.id.v_list)
	ListView v_list;
	/**
	 * Village names in the same order as bean's results, so a v_list position indexes straight
	 * into it.
	 */
	ArrayList<String> strings;

	@ViewID(R.id.t_list)
	ListView t_list;
	/**
	 * Labels for the household-type dropdown; the t_list click maps the second label to code "1",
	 * the first to "0" and any other to "2".
	 */
	private String[] data = { "留守户", "贫困户", "特困户" };

	/**
	 * Equal to "0" selects the all-farmers endpoint when no filter is set; any other value loads
	 * the farmers of village v_id.
	 */
	String moreVillageType = "";
	String v_id = "";
	/**
	 * Stays empty unless the caller passes it; when non-empty it is sent as a request parameter
	 * and makes an item tap return a result instead of opening details.
	 */
	String admin_id = "";
	/**
	 * Reassigned at the start of each request and stopped in that request's callback, so
	 * searchThing and loadData share it.
	 */
	AnimationDrawable animationDrawable;
	/*
	 * 下拉加载标志位
	 */
	boolean isCanPull = true;

	@ViewID(R.id.search_btn)
	EditText search_btn;

	/**
	 * Village id filter and household type code filter; every selection path sets one and clears
	 * the other, and loadData checks the village filter first.
	 */
	String type_v_txt = "";
	String type_t_txt = "";

	/**
	 * Click dispatcher: btn_a1 clears both filters and reloads, btn_a2 and btn_a3 toggle their
	 * dropdowns, and spic runs the search.
	 */
	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.finish:
			finish();
			break;

		case R.id.btn_a1:
			t_list.setVisibility(View.GONE);
			v_list.setVisibility(View.GONE);
			btn_a1.setTextColor(Color.parseColor("#D64445"));
			btn_a2.setTextColor(Color.parseColor("#9E9E9E"));
			btn_a3.setTextColor(Color.parseColor("#9E9E9E"));

			btn_a2.setSelected(false);
			btn_a3.setSelected(false);

			type_v_txt = "";
			type_t_txt = "";
			btn_a2.setText("村子");
			btn_a3.setText("家庭情况");
			page = 1;

			loadData(true);
			break;

		case R.id.btn_a2:
			// Opening one dropdown closes the other and highlights its button; tapping the same
			// button again closes it and removes the highlight.
			if (v_list.getVisibility() == View.GONE) {
				t_list.setVisibility(View.GONE);
				v_list.setAnimation(moveToViewBottom());
				v_list.setVisibility(View.VISIBLE);

				btn_a1.setTextColor(Color.parseColor("#9E9E9E"));
				btn_a2.setTextColor(Color.parseColor("#D64445"));
				btn_a3.setTextColor(Color.parseColor("#9E9E9E"));

				btn_a2.setSelected(true);
				btn_a3.setSelected(false);

			} else {
				v_list.setVisibility(View.GONE);
				btn_a2.setTextColor(Color.parseColor("#9E9E9E"));
				btn_a2.setSelected(false);
			}

			break;
		case R.id.btn_a3:
			if (t_list.getVisibility() == View.GONE) {
				btn_a3.setTextColor(Color.parseColor("#D64445"));
				btn_a1.setTextColor(Color.parseColor("#9E9E9E"));
				btn_a2.setTextColor(Color.parseColor("#9E9E9E"));
				
				t_list.setAnimation(moveToViewBottom());
				t_list.setVisibility(View.VISIBLE);
				v_list.setVisibility(View.GONE);

				btn_a2.setSelected(false);
				btn_a3.setSelected(true);

			} else {
				t_list.setVisibility(View.GONE);
				btn_a3.setTextColor(Color.parseColor("#9E9E9E"));
				btn_a3.setSelected(false);
			}
			break;
		case R.id.spic:
			// An empty query only shows a toast and sends no request; the keyboard is hidden in
			// either case.
			if("".equals(search_btn.getText().toString())){
				showToast("请输入村民姓民");
			}else{
				searchThing(search_btn.getText().toString());
			}
			//隐藏输入法
			InputMethodManager imm = (InputMethodManager) search_btn.getContext()
		            .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
		            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		bean = (HomeListBean) getIntent().getSerializableExtra("bean");
		moreVillageType = getIntent().getStringExtra("moreVillageType");
		v_id = getIntent().getStringExtra("v_id");

		// Keeping the empty-string default lets every later check use "".equals instead of a null
		// test.
		if (getIntent().getStringExtra("admin_id") != null) {
			admin_id = getIntent().getStringExtra("admin_id");
		}

		mListView = (PullGridView) getPullView();
		// set empty view text
		mListView.setEmptyLabel("暂无数据");
		// set item click listener
		mListView.setOnItemClickListener(this);
		// 初始设置
		mListView.setHeaderLayout(new LoadHeaderLayout());
		mListView.setFooterLayout(new LoadFooterLayout());
		// 设置回调，实现数据获取和UI更新
		mListView.setOnPullListener(this);

		initView();

		// Any change of scroll state closes both dropdowns and clears the highlight on btn_a2 and
		// btn_a3; btn_a1 keeps its colour.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				t_list.setVisibility(View.GONE);
				v_list.setVisibility(View.GONE);
				btn_a2.setTextColor(Color.parseColor("#9E9E9E"));
				btn_a3.setTextColor(Color.parseColor("#9E9E9E"));
				btn_a2.setSelected(false);
				btn_a3.setSelected(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		
		// 监听软键盘的搜索键
		search_btn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false; 
				// Only the keyboard's search action is handled; returning true consumes it, and
				// any other action returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					//隐藏输入法
					InputMethodManager imm = (InputMethodManager) search_btn.getContext()
				            .getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
				            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					if("".equals(search_btn.getText().toString())){
						showToast("请输入村民姓民");
					}else{
						searchThing(search_btn.getText().toString());
					}
					
					flag = true;
		         }
				
				return flag;
			}
		}); 
		
		// 获取跳转过来的筛选结果成员
		if (getIntent().getStringExtra("type_sel") != null) {
			
			btn_a3.setTextColor(Color.parseColor("#D64445"));
			btn_a1.setTextColor(Color.parseColor("#9E9E9E"));
			btn_a2.setTextColor(Color.parseColor("#9E9E9E"));
			
			btn_a2.setSelected(false);
			btn_a3.setSelected(true);
			
			if ("1".equals(getIntent().getStringExtra("type_sel"))) {
				btn_a3.setText("特困户");
				type_t_txt = "2";
				type_v_txt = "";
				btn_a2.setText("村子");

				loadData(true);

			} else if ("2".equals(getIntent().getStringExtra("type_sel"))) {
				btn_a3.setText("贫困户");
				type_t_txt = "1";
				type_v_txt = "";
				btn_a2.setText("村子");

				loadData(true);

			} else if ("3".equals(getIntent().getStringExtra("type_sel"))) {
				btn_a3.setText("留守户");
				type_t_txt = "0";
				type_v_txt = "";
				btn_a2.setText("村子");

				loadData(true);

			} else {
				type_view.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				load_layout.setVisibility(View.GONE);

			}
		} else {
			loadData(true);
		}
		
		// 注册自定义动态广播消息
		openBroadcastReceiver();
	}

	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		if(action.equals("vreflush")){
			loadData(true);
		}
		
	}

	
	/**
	 * Sends the keyword as cellphone_no or name depending on isPhoneNumber, and asks for page 1
	 * with size 1000 so the matches come back in one response. On success with results it replaces
	 * the list and sets isCanPull false, so pulls do nothing until a loadData succeeds again. An
	 * empty result or a failure keeps the current list and shows a toast.
	 */
	public void searchThing(String keyword){
		mListView.setVisibility(View.GONE);
		load_layout.setVisibility(View.VISIBLE);

		animationDrawable = (AnimationDrawable) progress.getDrawable();
		animationDrawable.start();

		Header header = new Header();
		header.addHeader("authentication", getAuth());
		
		HttpParams params = new HttpParams("https://farm.example/api/farmers/search/");
		if(isPhoneNumber(keyword)){
			params.addParameter("cellphone_no", keyword);
		}else{
			params.addParameter("name", keyword);
		}
		params.addParameter("page", "1");
		params.addParameter("size", "1000");
		params.setRequestHint("正在请求数据 ...");
		params.setHeader(header);
		
		params.noCache();

		request(params, new HttpUtils.OnHttpListener<FarmerListBean>() {
			@Override
			public void onComplete(HttpParams params, Header header,
					FarmerListBean data, boolean success) {
				mListView.setVisibility(View.VISIBLE);
				load_layout.setVisibility(View.GONE);
				animationDrawable.stop();
				if (success) {
					if(data.getResults().size()>0){
						getAdapter().clear();
						getAdapter().add(data.getResults());
						isCanPull = false;
					}else{
						showToast("暂无数据");
					}
				} else {
					showToast("暂无数据");
				}

			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fills both dropdowns; each selection closes its dropdown, resets the other filter's label
	 * and reloads from page 1.
	 */
	public void initView() {
		// t_list

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_itemn, data);

		t_list.setAdapter(adapter);

		t_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				t_list.setVisibility(View.GONE);
				String label = data[position];
				btn_a3.setText(label);
				if (label.equals("贫困户")) {
					type_t_txt = "1";
				} else if (label.equals("留守户")) {
					type_t_txt = "0";
				} else {
					type_t_txt = "2";
				}

				type_v_txt = "";
				btn_a2.setText("村子");

				loadData(true);

			}
		});

		// v_list

		strings = new ArrayList<>();

		for (HomeListBean.ResultsEntity village : bean.getResults()) {
			strings.add(village.getName());
		}

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.simple_list_itemn, strings);

		v_list.setAdapter(adapter1);

		v_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				v_list.setVisibility(View.GONE);

				String name = strings.get(position);
				btn_a3.setText("家庭情况");
				btn_a2.setText(name);

				// The id is found by name, so if two villages share a name the first one in the
				// list is used.
				for (HomeListBean.ResultsEntity village : bean.getResults()) {
					if (village.getName().equals(name)) {
						type_v_txt = village.getId()+"";
						break;
					}
				}

				type_t_txt = "";
				loadData(true);

			}
		});

	}

	/**
	 * Current page, 1-based; loadData resets it to 1 on refresh and increments it before loading
	 * the next page.
	 */
	int page = 1;// 页数 默认1

	/**
	 * refresh true restarts at page 1 and clears the list first; false only advances the page and
	 * appends. Every filter change and broadcast calls this with true.
	 */
	public void loadData(boolean refresh) {
		// The adapter is cleared before the request is sent, so the grid is already empty while it
		// loads; if a refresh fails and nothing is stored, it stays empty.
		if (refresh) {
			page = 1;
			getAdapter().clear();
		} else {
			page++;
		}

		mListView.setVisibility(View.GONE);
		load_layout.setVisibility(View.VISIBLE);

		animationDrawable = (AnimationDrawable) progress.getDrawable();
		animationDrawable.start();
		
		Header header = new Header();
		header.addHeader("authentication", getAuth());
		
		HttpParams params;
		
		// Endpoint priority: village filter, then type filter, then all farmers when
		// moreVillageType is "0", else village v_id. For example, type_v_txt "" and type_t_txt "1"
		// request the filter/type/1/ path.
		if(!type_v_txt.equals("")){
			params = new HttpParams("https://farm.example/api/villages/"+type_v_txt+"/farmers/");
		}else{
			if(!type_t_txt.equals("")){
				params = new HttpParams("https://farm.example/api/farmers/filter/type/"+type_t_txt+"/");
			}else if (moreVillageType.equals("0")) {
				params = new HttpParams("https://farm.example/api/farmers/");
			}else{
				params = new HttpParams("https://farm.example/api/villages/"+v_id+"/farmers/");
			} 
		}
		 // Every request asks for 20 items, so each pull-up adds at most one page of 20.
		 params.addParameter("page", page);
		 params.addParameter("size", "20");
		 
		 if (!"".equals(admin_id)) {
			 params.addParameter("admin_id", admin_id);
		 }
		params.setRequestHint("正在请求数据 ...");
		params.setHeader(header);

		params.noCache();
		request(params, new HttpUtils.OnHttpListener<String>() {
			@Override
			public void onComplete(HttpParams params, Header header,
					String data, boolean success) {
				mListView.setVisibility(View.VISIBLE);
				load_layout.setVisibility(View.GONE);
				animationDrawable.stop();
				if (success) {
					// The raw response is stored first and then parsed from storage, so the stored
					// copy is always the last successful response. If parsing yields nothing on a
					// next-page load, page steps back so the next pull asks for the same page
					// again.
					PerfHelper.setInfo("VillageFarmerBeanall", data);
					FarmerListBean bean = null;
					try {
						bean = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall"), FarmerListBean.class);
					} catch (JsonException e) {
						e.printStackTrace();
					} 
					if (bean != null && bean.getResults() != null) {
						getAdapter().add(bean.getResults());
					} else if (!refresh) {
						page--;
					}

					// Set after any successful load, which re-enables pulling after a search had
					// disabled it.
					isCanPull = true;
				} else {
					// Only a reset request falls back to the stored response; a failed next-page
					// request leaves the list as it is and steps the page counter back.
					if (!refresh) page--;
					if (refresh) {
						// The storage key is the same for every endpoint, so this fallback shows
						// whatever the last successful load returned, whichever filter produced
						// it.
						if(!"".equals(PerfHelper.getStringData("VillageFarmerBeanall"))){
							FarmerListBean bean = null;
							try {
								bean = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall"), FarmerListBean.class);
							} catch (JsonException e) {
								e.printStackTrace();
							} 
							if (bean != null && bean.getResults() != null) {
								getAdapter().add(bean.getResults());
							}
						}
					}

				}
			}
		});

	}

	/*
	 * 创建item
	 */
	@Override
	public Holder onMakeViewHolder(ViewGroup parent, int position,
			int viewType) {

		// Inflated with a null parent, so the item's root layout parameters from the XML are not
		// applied against the grid.
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_homeadapter3, null));
	}

	@Override
	public void onBindItemView(Holder holder, int position,
			FarmerBean data, int type) {
		super.onBindItemView(holder, position, data, type);
		// An empty avatar string shows the bundled default picture; otherwise Tools loads the
		// image from the avatar value.
		if ("".equals(data.getAvatar())) {
			holder.hd_pic.setImageResource(R.drawable.defult_pic);
		} else {
			Tools.loadImage(mContext, data.getAvatar(), holder.hd_pic);
		}

		holder.v_name.setText(data.getName());
		holder.v_num.setText(data.getOrder_size() + "只在养");

		// ftype 2 and 1 get their labels; any other value blanks the label and makes it INVISIBLE,
		// which keeps its space so rows stay aligned.
		if (data.getFtype() == 2) {
			holder.v_type.setText("特困户");
			holder.v_type.setVisibility(View.VISIBLE);
		} else {
			if (data.getFtype() == 1) {
				holder.v_type.setText("贫困户");
				holder.v_type.setVisibility(View.VISIBLE);
			} else {
				holder.v_type.setText("");
				holder.v_type.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * With admin_id set, the screen returns the farmer's name and its id as a string under result
	 * code 0 and closes; otherwise it opens NVillagerAct with the whole FarmerBean.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!"".equals(admin_id)) {
			Intent intent = new Intent();
			intent.putExtra("name", getAdapter().getItemData(position).getName());
			intent.putExtra("id", getAdapter().getItemData(position).getId() + "");
			setResult(0, intent);// 设置返回数据
			finish();
		} else {
			startActivity(new Intent(mContext, NVillagerAct.class).putExtra(
					"bean", getAdapter().getItemData(position)));
		}
	}

	/**
	 * complete() runs first, so the pull indicator stops at once whatever happens next. A
	 * pull-down reloads page 1 and a pull-up loads the next page, but only while isCanPull is
	 * true.
	 */
	@Override
	public void onPull(PullBase<GridView> refreshView, boolean isPullDown) {
		mListView.complete();
		if (isCanPull) {
			loadData(isPullDown);
		}
	}

	/**
	 * Looks up the four item views once per inflated row so binding only sets their contents.
	 */
	@ContentView(0)
	public static class Holder extends ViewHolder {

		public Holder(View convertView) {
			super(convertView);
			hd_pic = (ImageView) convertView.findViewById(R.id.hd_pic);

			v_name = (TextView) convertView.findViewById(R.id.v_name);
			v_type = (TextView) convertView.findViewById(R.id.v_type);

			v_num = (TextView) convertView.findViewById(R.id.v_num);

		}

		ImageView hd_pic;

		TextView v_name;
		TextView v_type;
		TextView v_num;
	}

}
