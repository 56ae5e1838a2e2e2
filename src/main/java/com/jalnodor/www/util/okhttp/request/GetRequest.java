/*
 * Builds a bodiless GET from the url, query params and headers that OkHttpRequest.start prepares.
 */
package com.jalnodor.www.util.okhttp.request;

import java.util.Map;

import okhttp3.Request;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected Request buildRequest() {
        return start().get().build();
    }
}
