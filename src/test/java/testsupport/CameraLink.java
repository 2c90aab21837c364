/*
 * Sets the shadowed Wi-Fi and connectivity services so the app sees a connected Wi-Fi network with
 * the given name. Optionally, it then drives NetControl to connect to a camera model and waits
 * until the camera is reported. joinWifi first resets NetControl's singleton, so the next
 * getInstance builds it for the current test's application; connect relies on this by calling
 * joinWifi before anything else.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.connect.NetControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

/**
 * Puts the phone on a camera's Wi-Fi (its DHCP server, the camera, on 127.0.0.1) and connects to
 * the camera through NetControl, as the connecting screen does.
 */
public class CameraLink {

    /** Puts the phone on the camera's Wi-Fi only; the app's own screens connect. */
    public static void joinWifi(String ssid) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // NetControl keeps the system services of the application it first saw
        Field instance = NetControl.class.getDeclaredField("instance");
        // Lets the reflective write reach the field whatever its access. A static field needs no
        // object, hence the null target.
        instance.setAccessible(true);
        instance.set(null, null);
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports UTF-8 SSIDs wrapped in double quotes, so "Sphere-0001" is stored as
        // "\"Sphere-0001\"".
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        // Also marks Wi-Fi as connected in ConnectivityManager, so checks made through either
        // service agree.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void connect(ICamera model, String ssid) throws Exception {
        joinWifi(ssid);
        Application application = RuntimeEnvironment.getApplication();
        // A one-slot array, so the anonymous listener can set a flag the await lambda reads.
        final boolean[] found = {false};
        // Replaces any listener NetControl had. State changes are ignored; only onCameraFound ends
        // the wait.
        NetControl.getInstance().setStateListener(new NetControl.StateListener() {
            @Override
            public void onConnectStateChanged(NetControl.ConnectCameraState state) {
            }

            @Override
            public void onCameraFound(ICamera camera) {
                found[0] = true;
            }
        });
        NetControl.getInstance().setCamera(model);
        NetControl.getInstance().startConnect(application);
        // Fails the test if the camera is not found within 10 s.
        await(() -> found[0]);
    }
}
