package com.jalnodor.www.util.okhttp.callback;

import okhttp3.Response;

/** Hands the body over as a string. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
