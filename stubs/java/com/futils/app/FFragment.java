/*
 * Stand-in for the private com.futils library: base support Fragment. onCreate runs onCreatePre;
 * the view is @ContentView with the @ViewID fields filled and getAdapter() bound to the first pull
 * view; then onViewCreated(Bundle) and onViewComplete run.
 */
package com.futils.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.futils.annotation.view.ContentView;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.FAdapter;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.base.PullBase;

public abstract class FFragment<V extends View, H extends ViewHolder, D> extends Fragment
        implements FAdapter.Binder<H, D> {

    private PullBase<V> mPullView;
    private FAdapter<H, D> mAdapter;
    private Context mBusContext;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePre(savedInstanceState);
    }

    protected void onCreatePre(Bundle savedInstanceState) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentView cv = Kit.contentView(getClass());
        if (cv == null || cv.value() == 0) {
            return null;
        }
        View root = inflater.inflate(cv.value(), container, false);
        Kit.inject(this, FFragment.class, root);
        mPullView = (PullBase<V>) Kit.bind(root, getAdapter());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(savedInstanceState);
        onViewComplete();
    }

    protected abstract void onViewCreated(Bundle savedInstanceState);

    public void onViewComplete() {
    }

    @Override
    public H onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return null;
    }

    @Override
    public void onBindItemView(H holder, int position, D data, int viewType) {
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
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public <T> void request(HttpParams params, HttpUtils.OnHttpListener<T> listener) {
        HttpUtils.request(getActivity(), params, listener);
    }

    /** From now until onDestroy, every sendBroadcastMessage reaches onBroadcastMessage. */
    public void openBroadcastReceiver() {
        if (mReceiver == null) {
            mBusContext = getActivity().getApplicationContext();
            mReceiver = Kit.open(mBusContext, this::onBroadcastMessage);
        }
    }

    public void sendBroadcastMessage(String message) {
        Kit.send(getActivity().getApplicationContext(), message);
    }

    public void onBroadcastMessage(Context context, Intent intent, String action) {
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            mBusContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
