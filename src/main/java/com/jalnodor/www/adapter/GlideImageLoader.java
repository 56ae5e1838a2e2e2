/*
 * Adapts the banner view's image loader to Tools.loadImage, passing path.toString(), so any source
 * object must print as a loadable URL or path.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.futils.ui.view.banner.loader.ImageLoader;
import com.jalnodor.www.util.Tools;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Tools.loadImage(context, path.toString(), imageView);
    }
}
