package com.jalnodor.www.util.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A request described by a builder; subclasses choose the method and body. */
public abstract class OkHttpRequest {
    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;
    protected final Map<String, String> headers;
    protected final int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                            int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    /** The okhttp request; throws IllegalArgumentException for a bad url or method/body pair. */
    protected abstract Request buildRequest();

    /** Builder with the url (params added to its query) and headers set. */
    protected Request.Builder start() {
        HttpUrl parsed = HttpUrl.get(url);
        if (params != null) {
            HttpUrl.Builder b = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
            parsed = b.build();
        }
        Request.Builder rb = new Request.Builder().url(parsed).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                rb.addHeader(e.getKey(), e.getValue());
            }
        }
        return rb;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
