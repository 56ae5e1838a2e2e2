/*
 * Shows a pull-to-refresh grid of farmers, fetched page by page at 20 per page, and opens a detail
 * screen when a farmer is tapped. onViewCreated wires up the grid and calls loadData(true). Each
 * pull goes through onPull into loadData, whose callback fills the adapter that onMakeViewHolder
 * and onBindItemView render. loadData and its callback share the page counter. Each successful
 * response body is kept in PerfHelper under one key, so a failed refresh can show it again.
 */
package com.jalnodor.www.frag;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * 更多村户界面
 */
@ContentView(R.layout.frag_morevillage)
public class MoreVillageFrag extends BaseFrag<GridView, MoreVillageFrag.Holder,FarmerBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {

	private PullGridView mListView;
	/**
	 * 1-based number of the last requested page; a refresh resets it to 1 and each load-more
	 * increments it before sending the request.
	 */
	int page=1;
	@ViewID(R.id.load_layout)
	LinearLayout load_layout;
	@ViewID(R.id.progress)
	ImageView progress;
AnimationDrawable animationDrawable;
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		mListView = (PullGridView) getPullView();
		mListView.setEmptyLabel("暂无数据");
		mListView.setOnItemClickListener(this);
		mListView.setHeaderLayout(new LoadHeaderLayout());
	mListView.setFooterLayout(new LoadFooterLayout());
	mListView.setOnPullListener(this);
		loadData(true);
	}


	/**
	 * A refresh clears the adapter first, so the response replaces the grid; a load-more keeps the
	 * existing rows and appends to them. In both cases the grid is hidden behind the animated
	 * loader until the callback runs.
	 */
	public void loadData(boolean refresh){
		if(refresh){
			page=1;
			getAdapter().clear();
		}else{
			page++;
		}
	mListView.setVisibility(View.GONE);
		load_layout.setVisibility(View.VISIBLE);
	     // The progress image's drawable must be an AnimationDrawable or the cast throws; the
	     // reference is kept in a field so the callback can stop the same animation.
	     animationDrawable = (AnimationDrawable) progress.getDrawable();
		animationDrawable.start();
		Header header = new Header();
		header.addHeader("authentication", getAuth());
		HttpParams params = new HttpParams("https://app.example/api/farmers/");
		params.addParameter("page", page);
		params.addParameter("size", "20");
		params.setRequestHint("正在请求数据 ...");
		params.setHeader(header);
		params.noCache();
		request(params, new HttpUtils.OnHttpListener<String>() {


			@Override
			public void onComplete(HttpParams params, Header header, String body, boolean success) {

				mListView.setVisibility(View.VISIBLE);
				load_layout.setVisibility(View.GONE);
				animationDrawable.stop();
				if (success) {
					// Every successful body, load-more pages included, overwrites this key, so the
					// cache holds the last page received; the body is then parsed back from the
					// stored copy.
					PerfHelper.setInfo("VillageFarmerBeanall", "");
					PerfHelper.setInfo("VillageFarmerBeanall", body);
					FarmerListBean data = null;
					try {
						data= JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall"), FarmerListBean.class);
					} catch (JsonException e) {
						e.printStackTrace();
					}
					// A body that fails to parse leaves data null and adds nothing, with the
					// loader already hidden.
					if (data != null) {
						getAdapter().add(data.getResults());
					}
				} else {
					// On failure, a refresh falls back to the cached list; a load-more steps page back
					if(!refresh) page--;
					if(refresh){
						// An empty stored string means nothing has been cached yet, so the grid
						// stays empty.
						if (!"".equals(PerfHelper.getStringData("VillageFarmerBeanall"))) {
							FarmerListBean data = null;
							try {
								data= JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall"), FarmerListBean.class);
							} catch (JsonException e) {
								e.printStackTrace();
							}
							if (data != null) {
								getAdapter().add(data.getResults());
							}
						}
					}
				}

			}
		});

	}


	@Override
	public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_morevillage,null));
	}

	@Override
	public void onBindItemView(Holder holder, int position,FarmerBean data,int viewType) {
		super.onBindItemView(holder, position, data, viewType);

		holder.name.setText(data.getName());

		// The avatar may hold several URLs joined by ';' and only the first is loaded, e.g.
		// "a.jpg;b.jpg" loads "a.jpg".
		if(!data.getAvatar().contains(";")) {
			Tools.loadImage(getActivity(), data.getAvatar(), holder.pic);
		}else{
			Tools.loadImage(getActivity(), data.getAvatar().split(";")[0], holder.pic);
		}
		holder.des.setText(data.getSize()+data.getOrder_size()+"只猪正在养");
		// An ftype of 0 or 1 gets its own label; every other value, negatives included, falls
		// through to the third label.
		if(data.getFtype()==0){

			holder.type.setText("留守户");
		}else if(data.getFtype()==1){
			holder.type.setText("贫困户");
		}else{
			holder.type.setText("特困户");
		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The FarmerBean at the tapped position is passed as the "bean" extra, so it has to be
		// Serializable or Parcelable for putExtra to accept it.
		startActivity(new Intent(mContext, NVillagerAct.class).putExtra("bean", getAdapter().getItemData(position)));
	}

	@Override
	public void onPull(PullBase<GridView> refreshView, boolean refresh) {
		// The pull indicator is closed at once; the load_layout animation that loadData shows is
		// the progress cue instead.
		mListView.complete();
		loadData(refresh);
	}


	@ContentView(0)
	public static class Holder extends ViewHolder {

		private TextView name;
		private ImageView pic;
		private TextView des;
		private TextView type;

		public Holder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.name);
			pic = (ImageView) itemView.findViewById(R.id.pic);
			des = (TextView) itemView.findViewById(R.id.des);
			type = (TextView) itemView.findViewById(R.id.type);
		}



	}





}
