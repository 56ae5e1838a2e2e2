/*
 * Contract for request builders that take form parameters as a whole map or one pair at a time.
 */
package com.jalnodor.www.util.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    public OkHttpRequestBuilder params(Map<String, String> params);
    public OkHttpRequestBuilder addParams(String key, String val);
}
