/*
 * Stand-in for the private com.futils library: a ViewPager adapter whose pages loop both ways;
 * the page listener is told real indexes 0..n-1.
 */
package com.futils.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CyclePagerAdapter<T> extends PagerAdapter {

    private static final int LAPS = 1000;

    private final ViewPager mPager;
    private List<T> mList = new ArrayList<>();
    private ViewPager.OnPageChangeListener mListener;

    public CyclePagerAdapter(ViewPager viewPager) {
        mPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (mListener != null && !mList.isEmpty()) {
                    mListener.onPageScrolled(position % mList.size(), offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null && !mList.isEmpty()) {
                    mListener.onPageSelected(position % mList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public abstract View createView(int position, ViewGroup container, T item);

    /** Sets the pages; once the pager shows this adapter it starts mid-way, so both directions loop. */
    public void setData(List<T> data) {
        mList = data;
        notifyDataSetChanged();
        mPager.post(() -> {
            if (mPager.getAdapter() == this && mList.size() > 1) {
                mPager.setCurrentItem(mList.size() * LAPS / 2, false);
            }
        });
    }

    public List<T> getList() {
        return mList;
    }

    public void setOnCyclePageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size() > 1 ? mList.size() * LAPS : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int i = position % mList.size();
        View view = createView(i, container, mList.get(i));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
