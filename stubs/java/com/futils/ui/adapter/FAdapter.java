/*
 * Stand-in for the private com.futils library: the list adapter FActivity/FFragment create and
 * bind to their pull view. Rows come from the Binder's onMakeViewHolder (the holder rides in the
 * row tag) and are filled by onBindItemView; every change refreshes the list.
 */
package com.futils.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FAdapter<H extends ViewHolder, D> extends BaseAdapter {

    public interface Binder<H extends ViewHolder, D> {
        H onMakeViewHolder(ViewGroup parent, int position, int viewType);

        void onBindItemView(H holder, int position, D data, int viewType);
    }

    private final List<D> mData = new ArrayList<>();
    private final Binder<H, D> mBinder;

    public FAdapter(Binder<H, D> binder) {
        mBinder = binder;
    }

    public void add(D data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void add(List<D> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public D getItemData(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            holder = mBinder.onMakeViewHolder(parent, position, 0);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        mBinder.onBindItemView(holder, position, mData.get(position), 0);
        return convertView;
    }
}
