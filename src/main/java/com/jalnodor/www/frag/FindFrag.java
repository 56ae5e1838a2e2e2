/*
 * Shows the frag_find layout through @ContentView and does nothing more once its view is created.
 */
package com.jalnodor.www.frag;

import android.os.Bundle;

import com.futils.annotation.view.ContentView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseFrag;

@ContentView(R.layout.frag_find)
public class FindFrag extends BaseFrag{

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }
}
