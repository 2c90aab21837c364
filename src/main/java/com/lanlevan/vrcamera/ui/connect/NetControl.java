/*
 * Process-wide holder of WiFi status and the selected camera. It reads the current SSID, BSSID and
 * connection state from the system services, maps the SSID to a camera through CameraFinder, and
 * starts that camera with itself as the init callback. startConnect reports WIFI_CONNECTING to the
 * single state listener. The camera's outcome comes back through onSuccess (camera found) or
 * onFailure (failed state). A camera must be chosen with selectCameraBySsid or setCamera before
 * startConnect is called.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.hardware.camera.InitCallback;
import com.lanlevan.vrcamera.libs.Logger;

public class NetControl implements InitCallback {
    private static NetControl instance;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private static String TAG = NetControl.class.getSimpleName();
    private StateListener stateListener;
    private ICamera camera;

    private NetControl() {
        connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static NetControl getInstance() {
        // Created lazily on first use. The second null check under the class lock stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (NetControl.class) {
                if (instance == null) {
                    instance = new NetControl();
                }
            }
        }
        return instance;
    }

    public void setCamera(ICamera camera) {
        this.camera = camera;
    }

    public void releaseCamera(){
        // Releases the current camera, if any, and clears it, so a later startConnect needs a new
        // selection first.
        if (camera != null) {
            camera.release();
        }
        camera=null;
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public void removeStateListener(StateListener l) {
        stateListener = null;
    }

    private void notifyState(ConnectCameraState state) {
        if (stateListener != null)
            stateListener.onConnectStateChanged(state);
    }

    public void startConnect(Context context) {
        Log.i(TAG, "askCameraToResponse");
        Logger.debug(TAG, "WIFI_CONNECTING");
        notifyState(ConnectCameraState.WIFI_CONNECTING);
        // The context argument is not passed on: connectCamera starts the camera with the
        // application object, and this instance receives the result.
        connectCamera(context, camera, this);
    }

    public boolean isConnectedToCamera() {
        // As a side effect this also stores the matching camera, so a true result leaves getCamera
        // pointing at it.
        return selectCameraBySsid(getWifiSsid());
    }

    public boolean isCurrentCamera(ICamera camera) {
        // Unlike isConnectedToCamera, this only compares and leaves the stored camera untouched.
        ICamera rtCamera = CameraFinder.findCameraByName(getWifiSsid());
        return rtCamera != null && rtCamera.equals(camera);
    }

    public boolean selectCameraBySsid(String ssid) {
        boolean rtVal = false;
        ICamera camera = CameraFinder.findCameraByName(ssid);
        // When there is no match, the previously stored camera is kept rather than cleared.
        if (camera != null) {
            rtVal = true;
            setCamera(camera);
        }
        return rtVal;
    }

    public ICamera getCamera() {
        return camera;
    }

    @Override
    public void onSuccess() {
        // Success is delivered as onCameraFound with the stored camera, not as a state change.
        if (stateListener != null) {
            stateListener.onCameraFound(camera);
        }
    }

    @Override
    public void onFailure() {
        Logger.error(TAG, "connectCameraFailure");
        notifyState(ConnectCameraState.WIFI_CONNECT_CAMERA_FAILED);
    }

    // 获取Mac地址
    public String getWifiMacAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo == null ? "" : wifiManager.getConnectionInfo().getMacAddress();
        // Colons are removed, so the colon-separated pairs become one unbroken hex string.
        macAddress = macAddress.replaceAll(":", "");
        return macAddress;
    }

    // 获取BSSID（Basic Service Set Identifier),就是AP(无线局域网接入点)的MAC地址
    public String getWifiBssid() {
        String bssid = "";
        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            bssid = (wifiInfo == null) ? "" : wifiManager.getConnectionInfo().getBSSID();
        }
        return bssid;
    }

    // 获取WIFI名称
    public String getWifiSsid() {
        String ssid = "";
        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = (wifiInfo == null) ? "" : wifiManager.getConnectionInfo().getSSID();
        }
        // The platform reports the SSID wrapped in double quotes, so they are removed: a value of
        // "ABC" including its quotes becomes ABC. An empty string is returned when WiFi is down.
        return stripQuotes(ssid);
    }

    // 判断net网络是否已连接
    public boolean isMobileNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    // 判断wifi网络是否已连接
    public boolean isWifiConnected() {
        boolean rtVal = false;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.d("NetChangeReceiver", "000");
        if (networkInfo != null) {
            Log.d("NetChangeReceiver", networkInfo.isConnected() + " - " + NetworkInfo.State.CONNECTED.equals(networkInfo.getState()));
            // Both the connected flag and the CONNECTED state are required, so a network that is
            // still authenticating or obtaining an address counts as not connected.
            rtVal = networkInfo.isConnected() && NetworkInfo.State.CONNECTED.equals(networkInfo.getState());
        }
        return rtVal;
    }

    public boolean isWifiSsidEmpty() {
        return getWifiSsid().isEmpty();
    }

    /* Removes a leading and a trailing quote */
    public String stripQuotes(String str) {
        // Only strings that contain a quote are touched, and each end is stripped on its own. For
        // example, ab" gives ab, while a"b is returned unchanged.
        if (!StringUtils.isEmpty(str) && str.length() >= 1
                && str.contains("\"")) {
            if (str.substring(0, 1).equals("\"")) {
                str = str.substring(1, str.length());
            }
            if (str.subSequence(str.length() - 1, str.length()).equals("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public void connectCamera(Context context, ICamera camera, InitCallback callback) {
        // camera must not be null, because its entry is read here before start is called.
        Log.d(TAG, "checkCameraConnectState()-->" + camera.getEntry());
        camera.start(App.getApplication(), callback);
    }

    /*
    *
    * WIFI连接相机的状态
    *
    * */
    public enum ConnectCameraState {
        WIFI_ERROR_WIFI_NOT_CAMERA, WIFI_CONNECTING, WIFI_CONNECTED_CAMERA, WIFI_CONNECT_CAMERA_FAILED
    }

    public interface StateListener {
        public void onConnectStateChanged(ConnectCameraState state);

        public void onCameraFound(ICamera camera);

    }


}
