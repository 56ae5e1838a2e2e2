/*
 * Drives the app's start under Robolectric through Host. A first run passes through FirstAct to
 * the tab screen, and a second launch goes straight to the tabs once the stored init flag is set.
 * The splash screen's answer to a refused storage permission depends on whether the system would
 * still show a rationale.
 */
package com.jalnodor.www;

import android.Manifest;

import com.jalnodor.www.act.FirstAct;
import com.jalnodor.www.util.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunGoesThroughFirstActToTheTabsThenStraightToThem() {
        Host.launch();
        assertEquals(FirstAct.class, Host.follow().getClass());
        Host.click(R.id.first_go);
        assertEquals(NMainActivity.class, Host.follow().getClass());
        assertTrue(Host.screen().contains("首页"));

        // The second launch reads the preferences the first run wrote, so the flag below is
        // already set.
        Host.launch();
        assertEquals("1", PerfHelper.getStringData("init"));
        assertEquals(NMainActivity.class, Host.follow().getClass());
    }

    @Test
    public void splashAsksAgainAfterADenialAndGoesOnWhenNeverAskedAgain() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With the rationale flag on, the splash posts a new request after the refusal, so deny
        // reports true.
        assertTrue(Host.deny(splash));
        // "never ask again": the system denies at once, without a prompt
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // With the flag off no new request follows, so deny returns false and the splash finishes.
        assertFalse(Host.deny(splash));
        assertTrue(splash.isFinishing());
    }
}
