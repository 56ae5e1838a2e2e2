// Stand-in for the cloud object storage SDK's service: putObjectAsync uploads the file with an
// HTTP PUT to https://region/bucket/cosPath and answers on the main thread.
package com.tencent.cos.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosXmlService {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final CosXmlServiceConfig config;

    /**
     * The context and the credential provider are ignored, so in this stub every upload goes out
     * unsigned, unlike the Tencent COS SDK, which signs each request with keys taken from the
     * provider.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, ShortTimeCredentialProvider provider) {
        this.config = config;
    }

    public void putObjectAsync(final PutObjectRequest request, final CosXmlResultListener listener) {
        final String path = config.region + "/" + request.bucket + "/" + request.cosPath;
        final Handler main = new Handler(Looper.getMainLooper());
        File file = new File(request.srcPath == null ? "" : request.srcPath);
        if (!file.isFile()) {
            fail(main, listener, request, new CosXmlClientException("no file " + request.srcPath, null), null);
            return;
        }
        Request put;
        try {
            // Here the host is the configured region string itself, with bucket and cosPath as the
            // path, whereas the real SDK sends the object to the bucket's own COS domain built
            // from the bucket name and region.
            put = new Request.Builder().url("https://" + path)
                    .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        } catch (IllegalArgumentException e) {
            fail(main, listener, request, new CosXmlClientException(e.getMessage(), e), null);
            return;
        }
        CLIENT.newCall(put).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, listener, request, new CosXmlClientException(e.toString(), e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                response.close();
                if (code / 100 != 2) {
                    fail(main, listener, request, null, new CosXmlServiceException("HTTP " + code + " for " + path));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        CosXmlResult result = new CosXmlResult();
                        result.accessUrl = path;
                        listener.onSuccess(request, result);
                    }
                });
            }
        });
    }

    private static void fail(Handler main, final CosXmlResultListener listener, final PutObjectRequest request,
                             final CosXmlClientException client, final CosXmlServiceException service) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(request, client, service);
            }
        });
    }
}
