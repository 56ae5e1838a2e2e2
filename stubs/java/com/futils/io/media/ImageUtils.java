/* Stand-in for the private com.futils library: downloads a picture to the cache; answers with its path on the main thread. */
package com.futils.io.media;

import android.os.Handler;
import android.os.Looper;

import com.futils.common.FContext;
import com.futils.common.run.FListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtils {

    private static final ImageUtils INSTANCE = new ImageUtils();
    private final OkHttpClient mClient = new OkHttpClient();

    public static ImageUtils get() {
        return INSTANCE;
    }

    /** Calls back with the local file path once the download has finished; a failed download stays silent. */
    public void download(String url, final FListener<String> listener) {
        final File file = new File(FContext.get().getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        return;
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> listener.onCallBack(file.getPath()));
            }
        });
    }
}
