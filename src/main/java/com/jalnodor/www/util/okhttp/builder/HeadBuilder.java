/*
 * Keeps the GET builder's url, tag, params, headers and id, but builds a bodiless HEAD request
 * through OtherRequest.
 */
package com.jalnodor.www.util.okhttp.builder;

import com.jalnodor.www.util.okhttp.request.OtherRequest;
import com.jalnodor.www.util.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }

}
