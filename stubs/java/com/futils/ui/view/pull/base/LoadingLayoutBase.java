/*
 * Stand-in for the private com.futils library: the header or footer a PullBase shows while it is
 * pulled. Subclasses build their view in onCreate with setContentView/findViewById.
 */
package com.futils.ui.view.pull.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public abstract class LoadingLayoutBase {

    private final PullBase.Mode mMode;
    private Context mContext;
    private View mContentView;

    public LoadingLayoutBase(PullBase.Mode mode, PullBase.Orientation orientation, AttributeSet attrs) {
        mMode = mode;
    }

    public PullBase.Mode getMode() {
        return mMode;
    }

    protected abstract void onCreate();

    protected void setContentView(int layoutRes) {
        mContentView = LayoutInflater.from(mContext).inflate(layoutRes, null);
    }

    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /** Builds the view once, for the PullBase that shows it. */
    View create(Context context) {
        if (mContentView == null) {
            mContext = context;
            onCreate();
        }
        return mContentView;
    }

    public abstract int getContentSize();

    public abstract void pullToRefresh();

    public abstract void onPull(float scaleOfLayout);

    public abstract void refreshing();

    public abstract void reset();

    public abstract void releaseToRefresh();

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);
}
