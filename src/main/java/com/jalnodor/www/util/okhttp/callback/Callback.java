package com.jalnodor.www.util.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Receives the outcome of a RequestCall; every method but parseResponse runs on the main thread. */
public abstract class Callback<T> {

    /** Download progress as a fraction 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Turns a 2xx response into the result; runs on the network thread. */
    public abstract T parseResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
