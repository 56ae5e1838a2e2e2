/* Stand-in for the private com.futils library: how a Banner fills its pages. */
package com.futils.ui.view.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
