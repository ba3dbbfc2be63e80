/*
 * Lets the splash screen run while Wait.until advances the main looper until the splash finishes
 * itself. It then expects the first activity the splash started to be ActivitySelectClup.
 */
package com.privora.slot.slotxo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privora.slot.slotxo.flow.s01_splashscreen.SplachScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void theEndOfTheAnimationOpensTheClubScreen() throws Exception {
        final SplachScreen splash = Robolectric.buildActivity(SplachScreen.class).setup().get();
        Wait.until(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivitySelectClup.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
