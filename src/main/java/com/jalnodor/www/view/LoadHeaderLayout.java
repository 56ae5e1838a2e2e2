/*
 * Header shown when a vertical list is pulled downward. onCreate inflates the header layout and
 * finds the inner frame and label. The frame's height serves as the content size, and the pull,
 * release and refreshing callbacks each set a fixed label text.
 */
package com.jalnodor.www.view;

import android.widget.FrameLayout;

import com.futils.ui.view.pull.base.LoadingLayoutBase;
import com.futils.ui.view.pull.base.PullBase;
import com.futils.ui.view.widget.FTextView;
import com.jalnodor.www.R;

public class LoadHeaderLayout extends LoadingLayoutBase {
    
    private FrameLayout mInner;
    private FTextView info;
    
    public LoadHeaderLayout() {
        super(PullBase.Mode.HEADER, PullBase.Orientation.VERTICAL, null);
    }
    
    @Override
    protected void onCreate() {
        setContentView(R.layout.pull_loading_layout_header);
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
        info.setText("下拉刷新数据");
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public void refreshing() {
        info.setText("正在刷新数据");
    }

    @Override
    public void reset() {
    }

    @Override
    public void releaseToRefresh() {
        info.setText("松手刷新数据");
    }

    /**
     * The label setters, onPull and reset do nothing, so outside labels and pull distance never
     * change what is shown.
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
