/* Stand-in for the private com.futils library: request or response headers. */
package com.futils.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Header {

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
