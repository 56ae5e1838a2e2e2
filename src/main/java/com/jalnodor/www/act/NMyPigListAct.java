/*
 * Shows the user's orders as six scrollable tabs. Each tab holds a MyPigListFrag whose "type"
 * argument is that tab's own label. things handles clicks, opening the search screen or closing
 * this screen.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.frag.MyPigListFrag;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_nmypiglist)
public class NMyPigListAct extends BaseAct {
	@ViewID(R.id.tablayout)
	TabLayout tablayout;
	@ViewID(R.id.viewPager)
	ViewPager viewPager;
	private MyAdapter adapter;
	private List<Fragment> list = new ArrayList<>();
	private List<String> titlelist = new ArrayList<>();


	@Override
	public void things(View view) {

		// Clicks are told apart by view id; any other id is ignored.
		switch (view.getId()) {
			case R.id.to_sear:
				startActivity(new Intent(mContext, NMyPigListSearchAct.class));
				break;
			case R.id.finish:
				finish();
				break;
		}
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {

		// These labels are the tab titles and are also passed to each fragment as its "type"
		// argument.
		titlelist.add("全部");
		titlelist.add("未支付");
		titlelist.add("已支付");
		titlelist.add("待付尾款");
		titlelist.add("退款中");
		titlelist.add("已退款");
		// One fragment per title, at the same index, so list and titlelist stay aligned for
		// MyAdapter.
		for (int i = 0; i < titlelist.size(); i++) {
			MyPigListFrag frag = new MyPigListFrag();
			Bundle bundle = new Bundle();
			bundle.putString("type", titlelist.get(i));
			frag.setArguments(bundle);
			list.add(frag);
		}

		adapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Tabs scroll sideways instead of being squeezed to fit.
		tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// Unselected tabs are light grey and the selected tab is dark grey.
		tablayout.setTabTextColors(Color.parseColor("#a6a7a8"), Color.parseColor("#454545"));
		tablayout.setupWithViewPager(viewPager);
	}

	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titlelist.get(position);
		}
	}

}
