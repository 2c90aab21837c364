/*
 * Checks what the application object sets up when it starts. It must be the App_ class and
 * registered with App, the camera file folders, camera clients and image loader must be ready, and
 * the built-in config values must hold when there is no online config. A saved locale must also be
 * applied when onCreate runs.
 */
package com.lanlevan.vrcamera.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;

import android.app.Application;

import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theApplicationStartsEveryLibrary() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof App_);
        assertSame(application, App.getApplication());
        // Awaited rather than asserted, because the directories are not guaranteed to exist the
        // moment the test begins.
        await(() -> CameraFileMapper.getRootDir().isDirectory() && CameraFileMapper.getWorkDir().isDirectory());
        assertNotNull(NovatekClient.getInstance());
        assertNotNull(Sp800Client.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        // no online config can be had, so the built-in values hold
        assertEquals(20, ConfigHelper.getPageSize());
        assertEquals("http://www.panocam.example/pano/show/7", ConfigHelper.getShareUrl(7));
    }

    @Test
    public void theSavedLanguageIsAppliedAtStart() {
        LanguageManager.saveLocale(Locale.TAIWAN);
        Application application = RuntimeEnvironment.getApplication();
        // onCreate is called again by hand so that the locale saved just above is read at start.
        // Robolectric already ran it once, before the save.
        application.onCreate();
        assertEquals(Locale.TAIWAN, LanguageManager.currentLocale);
        assertEquals(Locale.TAIWAN, application.getResources().getConfiguration().locale);
    }
}
