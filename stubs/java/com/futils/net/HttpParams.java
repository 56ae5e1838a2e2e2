/*
 * Stand-in for the private com.futils library: one request. GET with the parameters as a query
 * string by default; post() sends them as a form body instead.
 */
package com.futils.net;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class HttpParams {

    private final String mUrl;
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private Header mHeader;
    private String mHint;
    private boolean mPost;
    private boolean mNoCache;

    public HttpParams(String url) {
        mUrl = url;
    }

    public void addParameter(String name, Object value) {
        mParams.put(name, value);
    }

    public void setHeader(Header header) {
        mHeader = header;
    }

    /** Always asks the network, never a cached reply. */
    public void noCache() {
        mNoCache = true;
    }

    /** A progress dialog with this text is shown while the request runs. */
    public void setRequestHint(String hint) {
        mHint = hint;
    }

    public void post() {
        mPost = true;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRequestHint() {
        return mHint;
    }

    /** The OkHttp request, or null when the URL does not parse. */
    Request build() {
        HttpUrl url = mUrl == null ? null : HttpUrl.parse(mUrl);
        if (url == null) {
            return null;
        }
        Request.Builder b = new Request.Builder();
        if (mHeader != null) {
            for (Map.Entry<String, String> e : mHeader.getHeaders().entrySet()) {
                b.header(e.getKey(), e.getValue());
            }
        }
        if (mPost) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            b.url(url).post(form.build());
        } else {
            HttpUrl.Builder u = url.newBuilder();
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                u.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            b.url(u.build());
        }
        if (mNoCache) {
            b.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return b.build();
    }
}
