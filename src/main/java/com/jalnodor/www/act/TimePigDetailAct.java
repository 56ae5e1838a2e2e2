/*
 * Detail screen with no loaded data; its only action is t_buy, which opens ToPayTimeAct without
 * extras.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;

@ContentView(R.layout.act_timepigdetail)
public class TimePigDetailAct extends BaseAct{


    @Override
    public void things(View view) {
        switch (view.getId()){
            case R.id.t_buy:
                startActivity(new Intent(mContext,ToPayTimeAct.class));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Only enables swipe-back; no title is set.
        setSlideBack(true);
    }
}
