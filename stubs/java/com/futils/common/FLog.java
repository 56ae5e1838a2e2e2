/* Stand-in for the private com.futils library: logging. */
package com.futils.common;

import android.util.Log;

public class FLog {

    public static void i(String msg) {
        Log.i("FLog", String.valueOf(msg));
    }
}
