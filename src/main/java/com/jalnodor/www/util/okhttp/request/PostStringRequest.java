/*
 * Builds a POST whose body is one string, starting from the builder that the OkHttpRequest base
 * returns from start().
 */
package com.jalnodor.www.util.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST of a string; the media type defaults to plain text. */
public class PostStringRequest extends OkHttpRequest {
    private final String content;
    private final MediaType mediaType;

    public PostStringRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                             String content, MediaType mediaType, int id) {
        super(url, tag, params, headers, id);
        // Null content becomes an empty body, and a null media type becomes UTF-8 plain text, so
        // buildRequest never hands null to RequestBody.create.
        this.content = content == null ? "" : content;
        this.mediaType = mediaType == null ? MediaType.parse("text/plain; charset=utf-8") : mediaType;
    }

    @Override
    protected Request buildRequest() {
        return start().post(RequestBody.create(mediaType, content)).build();
    }
}
