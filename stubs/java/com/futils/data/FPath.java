/* Stand-in for the private com.futils library: app directories. */
package com.futils.data;

import android.content.Context;

import com.futils.common.FContext;

import java.io.File;

public class FPath {

    /** Directory for camera pictures, ending in a separator. */
    public final String SDCARD_CAMERA;

    private FPath(Context context) {
        File dir = context.getExternalFilesDir("camera");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "camera");
        }
        dir.mkdirs();
        SDCARD_CAMERA = dir.getPath() + File.separator;
    }

    public static FPath get() {
        return new FPath(FContext.get());
    }
}
