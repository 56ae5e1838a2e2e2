// Stand-in for the share / social sign-in SDK: a share thumbnail from a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
