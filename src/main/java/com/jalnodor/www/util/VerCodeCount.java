/*
 * Shows a countdown on a text view: the view is disabled while counting, its label shows the
 * remaining time on each timeChange, and it is re-enabled at zero or on stop.
 */
package com.jalnodor.www.util;

import com.futils.common.task.CountdownTask;
import com.futils.ui.view.widget.FTextView;

public class VerCodeCount extends CountdownTask {
    private FTextView mTextView;

    public VerCodeCount(FTextView textView) {
        mTextView = textView;
    }

    @Override
    public void start(long second) {
        super.start(second);
        mTextView.setEnabled(false);
    }

    @Override
    public void stop() {
        super.stop();
        end();
    }

    @Override
    protected void timeChange(long time) {
        mTextView.setText("重新获取(" + time + ")");
        if (time <= 0) {
            end();
        }
    }

    /**
     * Both stop and a tick at or below zero end here, so each path restores the same enabled idle
     * label.
     */
    private void end() {
        mTextView.setEnabled(true);
        mTextView.setText("获取验证码");
    }
}
