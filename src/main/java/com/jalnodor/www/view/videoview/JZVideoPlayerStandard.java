package com.jalnodor.www.view.videoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's video player view (layout item_video): the served player with its standard controls,
 * setUp(url, screen, title) and thumbImageView.
 */
public class JZVideoPlayerStandard extends cn.jzvd.JZVideoPlayerStandard {
    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
