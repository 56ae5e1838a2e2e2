/*
 * Feeds a ListView-style widget one row per FarmerBean in the given list, inflating item_nvillager
 * rows and filling in an avatar image, the name and an age line. getView reuses a recycled row
 * when one is passed in, reading its cached ViewHolder from the view tag instead of looking up the
 * child views again.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodor.www.R;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.util.Tools;

import java.util.ArrayList;

/**
 * 农户列表adapter
 */
public class NVillagerAdapter extends BaseAdapter {

    Context context;
    ArrayList<FarmerBean> list;


    public NVillagerAdapter(Context context, ArrayList<FarmerBean> list) {
        this.context = context;
        // Keeps the caller's list itself, so later edits to it show up once the owning widget
        // refreshes; it must not be null, because getCount calls size on it.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nvillager, parent, false);
            holder = new ViewHolder();
            holder.hd_pic = (ImageView) convertView.findViewById(R.id.hd_pic);
            holder.v_name = (TextView) convertView.findViewById(R.id.v_name);
            holder.v_num = (TextView) convertView.findViewById(R.id.v_num);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        FarmerBean bean = list.get(position);
        // An empty avatar string falls back to the bundled default drawable; every other value is
        // handed to Tools.loadImage with the row's ImageView.
        if ("".equals(bean.getAvatar()))
            holder.hd_pic.setImageResource(R.drawable.defult_pic);
        else {
            Tools.loadImage(context, bean.getAvatar(), holder.hd_pic);
        }
        holder.v_name.setText(bean.getName());
        holder.v_num.setText(" · " + bean.getAge() + "岁");
        return convertView;
    }

    private class ViewHolder {
        ImageView hd_pic;//图片
        TextView v_name, v_num;

    }
}
