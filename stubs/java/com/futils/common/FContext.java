/* Stand-in for the private com.futils library: the application Context for the parts called without one. */
package com.futils.common;

import android.content.Context;

public final class FContext {

    private FContext() {
    }

    /** The running application, as the framework (or Robolectric) reports it. */
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
