/* Stand-in for the private com.futils library: a one-value callback. */
package com.futils.common.run;

public interface FListener<T> {
    void onCallBack(T value);
}
