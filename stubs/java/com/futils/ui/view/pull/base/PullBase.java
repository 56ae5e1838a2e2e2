/*
 * Stand-in for the private com.futils library: pull-to-refresh around an inner view V. Dragging
 * down at the top (or up at the bottom) and letting go past the header/footer height calls
 * OnPullListener.onPull(view, true) to refresh (false: load more). pull(boolean) does the same in
 * code. The header and footer lie over V, so list positions stay data indexes.
 */
package com.futils.ui.view.pull.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullBase<V extends View> extends FrameLayout {

    public enum Mode {HEADER, FOOTER}

    public enum Orientation {VERTICAL}

    public interface OnPullListener<V extends View> {
        /** fromHeader: true when pulled down (refresh), false when pulled up (load more). */
        void onPull(PullBase<V> view, boolean fromHeader);
    }

    private final V mView;
    private final TextView mLabel;
    private View mEmpty;
    private final FrameLayout[] mBars = new FrameLayout[2];
    private final LoadingLayoutBase[] mLayouts = new LoadingLayoutBase[2];
    private final int mSlop;
    private OnPullListener<V> mListener;
    private boolean mReady;
    private float mDownY;
    private int mPulling = -1;

    public PullBase(Context context) {
        this(context, null);
    }

    public PullBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mView = createRefreshableView(context, attrs);
        mView.setId(NO_ID);
        mView.setPadding(0, 0, 0, 0);
        mView.setBackground(null);
        mView.setVisibility(VISIBLE);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setTextColor(Color.GRAY);
        mEmpty = mLabel;
        showEmptyView(false);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 2; i++) {
            mBars[i] = new FrameLayout(context);
            mBars[i].setVisibility(GONE);
            addView(mBars[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    i == 0 ? Gravity.TOP : Gravity.BOTTOM));
        }
        mReady = true;
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    public V getRefreshableView() {
        return mView;
    }

    /** Children given in XML go into V when V is a plain container (a ScrollView). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mReady && mView instanceof ViewGroup && !(mView instanceof AdapterView)) {
            ((ViewGroup) mView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setOnPullListener(OnPullListener<V> listener) {
        mListener = listener;
    }

    public void setHeaderLayout(LoadingLayoutBase layout) {
        setLayout(0, layout);
    }

    public void setFooterLayout(LoadingLayoutBase layout) {
        setLayout(1, layout);
    }

    private void setLayout(int i, LoadingLayoutBase layout) {
        mLayouts[i] = layout;
        mBars[i].removeAllViews();
        mBars[i].addView(layout.create(getContext()));
    }

    public void setEmptyLabel(String label) {
        mLabel.setText(label);
    }

    /** Uses view in place of the empty label; showEmptyView shows or hides it. */
    public void setEmptyView(View view) {
        boolean shown = mEmpty.getVisibility() == VISIBLE;
        removeView(mEmpty);
        mEmpty = view;
        showEmptyView(shown);
        super.addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Like an AdapterView's empty view, it never shows over rows that are there. */
    public void showEmptyView(boolean show) {
        View v = getRefreshableView();
        boolean rows = v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0;
        mEmpty.setVisibility(show && !rows ? VISIBLE : GONE);
    }

    /** Starts a refresh (true) or a load-more (false) as a finished pull would. */
    public void pull(boolean fromHeader) {
        int i = fromHeader ? 0 : 1;
        if (mLayouts[i] != null) {
            mBars[i].setVisibility(VISIBLE);
            mLayouts[i].refreshing();
        }
        if (mListener != null) {
            mListener.onPull(this, fromHeader);
        }
    }

    /** Ends the refresh or load-more indicator. */
    public void complete() {
        for (int i = 0; i < 2; i++) {
            mBars[i].setVisibility(GONE);
            if (mLayouts[i] != null) {
                mLayouts[i].reset();
            }
        }
    }

    /** Decides from a move whether this is a pull (0 down, 1 up). */
    private boolean startPull(MotionEvent e) {
        float dy = e.getY() - mDownY;
        if (dy > mSlop && !mView.canScrollVertically(-1)) {
            mPulling = 0;
        } else if (dy < -mSlop && !mView.canScrollVertically(1)) {
            mPulling = 1;
        }
        if (mPulling >= 0 && mLayouts[mPulling] != null) {
            mBars[mPulling].setVisibility(VISIBLE);
            mLayouts[mPulling].pullToRefresh();
        }
        return mPulling >= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mListener == null) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mPulling = -1;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling < 0) {
            return startPull(e);
        }
        return mPulling >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mListener == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mPulling = -1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling < 0) {
                    startPull(e);
                } else if (mLayouts[mPulling] != null) {
                    float scale = Math.abs(e.getY() - mDownY) / 2 / threshold();
                    mLayouts[mPulling].onPull(scale);
                    if (scale >= 1) {
                        mLayouts[mPulling].releaseToRefresh();
                    } else {
                        mLayouts[mPulling].pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                int which = mPulling;
                mPulling = -1;
                if (which >= 0 && Math.abs(e.getY() - mDownY) / 2 >= threshold()) {
                    pull(which == 0);
                } else {
                    complete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = -1;
                complete();
                return true;
            default:
                return true;
        }
    }

    /** Pull distance that triggers: the layout's size, else 48dp. */
    private float threshold() {
        LoadingLayoutBase l = mPulling >= 0 ? mLayouts[mPulling] : null;
        int size = l != null ? l.getContentSize() : 0;
        return size > 0 ? size : 48 * getResources().getDisplayMetrics().density;
    }
}
