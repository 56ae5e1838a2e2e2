/*
 * Static factories return a fresh builder for each request, and every request shares one lazily
 * created OkHttpClient.
 */
package com.jalnodor.www.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.jalnodor.www.util.okhttp.builder.GetBuilder;
import com.jalnodor.www.util.okhttp.builder.OtherRequestBuilder;
import com.jalnodor.www.util.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the builder-style wrapper over one shared OkHttpClient, e.g.
 * OkHttpUtils.put().url(u).addHeader(k, v).requestBody(b).build().execute(callback).
 */
public class OkHttpUtils {
    private static OkHttpClient client;

    /**
     * Synchronized, so two threads asking at once get the same client instead of each creating
     * one.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Runs r on the main thread; every callback goes through here. */
    public static void runOnMain(Runnable r) {
        // Each call makes a new main-looper Handler, and post always queues the runnable for
        // later, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * PUT, DELETE and PATCH share OtherRequestBuilder; only the method string passed in differs.
     */
    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }

    public static OtherRequestBuilder patch() {
        return new OtherRequestBuilder("PATCH");
    }
}
