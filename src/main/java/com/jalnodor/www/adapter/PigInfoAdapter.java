/*
 * Builds a timeline of feeding records: each FeedingInfo.ResultsBean becomes a row with its
 * procedure time, its text content and a grid of its images. getView inflates a fresh item_growing
 * row on each call, turns the semicolon-joined image field into a list and hands it to the inner
 * ImageAdapter, which loads each address into its own item_img view. After the row is laid out,
 * two chained layout listeners size the vertical line in ll_view to match the height of the rl
 * container.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnodor.www.R;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 猪只档案PigInfoAdapter
 */
public class PigInfoAdapter extends BaseAdapter {
    List<FeedingInfo.ResultsBean> resultsBeans = new ArrayList<>();
    Context mcontext;

    public PigInfoAdapter(Context mcontext, List<FeedingInfo.ResultsBean> resultsBeans) {
        this.mcontext = mcontext;
        this.resultsBeans = resultsBeans;
    }


    /**
     * 获取Itemd的个数
     *
     * @return Item的个数
     */
    @Override
    public int getCount() {
          return resultsBeans.size();
    }

    /**
     * 获取Item对象
     *
     * @param position item的下标
     * @return 下表所对应的item对象
     */
    @Override
    public Object getItem(int position) {
        return resultsBeans.get(position);
    }

    /**
     * 获取Item的id
     *
     * @param position item的下标
     * @return Item的id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position    显示的item的下标
     * @param itemView    当前 item对应的view（未重用，每次都新建）
     * @param parent      convertView所在的parent
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_growing, null);


        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.gv);
        View line = view.findViewById(R.id.ll_view);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
        FeedingInfo.ResultsBean data = resultsBeans.get(position);
        // Eight hours are added to the parsed time before formatting, so a stored value read as
        // 02:00 in the default zone is shown as 10:00 on the same date.
        tvDate.setText(new DateTime(data.getProcedure_time()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
        tvContent.setText(data.getContent());

        List<String> imgs = new ArrayList<>();
        // A value without a semicolon becomes a one-entry list, even when it is empty; otherwise
        // getImgsList splits it.
        if (!data.getImages().contains(";")) {
            imgs.add(data.getImages());
        } else {
            imgs.addAll(getImgsList(data.getImages()));
        }
        gridView.setAdapter(new ImageAdapter(imgs));

        // 布局完成后按rl的高度设置竖线的高度
        rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rl.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 确保只添加一次
                 // Each row keeps its own height for its inner listener, which runs on a later
                 // layout pass.
                 final int height= rl.getHeight();//线的高度

                line.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        line.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 确保只添加一次
                        int width = line.getWidth();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height-20 );
                        layoutParams.topMargin = 10;
                        line.setLayoutParams(layoutParams);
                         }
                });

            }
        });
        return view;
    }
    /**
     * String.split drops trailing empty pieces but keeps leading ones, so "a;b;" gives [a, b]
     * while ";a" gives ["", a].
     */
    public List<String> getImgsList(String imgs) {
        List<String> imglist = new ArrayList<>();
        String[] img = imgs.split(";");
        imglist.addAll(Arrays.asList(img));
        return imglist;
    }


    public class ImageAdapter extends BaseAdapter {
        //提供展示的图片资源
        List<String> imgs = new ArrayList<String>();

        /**
         * @param imgs 图片资源
         */
        public ImageAdapter(List<String> imgs) {
            this.imgs = imgs;
        }

        //返回图片资源的总数量
        @Override
        public int getCount() {
            return imgs.size();
        }

        //返回对应下标的数据资源对象
        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        //返回对应下标的数据资源ID
        @Override
        public long getItemId(int position) {
            return position;
        }

        //返回当前下标对应显示ImageView控件
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each grid cell is inflated anew with the outer adapter's context and filled by
            // Tools.loadImage from the address at that position.
            View view = LayoutInflater.from(mcontext).inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            Tools.loadImage(mcontext, imgs.get(position), iv);
            return view;
        }
    }

}
