/*
 * Runs one OkHttpRequest through the shared client and delivers the outcome to a Callback on the
 * main thread. execute builds the request on the caller's thread and enqueues it. On the
 * background thread it turns a non-2xx status into an IOException, then calls parseResponse. A
 * build failure, a network failure, a bad status and a parse exception all end in onError.
 */
package com.jalnodor.www.util.okhttp.request;

import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/** Runs a request asynchronously; the outcome reaches the Callback on the main thread. */
public class RequestCall {
    private final OkHttpRequest request;

    public RequestCall(OkHttpRequest request) {
        this.request = request;
    }

    /** onResponse only for HTTP 2xx with a parsed body; onError for everything else. */
    public <T> void execute(final Callback<T> callback) {
        final int id = request.id;
        final Call call;
        try {
            call = OkHttpUtils.getClient().newCall(request.buildRequest());
        } catch (final RuntimeException e) {
            error(callback, null, e, id);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                error(callback, c, e, id);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    // parseResponse runs on OkHttp's thread and must read the body here, because
                    // the finally closes the response before onResponse runs on the main thread.
                    final T result = callback.parseResponse(response, id);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    error(callback, c, e, id);
                } finally {
                    // Closing on every path, a bad status included, releases the connection.
                    response.close();
                }
            }
        });
    }

    private static void error(final Callback<?> callback, final Call call, final Exception e, final int id) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
