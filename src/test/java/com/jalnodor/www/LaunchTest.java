package com.jalnodor.www;

import com.jalnodor.www.act.FirstAct;
import com.jalnodor.www.util.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunGoesThroughFirstActToTheTabsThenStraightToThem() {
        Host.launch();
        assertEquals(FirstAct.class, Host.follow().getClass());
        Host.click(R.id.first_go);
        assertEquals(NMainActivity.class, Host.follow().getClass());
        assertTrue(Host.screen().contains("首页"));

        Host.launch();
        assertEquals("1", PerfHelper.getStringData("init"));
        assertEquals(NMainActivity.class, Host.follow().getClass());
    }
}
