/*
 * Builds a request with a caller-named method on top of OkHttpRequest.start, choosing the body
 * when the request is built.
 */
package com.jalnodor.www.util.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Any other method (PUT, DELETE, PATCH, HEAD); the body is requestBody, else content as text. */
public class OtherRequest extends OkHttpRequest {
    private final RequestBody requestBody;
    private final String content;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected Request buildRequest() {
        // requestBody wins when both are set; content becomes a UTF-8 plain-text body only when no
        // RequestBody was given.
        RequestBody body = requestBody;
        if (body == null && content != null) {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        }
        // With both null there is no body, which okhttp accepts for DELETE and HEAD but rejects
        // for PUT and PATCH with IllegalArgumentException.
        return start().method(method, body).build();
    }
}
