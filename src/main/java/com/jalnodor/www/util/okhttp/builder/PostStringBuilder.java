/*
 * Gathers the url, headers, text content and its media type for a POST and hands them to
 * PostStringRequest.
 */
package com.jalnodor.www.util.okhttp.builder;

import com.jalnodor.www.util.okhttp.request.PostStringRequest;
import com.jalnodor.www.util.okhttp.request.RequestCall;

import okhttp3.MediaType;

/** POST with a string body of the given media type. */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // Tag, params and id pass through unchanged; content and mediaType stay null if never set.
        return new PostStringRequest(url, tag, params, headers, content, mediaType, id).build();
    }
}
