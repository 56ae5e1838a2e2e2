/*
 * Renders one row per ReserveListBean.ResultsEntity, showing a picture taken from the entry's
 * first procedure, the farmer's name with a feeding suffix and the entry's age with a day suffix.
 * Rows are inflated from item_homeadapter1 once and then recycled, with their child views cached
 * in a ViewHolder stored as the view tag.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.futils.ui.view.widget.RoundImageView;
import com.jalnodor.www.R;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.Tools;

import java.util.ArrayList;

public class NhomeAdapter1 extends BaseAdapter {

    Context context;
    ArrayList<ReserveListBean.ResultsEntity> list;

    public NhomeAdapter1(Context context, ArrayList<ReserveListBean.ResultsEntity> list) {
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homeadapter1, parent, false);
            holder = new ViewHolder();
            holder.hd_pic = (ImageView) convertView.findViewById(R.id.hd_pic);
            holder.hd_head = (RoundImageView) convertView.findViewById(R.id.hd_head);
            holder.f_name = (TextView) convertView.findViewById(R.id.f_name);
            holder.f_time = (TextView) convertView.findViewById(R.id.f_time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        ReserveListBean.ResultsEntity bean = list.get(position);
        // With no procedure there is no image source, so the default drawable is set; this also
        // replaces a picture left on a recycled row.
        if (bean.getProcedures().size() > 0) {
            try {
                // The images field may hold several addresses joined by semicolons, and only the
                // first is loaded, so "a.jpg;b.jpg" loads a.jpg; a value without a semicolon is
                // loaded whole.
                if (bean.getProcedures().get(0).getImages().contains(";")) {
                    String[] images = bean.getProcedures().get(0).getImages().split(";");
                    Tools.loadImage(context, images[0], holder.hd_pic);
                } else {
                    Tools.loadImage(context, bean.getProcedures().get(0).getImages(), holder.hd_pic);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.hd_pic.setImageResource(R.drawable.defult_pic);
            }
        } else {
            holder.hd_pic.setImageResource(R.drawable.defult_pic);
        }
        holder.f_name.setText(bean.getFarmer().getName() + "家喂养");
        holder.f_time.setText(bean.getAge() + "天");
        return convertView;
    }

    private class ViewHolder {
        ImageView hd_pic;//图片
        RoundImageView hd_head;
        TextView f_name, f_time;

    }
}
