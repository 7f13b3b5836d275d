/*
 * Checks that ZLog output reaches the log under the tag "Unity" while the debug level is above
 * zero, and that level 0 drops even error calls and tagged debug calls.
 */
package com.samsung.spenunity.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZLogTest {
    @After
    public void restoreLevel() {
        // The level is set through a static call and so outlives the test; it goes back to 1 after
        // each test.
        ZLog.setDebugLevel(1);
    }

    @Test
    public void levelAboveZeroLogsAndZeroSilencesEvenErrors() {
        ShadowLog.clear();
        ZLog.setDebugLevel(2);
        ZLog.e("shown");
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        ZLog.setDebugLevel(0);
        ZLog.e("hidden");
        ZLog.d("tag", "hidden");
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        assertEquals(0, ShadowLog.getLogsForTag("tag").size());
    }
}
