/*
 * A screen that loads a fixed layout, sets its title and back icon, and turns on swipe-to-go-back.
 * Its things click handler does nothing.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;

@ContentView(R.layout.act_aboutnn)
public class AboutNNAct extends BaseAct {

  @Override protected void onViewCreated(Bundle savedInstanceState) {
    setTitle("关于示例养猪");
    setBackDrawable(getResources().getDrawable(R.drawable.title_back));
    setSlideBack(true);
  }

  @Override public void things(View v) {

  }
}
