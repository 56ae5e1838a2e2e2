/*
 * Shows a pull-to-refresh list of coupon rows whose look depends on a "type" argument.
 * onViewCreated reads that argument and configures the PullListView with a loading header and
 * footer, using this class as click and pull listener. It then fills the adapter with five
 * identical strings and swaps the loading layout for the list. onMakeViewHolder inflates
 * item_coupon into a Holder, and onBindItemView sets each row's background and touse visibility
 * from type. A pull in either direction ends at once without loading anything.
 */
package com.jalnodor.www.frag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.util.ArrayList;

/**
 * The generic arguments pair a ListView pull view with Holder rows and String data items, matching
 * the overridden adapter methods below.
 */
@ContentView(R.layout.frag_coupon)
public class CouponListFrag extends BaseFrag<ListView, CouponListFrag.Holder, String>
    implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    private PullListView mListView;

    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;

    AnimationDrawable animationDrawable;
    /**
     * The empty default is replaced in onViewCreated by the argument value, which is null if the
     * key is absent, and onBindItemView calls equals on it.
     */
    String type = "";
    int pos;
    private ArrayList<UserInfoBean> user;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to be created with a Bundle that
        // holds "type".
        type=getArguments().getString("type");
        // The cast assumes the base class's pull view is a PullListView.
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");

        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // Five entries give five rows; onBindItemView never reads the string, so every row looks
        // the same for a given type.
        getAdapter().add("sada");
        getAdapter().add("sada");
        getAdapter().add("sada");
        getAdapter().add("sada");
        getAdapter().add("sada");
        // Both visibility changes run synchronously here, so the loading layout is hidden as soon
        // as the view is created.
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup viewGroup, int position, int viewType) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, String data, int viewType) {
        // The base binding runs first so that the background and visibility set below take
        // precedence.
        super.onBindItemView(holder, position, data, viewType);
        // The first label shows touse on my_coupon_bg, and the second hides it on my_coupon_bg2.
        // Any other value, including the empty default, falls to my_coupon_bg3 with touse hidden.
        if(type.equals("未使用")){
            holder.coupon_view.setBackgroundResource(R.drawable.my_coupon_bg);
            holder.touse.setVisibility(View.VISIBLE);
        }else if(type.equals("已使用")){
            holder.coupon_view.setBackgroundResource(R.drawable.my_coupon_bg2);
            holder.touse.setVisibility(View.GONE);
        }else {
            holder.coupon_view.setBackgroundResource(R.drawable.my_coupon_bg3);
            holder.touse.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPull(PullBase<ListView> pullBase, boolean isPullDown) {
        // Calling complete() right away ends the header or footer indicator for both pull
        // directions without changing the adapter.
        mListView.complete();
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        /**
         * Each inflated row resolves its views once and keeps them in fields, so binding does no
         * lookups.
         */
        public Holder(View itemView) {
            super(itemView);
            coupon_view = (RelativeLayout) itemView.findViewById(R.id.coupon_view);
            touse = (TextView) itemView.findViewById(R.id.touse);
            coupon_name = (TextView) itemView.findViewById(R.id.coupon_name);
            coupon_time = (TextView) itemView.findViewById(R.id.coupon_time);
            mycoupon_price = (TextView) itemView.findViewById(R.id.mycoupon_price);
        }


        RelativeLayout coupon_view;
        TextView touse;
        private TextView mycoupon_price;
        TextView coupon_time;
        TextView coupon_name;
    }
}
