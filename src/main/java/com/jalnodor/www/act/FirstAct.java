package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.jalnodor.www.NMainActivity;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.util.PerfHelper;

/**
 * First-run screen. Entering marks the "init" preference, so SplashAct skips this screen from
 * then on, and opens the main screen.
 */
@ContentView(R.layout.act_first)
public class FirstAct extends BaseAct {

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.first_go:
                PerfHelper.setInfo("init", "1");
                startActivity(new Intent(mContext, NMainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }
}
