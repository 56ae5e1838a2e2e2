/*
 * Fragment bound to the frag_mi layout by annotation; it does no setup once its view exists.
 */
package com.jalnodor.www.frag;

import android.os.Bundle;

import com.futils.annotation.view.ContentView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseFrag;

@ContentView(R.layout.frag_mi)
public class MiFrag extends BaseFrag {

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }
}
