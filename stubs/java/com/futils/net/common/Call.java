/* Stand-in for the private com.futils library: a request handle type; the app only declares fields of it. */
package com.futils.net.common;

public interface Call {
}
