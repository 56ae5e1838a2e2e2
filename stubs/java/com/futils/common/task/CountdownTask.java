/* Stand-in for the private com.futils library: counts seconds down on the main thread. */
package com.futils.common.task;

import android.os.Handler;
import android.os.Looper;

public abstract class CountdownTask {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLeft;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            timeChange(mLeft);
            if (mLeft-- > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /** Reports seconds, seconds - 1, ... 0, one per second, starting at once. */
    public void start(long seconds) {
        mHandler.removeCallbacks(mTick);
        mLeft = seconds;
        mHandler.post(mTick);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    protected abstract void timeChange(long remaining);
}
