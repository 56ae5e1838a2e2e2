/*
 * Stand-in for the private com.futils library: runs an HttpParams over OkHttp and answers once,
 * on the main thread, with the body (String listeners) or a bean parsed by Gson.
 */
package com.futils.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    /** T is read from the subclass's type argument: String gets the body, any other type Gson's parse. */
    public abstract static class OnHttpListener<T> {

        /** Called when the request is sent, on the caller's thread. */
        public void onStarted(HttpParams params) {
        }

        /** flag is true for an HTTP 2xx reply whose result could be made; otherwise result is null. */
        public abstract void onComplete(HttpParams params, Header header, T result, boolean flag);
    }

    public static <T> void request(Context context, final HttpParams params, final OnHttpListener<T> listener) {
        final Dialog hint = params.getRequestHint() != null && context instanceof Activity
                && !((Activity) context).isFinishing()
                ? ProgressDialog.show(context, null, params.getRequestHint()) : null;
        listener.onStarted(params);
        Type t = listener.getClass().getGenericSuperclass();
        final Type type = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : String.class;
        Request request = params.build();
        if (request == null) {
            deliver(hint, params, listener, new Header(), null);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(hint, params, listener, new Header(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Header header = new Header();
                for (String name : response.headers().names()) {
                    header.addHeader(name, response.header(name));
                }
                Object result = null;
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    if (response.isSuccessful()) {
                        result = type == String.class ? text : GSON.fromJson(text, type);
                    }
                } catch (IOException | RuntimeException e) {
                    result = null;
                }
                deliver(hint, params, listener, header, result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final Dialog hint, final HttpParams params, final OnHttpListener<T> listener,
                                    final Header header, final Object result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hint != null && hint.isShowing()) {
                hint.dismiss();
            }
            listener.onComplete(params, header, (T) result, result != null);
        });
    }
}
