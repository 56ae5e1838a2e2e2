/*
 * Shows coupons in three tabs, one CouponListFrag per state title: unused, used and expired. Each
 * fragment receives its tab title as the "type" argument. An inner FragmentPagerAdapter reads the
 * fragment list and the title list by the same index. The TabLayout is then bound to the ViewPager
 * so its tabs come from the adapter's page titles.
 */
package com.jalnodor.www.act;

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
import com.jalnodor.www.frag.CouponListFrag;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_coupon)
public class CouponAct extends BaseAct {

    @ViewID(R.id.tablayout)
    TabLayout tablayout;
    @ViewID(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Parallel to titlelist: the fragment at index i belongs to the title at index i.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Tab titles, which also serve as the "type" argument sent to each fragment.
     */
    private List<String> titlelist = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
        }
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        titlelist.add("未使用");
        titlelist.add("已使用");
        titlelist.add("已过期");

        // Creates one fragment per title. The argument is the displayed label itself, so
        // CouponListFrag must recognise these exact strings.
        for (int i = 0; i < titlelist.size(); i++) {
            CouponListFrag listFrag = new CouponListFrag();
            Bundle b = new Bundle();
            b.putString("type", titlelist.get(i));
            listFrag.setArguments(b);
            list.add(listFrag);
        }
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Fixed mode spreads the three tabs across the full width instead of scrolling.
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tabs are grey and the selected tab is red.
        tablayout.setTabTextColors(Color.parseColor("#a6a7a8"), Color.parseColor("#DE5049"));
        // Runs after setAdapter so the tabs are created from getPageTitle for each page.
        tablayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves the prebuilt fragments. FragmentPagerAdapter calls getItem only for pages not already
     * held by the fragment manager.
     */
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
