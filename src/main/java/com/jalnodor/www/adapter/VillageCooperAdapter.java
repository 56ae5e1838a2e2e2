/*
 * Shows farmers as avatar-and-name cells in an AdapterView. The adapter reads the same list object
 * the caller passed, so addData also appends to the caller's list and then refreshes the cells.
 * getView reuses recycled cells and rebinds avatar, name and tag each time.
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

import java.util.List;

/**
 * Farmers of one agent (avatar and name). The list is kept by reference and grows by addData.
 * Each cell's name view carries its FarmerBean as tag, which the item click reads.
 */
public class VillageCooperAdapter extends BaseAdapter {

    Context context;
    List<FarmerBean> list;

    public VillageCooperAdapter(Context context, List<FarmerBean> list) {
        this.context = context;
        this.list = list;
    }

    public void addData(List<FarmerBean> data) {
        // addAll throws on a fixed-size list, so the list passed in must be growable, such as an
        // ArrayList.
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_morevillage, parent, false);
        ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        FarmerBean bean = list.get(position);
        // Only an empty avatar uses the default picture; null is passed on to Tools.loadImage.
        if ("".equals(bean.getAvatar()))
            pic.setImageResource(R.drawable.defult_pic);
        else
            Tools.loadImage(context, bean.getAvatar(), pic);
        name.setText(bean.getName());
        // The tag is set again on every bind, so a reused cell never keeps the previous farmer.
        name.setTag(bean);
        return convertView;
    }
}
