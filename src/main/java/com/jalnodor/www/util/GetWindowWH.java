package com.jalnodor.www.util;

import android.app.Activity;

public class GetWindowWH {
    /** The window's width in pixels. */
    public static int getWidth(Activity activity) {
        return ScreenUtils.getScreenWidth(activity);
    }
}
