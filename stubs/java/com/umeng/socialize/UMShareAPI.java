// Stand-in for the share / social sign-in SDK: third-party sign-in is not rebuilt, so
// getPlatformInfo reports onStart and then onError saying so.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final String NOT_AVAILABLE = "sharing and third-party sign-in are not available here";

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new UnsupportedOperationException(NOT_AVAILABLE));
    }
}
