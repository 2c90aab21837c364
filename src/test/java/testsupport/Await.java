/*
 * Polls a condition on the test thread. Between checks it runs every queued main-looper task and
 * sleeps 5 ms, and it fails the test if 10 s pass first.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, where replies are delivered, until a condition holds or 10 s pass.
 */
public class Await {

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once.
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
        }
    }
}
