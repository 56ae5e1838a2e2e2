/*
 * Stand-in for the private com.futils library: base activity. onCreate runs onCreatePre, inflates
 * @ContentView, fills the @ViewID fields, binds getAdapter() to the first pull view and then calls
 * onViewCreated. It also offers a title bar built in code (shown once a title, back icon or right
 * text is set), a loading dialog, requests, and the app-local message bus.
 */
package com.futils.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.futils.annotation.view.ContentView;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.FAdapter;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.base.PullBase;

public abstract class FActivity<V extends View, H extends ViewHolder, D> extends FragmentActivity
        implements FAdapter.Binder<H, D> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mRoot;
    private LinearLayout mBar;
    private ImageView mBack;
    private TextView mTitle;
    private TextView mRight;
    private ProgressDialog mLoading;
    private BroadcastReceiver mReceiver;
    private PullBase<V> mPullView;
    private FAdapter<H, D> mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePre(savedInstanceState);
        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        ContentView cv = Kit.contentView(getClass());
        if (cv != null && cv.value() != 0) {
            View content = getLayoutInflater().inflate(cv.value(), mRoot, false);
            mRoot.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(mRoot);
        Kit.inject(this, FActivity.class, mRoot);
        mPullView = (PullBase<V>) Kit.bind(mRoot, getAdapter());
        onViewCreated(savedInstanceState);
    }

    protected void onCreatePre(Bundle savedInstanceState) {
    }

    protected abstract void onViewCreated(Bundle savedInstanceState);

    /** Click handler named by the layouts' android:onClick="things". */
    public abstract void things(View v);

    @Override
    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(H holder, int position, D data, int viewType) {
    }

    public Context getContext() {
        return this;
    }

    public PullBase<V> getPullView() {
        return mPullView;
    }

    public FAdapter<H, D> getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FAdapter<>(this);
        }
        return mAdapter;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private LinearLayout bar() {
        if (mBar == null) {
            int h = (int) (48 * getResources().getDisplayMetrics().density);
            mBar = new LinearLayout(this);
            mBar.setGravity(Gravity.CENTER_VERTICAL);
            mBar.setBackgroundColor(Color.WHITE);
            mBack = new ImageView(this);
            mBack.setScaleType(ImageView.ScaleType.CENTER);
            mBack.setOnClickListener(v -> finish());
            mTitle = new TextView(this);
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setTextSize(18);
            mTitle.setTextColor(0xFF333333);
            mTitle.setSingleLine();
            mRight = new TextView(this);
            mRight.setGravity(Gravity.CENTER);
            mRight.setTextColor(0xFF333333);
            mRight.setMinWidth(h);
            mBar.addView(mBack, new LinearLayout.LayoutParams(h, h));
            mBar.addView(mTitle, new LinearLayout.LayoutParams(0, h, 1));
            mBar.addView(mRight, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
            mRoot.addView(mBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        }
        return mBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mRoot != null) {
            bar();
            mTitle.setText(title);
        }
    }

    public void setBackDrawable(Drawable drawable) {
        bar();
        mBack.setImageDrawable(drawable);
    }

    /** Swipe-to-finish is not offered by the stand-in. */
    public void setSlideBack(boolean slideBack) {
    }

    /** The title bar's back button; it finishes the activity unless given another listener. */
    public View getBack() {
        bar();
        return mBack;
    }

    /** The title bar's right-hand text. */
    public TextView getRightA() {
        bar();
        return mRight;
    }

    public void showNetLoadingDialog() {
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
        }
        if (!isFinishing()) {
            mLoading.show();
        }
    }

    public void hideNetLoadingDialog() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    public void postRunnable(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public <T> void request(HttpParams params, HttpUtils.OnHttpListener<T> listener) {
        HttpUtils.request(this, params, listener);
    }

    /** From now until onDestroy, every sendBroadcastMessage reaches onBroadcastMessage. */
    public void openBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = Kit.open(getApplicationContext(), this::onBroadcastMessage);
        }
    }

    public void sendBroadcastMessage(String message) {
        Kit.send(getApplicationContext(), message);
    }

    public void onBroadcastMessage(Context context, Intent intent, String action) {
    }

    @Override
    protected void onDestroy() {
        hideNetLoadingDialog();
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
