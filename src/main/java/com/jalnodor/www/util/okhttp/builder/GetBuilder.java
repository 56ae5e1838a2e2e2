/*
 * Collects the url, headers and params for a GET and hands them to GetRequest, which adds the
 * params to the query string.
 */
package com.jalnodor.www.util.okhttp.builder;

import com.jalnodor.www.util.okhttp.request.GetRequest;
import com.jalnodor.www.util.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/** GET; params are sent as the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers, id).build();
    }

    /**
     * Replaces any params added earlier; later addParams calls write into the caller's map itself.
     */
    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        // LinkedHashMap keeps the query parameters in the order they were added.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
