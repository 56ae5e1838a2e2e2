/*
 * Lists FarmerBean entries as rows from item_homeadapter3, each with an avatar, the farmer's name,
 * the count of animals being raised and a label derived from the farmer type. Views are looked up
 * once per inflated row and cached in a ViewHolder kept in the row's tag, so recycled rows only
 * have their contents rewritten.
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

public class NhomeAdapter3 extends BaseAdapter {

    Context context;
    ArrayList<FarmerBean> list;

    public NhomeAdapter3(Context context, ArrayList<FarmerBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homeadapter3, parent, false);
            holder = new ViewHolder();
            holder.hd_pic = (ImageView) convertView.findViewById(R.id.hd_pic);
            holder.v_name = (TextView) convertView.findViewById(R.id.v_name);
            holder.v_type = (TextView) convertView.findViewById(R.id.v_type);
            holder.v_num = (TextView) convertView.findViewById(R.id.v_num);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        FarmerBean bean = list.get(position);
        // An empty avatar string shows the default drawable; any other value is passed to
        // Tools.loadImage.
        if ("".equals(bean.getAvatar()))
            holder.hd_pic.setImageResource(R.drawable.defult_pic);
        else {
            Tools.loadImage(context, bean.getAvatar(), holder.hd_pic);
        }
        holder.v_name.setText(bean.getName());
        holder.v_num.setText(bean.getOrder_size() + "只在养");

        // Each branch sets both text and visibility, because a recycled row may still carry the
        // previous farmer's label or hidden state. Types 2 and 1 get their own labels; any other
        // value empties the text and uses INVISIBLE, which hides the label but keeps its space so
        // the row does not shift.
        if (bean.getFtype() == 2) {
            holder.v_type.setVisibility(View.VISIBLE);
            holder.v_type.setText("特困户");
        } else if (bean.getFtype() == 1) {
            holder.v_type.setVisibility(View.VISIBLE);
            holder.v_type.setText("贫困户");
        } else {
            holder.v_type.setText("");
            holder.v_type.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView hd_pic;//图片
        TextView v_name, v_type, v_num;

    }
}
