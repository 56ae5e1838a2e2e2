/*
 * Gathers a method, url, headers and a ready RequestBody, then builds an OtherRequest from them.
 */
package com.jalnodor.www.util.okhttp.builder;

import com.jalnodor.www.util.okhttp.request.OtherRequest;
import com.jalnodor.www.util.okhttp.request.RequestCall;

import okhttp3.RequestBody;

/** PUT, DELETE or PATCH with the given body. */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // No text content is passed, so only requestBody can become the body; when it is null,
        // okhttp rejects PUT and PATCH once the request is built.
        return new OtherRequest(requestBody, null, method, url, tag, params, headers, id).build();
    }
}
