/*
 * Supplies pages to a cycling ViewPager, one per image URL string. createView builds each page as
 * an ImageView and loads the item into it through Tools.loadImage.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.futils.ui.adapter.CyclePagerAdapter;
import com.jalnodor.www.util.Tools;

public class CommunityBannerAdapter extends CyclePagerAdapter<String> {

    Context context;

    public CommunityBannerAdapter(Context context,ViewPager viewPager) {
        super(viewPager);
        this.context = context;
    }

    @Override
    public View createView(int position, ViewGroup container, String item) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the page bounds and does not keep its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Tools.loadImage(container.getContext(),item,imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return imageView;
    }

}
