/*
 * Checks the update check against the app version the cloud server advertises. A newer version
 * reports an update along with its version name, and the same version as the app reports none.
 */
package com.lanlevan.vrcamera.application.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    @Rule
    public Cloud cloud = new Cloud();

    /**
     * Keeps the callback's arguments. hasUpdate stays null until the callback runs, and check
     * waits on exactly that.
     */
    static class Result extends AppUpdateManager.UpdateCallback {
        Boolean hasUpdate;
        AppNetInfo info;

        @Override
        public void onCheckResult(boolean hasUpdate, AppNetInfo info) {
            this.hasUpdate = hasUpdate;
            this.info = info;
        }
    }

    private Result check() throws InterruptedException {
        Result result = new Result();
        // Silent mode is set before the check starts, and the callback is attached to the object
        // that checkUpdate returns.
        AppUpdateManager.getInstance().setSilent(true).checkUpdate().setCallback(result);
        await(() -> result.hasUpdate != null);
        return result;
    }

    @Test
    public void theCheckFindsANewerReleaseAndThenNone() throws Exception {
        cloud.server.appVersion = "1.0.1"; // the app is 1.0
        Result newer = check();
        assertTrue(newer.hasUpdate);
        assertEquals("1.0.1", newer.info.getVersionName());

        cloud.server.appVersion = "1.0";
        assertFalse(check().hasUpdate);
    }
}
