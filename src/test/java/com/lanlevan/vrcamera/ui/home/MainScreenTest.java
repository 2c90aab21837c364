/*
 * Covers the main screen and its launchers under a simulated network set by network(). setUp
 * clears the NetControl singleton and starts every test offline. network() sets the Wi-Fi SSID and
 * the Wi-Fi and mobile states, chooses the active network, broadcasts the change and drains the
 * main looper, so receivers have run before the next assertion. open() builds the main activity
 * from its generated intent builder. The tests cover launch routing, the tabs, the network line,
 * the shoot flow through Wi-Fi settings, settings, exiting with back, and the update checks made
 * at start against the cloud server.
 */
package com.lanlevan.vrcamera.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.ui.ActivityLauncherVr_;
import com.lanlevan.vrcamera.ui.ActivityLauncher_;
import com.lanlevan.vrcamera.ui.cameras.update.ServiceDownLoadFw;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.setting.ActivityAppSetting_;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public Cloud cloud = new Cloud();

    private Application application;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetControl keeps the system services of the application it first saw
        Field instance = NetControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next use pick up this test's application and
        // services.
        instance.set(null, null);
        // Every test starts offline unless it changes this.
        network(false, null);
    }

    /** Puts the phone on mobile data or not, and on the Wi-Fi ssid or none. */
    private void network(boolean mobile, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A null SSID becomes an empty string on the Wi-Fi info.
        shadowOf(info).setSSID(ssid == null ? "" : ssid);
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo.State wifi = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        NetworkInfo.State data = mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, data));
        // Wi-Fi wins whenever an SSID is given, then mobile data, else null for offline:
        // network(true, "HomeNet") makes Wi-Fi active even with data up.
        shadowOf(connectivity).setActiveNetworkInfo(ssid != null ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                : mobile ? connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only handled once the main looper runs, so idling here makes the change
        // visible right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityMain_ open() {
        return Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intentBuilder(application).get()).setup().get();
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void bothLaunchScreensOpenTheMainScreen() {
        for (Class<? extends Activity> launcher : new Class[]{ActivityLauncher_.class, ActivityLauncherVr_.class}) {
            // The main launcher is reached through the package's launch intent, and the VR
            // launcher is started directly.
            Intent start = launcher == ActivityLauncher_.class
                    ? application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())
                    : new Intent(application, launcher);
            Activity splash = Robolectric.buildActivity(launcher, start).setup().get();
            // Advancing the main looper two seconds lets the splash's pending start of the main
            // screen run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(ActivityMain_.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void theTabsSwitchBetweenMyFilesAndLocalPanoramas() {
        ActivityMain_ main = open();
        DTViewPager pager = (DTViewPager) main.findViewById(R.id.dtvp_main);
        assertEquals(main.getString(R.string.mine), title(main));
        main.findViewById(R.id.rb_find).performClick();
        // The find button shows page 1 with the local-panorama title.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.page_mine_native), title(main));
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.mine), title(main));
    }

    @Test
    public void theNetworkLineFollowsTheNetwork() {
        // on Wi-Fi with mobile data still up, the line names the Wi-Fi, at start as on a change
        network(true, "HomeNet");
        ActivityMain_ main = open();
        TextView line = (TextView) main.findViewById(R.id.tv_netState);
        assertEquals("Current network: HomeNet", line.getText().toString());
        network(true, null);
        // Dropping Wi-Fi with data still up switches the line to mobile data.
        assertEquals("Current network: mobile data", line.getText().toString());
        network(false, null);
        assertEquals("No network", line.getText().toString());
    }

    @Test
    public void theShootButtonGoesThroughWifiSettingsToTheConnectScreen() {
        ActivityMain_ main = open();
        main.findViewById(R.id.ib_shoot).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        network(false, "HomeNet");
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A plain home Wi-Fi is not accepted, so returning from settings only shows a toast.
        assertEquals(main.getString(R.string.pleaseChooseCameraWifi), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.ib_shoot).performClick();
        settings = shadowOf(main).getNextStartedActivityForResult().intent;
        network(false, "SphereS-0001");
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Returning from settings on this SSID opens the connect screen instead of the toast.
        assertEquals(ActivityConnectManagerV2_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsIconOpensSettings() {
        ActivityMain_ main = open();
        main.findViewById(R.id.dtmi_right).performClick();
        assertEquals(ActivityAppSetting_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        ActivityMain_ main = open();
        main.onBackPressed();
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        // A single back press only warns and keeps the screen open.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void atStartANewerAppIsOfferedAndANewerFirmwareDownloaded() throws Exception {
        network(false, "HomeNet");
        cloud.server.appVersion = "1.1"; // the app is 1.0
        CloudServer.Firmware firmware = new CloudServer.Firmware();
        firmware.typeId = Sphere800Camera.getInstance().getTypeId();
        firmware.version = "2.0";
        // minAppVersion equals the running 1.0, and the test expects this firmware to be
        // downloaded.
        firmware.minAppVersion = "1.0";
        firmware.file = "FW.bin";
        cloud.server.firmwares.add(firmware);
        open();

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The update dialog names the newer app version, 1.1.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("1.1"));
        Intent[] download = new Intent[1];
        // Assigning inside the lambda keeps the started service intent that ended the wait.
        await(() -> (download[0] = shadowOf(application).getNextStartedService()) != null);
        assertEquals(ServiceDownLoadFw.class.getName(), download[0].getComponent().getClassName());
        // The url extra is the server URL plus "/files/" plus the firmware file name.
        assertEquals(CloudServer.URL + "/files/FW.bin", download[0].getStringExtra("url"));
    }
}
