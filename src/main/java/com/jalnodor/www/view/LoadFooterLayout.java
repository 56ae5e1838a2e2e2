/*
 * Footer shown when a vertical list is pulled upward. onCreate inflates the layout and finds the
 * inner frame and label. The frame's height is reported as the content size, and the pull, release
 * and loading callbacks each set a fixed label text.
 */
package com.jalnodor.www.view;

import android.widget.FrameLayout;

import com.futils.ui.view.pull.base.LoadingLayoutBase;
import com.futils.ui.view.pull.base.PullBase;
import com.futils.ui.view.widget.FTextView;
import com.jalnodor.www.R;

public class LoadFooterLayout extends LoadingLayoutBase {

    private FrameLayout mInner;
    private FTextView info;

    public LoadFooterLayout() {
        super(PullBase.Mode.FOOTER, PullBase.Orientation.VERTICAL, null);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.pull_loading_layout_footer);
        mInner = (FrameLayout) findViewById(R.id.inner);
        info = (FTextView) findViewById(R.id.info);
    }

    @Override
    public int getContentSize() {
        // Returns the current laid-out height, so it is zero until layout has run. mInner is null
        // until onCreate has run.
        return mInner.getHeight();
    }

    @Override
    public void pullToRefresh() {
        info.setText("上拉加载更多");
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public void refreshing() {
        info.setText("正在加载数据");
    }

    @Override
    public void reset() {
    }

    @Override
    public void releaseToRefresh() {
        info.setText("松手加载更多");
    }

    /**
     * The label setters, onPull and reset are empty, so the text changes only through the three
     * state callbacks.
     */
    @Override
    public void setPullLabel(CharSequence pullLabel) {
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
    }

}
