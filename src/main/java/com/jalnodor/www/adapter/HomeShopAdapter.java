/*
 * Feeds a grid of picture URLs to an AdapterView. getCount and getItem read the list directly, and
 * getView inflates a cell only when the recycled view is null, then fills its image from the URL
 * at that position.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnodor.www.R;
import com.jalnodor.www.util.Tools;

import java.util.List;

/**
 * Grid of pictures by URL. The list may be fixed-size (Arrays.asList), so it is only read.
 */
public class HomeShopAdapter extends BaseAdapter {

    Context context;
    List<String> list;

    public HomeShopAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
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
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img, parent, false);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        String url = list.get(position);
        // Only an empty URL shows the bundled default picture without a load; any other value,
        // null included, goes to Tools.loadImage.
        if ("".equals(url))
            iv.setImageResource(R.drawable.defult_pic);
        else
            Tools.loadImage(context, url, iv);
        return convertView;
    }
}
