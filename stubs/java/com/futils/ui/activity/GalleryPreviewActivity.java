/*
 * Stand-in for the private com.futils library: shows the pictures of the GalleryConfig in extra
 * "intent_data" (URLs or file paths, loaded by Glide), one per page, from its position; a tap closes.
 */
package com.futils.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.futils.config.GalleryConfig;

import java.util.ArrayList;
import java.util.List;

public class GalleryPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryConfig config = (GalleryConfig) getIntent().getSerializableExtra("intent_data");
        final List<String> data = config != null ? config.getData() : new ArrayList<String>();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        final TextView info = new TextView(this);
        info.setTextColor(Color.WHITE);
        info.setPadding(0, 24, 0, 24);
        info.setVisibility(config != null && config.isShowInfo() ? View.VISIBLE : View.GONE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryPreviewActivity.this);
                image.setOnClickListener(v -> finish());
                Glide.with(GalleryPreviewActivity.this).load(data.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                info.setText((position + 1) + "/" + data.size());
            }
        });
        int position = config != null ? Math.max(0, Math.min(config.getPosition(), data.size() - 1)) : 0;
        info.setText((position + 1) + "/" + data.size());
        pager.setCurrentItem(position);
        root.addView(pager);
        root.addView(info, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
