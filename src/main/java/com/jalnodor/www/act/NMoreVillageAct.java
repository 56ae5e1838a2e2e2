/*
 * Shows a four-tab pager of partner farmers. The first page is a MoreVillageFrag for everyone, and
 * the other three are VillageTypeFrag pages, each given a "type" argument. MyAdapter reads list
 * for the pages and titles for the tab labels, both by position, so the two must keep the same
 * order.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.frag.MoreVillageFrag;
import com.jalnodor.www.frag.VillageTypeFrag;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_nmorevillage)
public class NMoreVillageAct extends BaseAct {

	@ViewID(R.id.tl_tab)
	private TabLayout mTabTl;
	@ViewID(R.id.vp_content)
	private ViewPager mContentVp;
	/**
	 * Page order: the all page first, then frag1, frag2 and frag3.
	 */
	private List<Fragment> list;
	VillageTypeFrag frag1;
	VillageTypeFrag frag2;
	VillageTypeFrag frag3;

	/**
	 * Must have at least as many entries as list, because getCount uses list.size() but
	 * getPageTitle indexes this array.
	 */
	private String[] titles = {"全部", "特困户", "贫困户", "留守户"};
	private MyAdapter mAdapter;

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		setBackDrawable(getResources().getDrawable(R.drawable.title_back));

		setTitle("合作农户");
		initView();
	}

	@Override
	public void things(View view) {

	}

	public void initView() {

		// The tab labelled 特困户 gets type "2", 贫困户 gets "1" and 留守户 gets "0".
		frag1 = new VillageTypeFrag();
		Bundle b1 = new Bundle();
		b1.putString("type", "2");
		frag1.setArguments(b1);

		frag2 = new VillageTypeFrag();
		Bundle b2 = new Bundle();
		b2.putString("type", "1");
		frag2.setArguments(b2);

		frag3 = new VillageTypeFrag();
		Bundle b3 = new Bundle();
		b3.putString("type", "0");
		frag3.setArguments(b3);

		list = new ArrayList<Fragment>();
		list.add(new MoreVillageFrag());
		list.add(frag1);
		list.add(frag2);
		list.add(frag3);


		// The adapter is set before setupWithViewPager, which builds the tabs from the adapter's
		// count and page titles.
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mContentVp.setAdapter(mAdapter);
		// Unselected tabs use color_black3 and the selected tab uses color_black.
		mTabTl.setTabTextColors(ContextCompat.getColor(this, R.color.color_black3),
				ContextCompat.getColor(this, R.color.color_black));
		mTabTl.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_black));
		mTabTl.setupWithViewPager(mContentVp);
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
			return titles[position];
		}
	}

}
