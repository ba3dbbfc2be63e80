/*
 * Makes up to 1500 passes. Each pass runs the main-looper tasks due in the next 20 ms of its
 * clock, checks the condition, then sleeps 10 ms so other threads can deliver. A condition that
 * throws ends the wait at once.
 */
package com.privora.slot.slotxo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper, its clock included, until what the app does on other threads arrives. */
final class Wait {
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
