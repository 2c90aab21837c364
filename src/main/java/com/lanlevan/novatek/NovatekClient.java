/*
 * Wraps the camera's HTTP command set and its push-message socket behind one process-wide
 * instance. init must run first: it loads CameraSettings and builds the instance around the shared
 * RequestManager. getInstance returns null until then. Each method builds a RequestBuilder for a
 * Protocol command, adds a par or str value where one is needed, and hands it on with a callback.
 * Status-only commands may pass a null callback to fall back to the one set by setCallback. The
 * socket is made lazily by addMessageListener and torn down by release.
 */
package com.lanlevan.novatek;

import android.app.Application;

import com.lanlevan.novatek.callback.RequestManager;
import com.lanlevan.novatek.callback.RequestManager.RequestBuilder;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.FileDetail;
import com.lanlevan.novatek.entity.NovatekData;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.entity.NovatekWifiConfig;
import com.lanlevan.novatek.entity.PhotoResult;
import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.novatek.entity.SettingsResponse;
import com.lanlevan.novatek.entity.StatusResponse;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.novatek.socket.MessageListener;
import com.lanlevan.novatek.socket.SocketManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The SphereS and TwinN360 cameras' client: each call is one HTTP command, run in send order,
 * with its reply parsed into the callback's type on the main thread. Pushed messages arrive over
 * the socket, which opens when the first message listener is added.
 */
public class NovatekClient {
    /**
     * Set only by init. Calling init again replaces it, and later getInstance calls see the new
     * instance.
     */
    private static NovatekClient instance;
    private final RequestManager requestManager;
    private SocketManager socketManager;
    private Protocol.OPERATION_MODE operationMode;
    /**
     * Fallback for status-only commands called with a null callback. It may itself be null, and
     * then null is what gets passed on.
     */
    private ResultCallback<NovatekResponse> callback;

    /**
     * Private, so the only instance comes from init.
     */
    private NovatekClient(Application application) {
        requestManager = RequestManager.getInstance(application);
    }

    public static void init(Application application) {
        // CameraSettings is set up before the instance is published.
        CameraSettings.init(application);
        instance = new NovatekClient(application);
    }

    public static NovatekClient getInstance() {
        return instance;
    }

    /**
     * The single point where every command reaches RequestManager; it is generic so that each
     * caller's callback type is kept.
     */
    private <T> void send(RequestBuilder request, ResultCallback<T> callback) {
        requestManager.send(request, callback);
    }

    /**
     * A command whose reply is only a status; with no callback, the one set by setCallback hears it.
     */
    private void command(int cmd, String key, String value, ResultCallback<NovatekResponse> callback) {
        // The callback is chosen when the command is sent, so a later setCallback does not
        // redirect a request that is already queued.
        send(new RequestBuilder(cmd).put(key, value), callback != null ? callback : this.callback);
    }

    /**
     * A command with a number; for a setting, cmd is its key in CameraSettings and par its value.
     */
    public void command(int cmd, int par, ResultCallback<NovatekResponse> callback) {
        // The number travels as the par value in decimal, e.g. command(1002, 3, cb) sends command
        // 1002 with par "3".
        command(cmd, "par", String.valueOf(par), callback);
    }

    /**
     * Affects only later status-only commands that are sent without a callback of their own.
     */
    public void setCallback(ResultCallback<NovatekResponse> callback) {
        this.callback = callback;
    }

    /**
     * This client keeps no timer of its own, so there is nothing to stop.
     */
    public void stopTimer() {
    }

    public void setFrequency(Protocol.NOVATEK_FREQUENCY frequency, ResultCallback<NovatekResponse> callback) {
        // The enum's ordinal is the value sent: FR_50HZ sends 0 and FR_60HZ sends 1. Reordering
        // the enum changes what the camera receives.
        command(Protocol.CMD_FREQUENCY, frequency.ordinal(), callback);
    }

    public void setDate(ResultCallback<NovatekResponse> callback) {
        // Sends the phone's current date as the str value, in the default time zone, as
        // zero-padded year-month-day.
        command(Protocol.CMD_DATE, "str", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), callback);
    }

    public void setTime(ResultCallback<NovatekResponse> callback) {
        // Sends the phone's current clock time, 24-hour, as the str value.
        command(Protocol.CMD_TIME, "str", new SimpleDateFormat("HH:mm:ss").format(new Date()), callback);
    }

    public void queryAllSettings(ResultCallback<SettingsResponse> callback) {
        // The reply lists every setting's command with its value, which SettingsResponse turns
        // into a map.
        send(new RequestBuilder(Protocol.CMD_ALL_SETTINGS), callback);
    }

    public void queryFirmwareVersion(ResultCallback<FileDetail> callback) {
        // FileDetail is used here only as a carrier for the Value text.
        send(new RequestBuilder(Protocol.CMD_FIRMWARE_VERSION), callback);
    }

    public void queryDeviceInfo(ResultCallback<FileDetail> callback) {
        send(new RequestBuilder(Protocol.CMD_DEVICE_INFO), callback);
    }

    public void querySdCardStatus(ResultCallback<StatusResponse> callback) {
        send(new RequestBuilder(Protocol.CMD_SDCARD_STATE), callback);
    }

    public void queryFreeSpace(ResultCallback<StatusResponse> callback) {
        send(new RequestBuilder(Protocol.CMD_FREE_SPACE), callback);
    }

    public void queryCalibration(ResultCallback<FileDetail> callback) {
        send(new RequestBuilder(Protocol.CMD_READ_CALIBRATION), callback);
    }

    public void writeCalibration(String calibration, ResultCallback<NovatekResponse> callback) {
        // The calibration text is sent as the str value.
        command(Protocol.CMD_WRITE_CALIBRATION, "str", calibration, callback);
    }

    public void queryOperationMode(ResultCallback<StatusResponse> callback) {
        send(new RequestBuilder(Protocol.CMD_OPERATION_MODE), callback);
    }

    /**
     * Records the mode the camera is in, as its reply or a mode change tells it.
     */
    public void setOperationMode(Protocol.OPERATION_MODE mode) {
        // Only records the mode locally and sends nothing to the camera; setMode is the call that
        // switches the camera.
        operationMode = mode;
    }

    public void setMode(Protocol.NOVATEK_MODE_CMD mode, ResultCallback<NovatekResponse> callback) {
        // The ordinal selects the mode: PHOTO sends 0, MOVIE 1 and PLAYBACK 2.
        command(Protocol.CMD_MODE, mode.ordinal(), callback);
    }

    public void takePhoto(ResultCallback<PhotoResult> callback) {
        // The reply names the new photo, and PhotoResult builds its thumbnail address from that.
        send(new RequestBuilder(Protocol.CMD_CAPTURE), callback);
    }

    public void setRecording(boolean recording, ResultCallback<NovatekResponse> callback) {
        // true sends par 1 and false sends par 0.
        command(Protocol.CMD_RECORD, recording ? 1 : 0, callback);
    }

    public void queryRecordTime(ResultCallback<NovatekData> callback) {
        send(new RequestBuilder(Protocol.CMD_RECORD_TIME), callback);
    }

    public void queryBattery(ResultCallback<NovatekData> callback) {
        send(new RequestBuilder(Protocol.CMD_BATTERY), callback);
    }

    public void setHdr(boolean on, ResultCallback<NovatekResponse> callback) {
        // true sends par 1 and false sends par 0.
        command(Protocol.CMD_HDR, on ? 1 : 0, callback);
    }

    public void setWhiteBalance(Protocol.NOVATEK_WB whiteBalance, ResultCallback<NovatekResponse> callback) {
        // AWB sends 0, up to WB_FLUORESCENT_LAMP at 4.
        command(Protocol.CMD_WHITE_BALANCE, whiteBalance.ordinal(), callback);
    }

    public void setIso(Protocol.NOVATEK_ISO iso, ResultCallback<NovatekResponse> callback) {
        // AUTO sends 0, up to ISO_1600 at 5.
        command(Protocol.CMD_ISO, iso.ordinal(), callback);
    }

    public void setExposure(Protocol.NOVATEK_EXPOSURE exposure, ResultCallback<NovatekResponse> callback) {
        // EV_0 sends 4, the middle of the nine steps.
        command(Protocol.CMD_EXPOSURE, exposure.ordinal(), callback);
    }

    public void getFileList(ResultCallback<SPFile> callback) {
        // Each parsed file starts with Protocol.HOST_URL as its host.
        send(new RequestBuilder(Protocol.CMD_FILE_LIST), callback);
    }

    /**
     * Asked of the file's own URL, as the camera describes a file at its address.
     */
    public void getFileDetail(String httpPath, ResultCallback<FileDetail> callback) {
        RequestBuilder request = new RequestBuilder(Protocol.CMD_FILE_DETAIL);
        // The file's own HTTP path replaces the command base, so httpPath must be a getHttpPath()
        // result with no query of its own, e.g. host + "/CARDV/PHOTO/X.JPG" + "?custom=1".
        request.setUrl(httpPath + "?custom=1");
        send(request, callback);
    }

    public void deleteFile(String path, ResultCallback<NovatekResponse> callback) {
        // path is the camera path that getPath returns, not the HTTP path.
        command(Protocol.CMD_DELETE, "str", path, callback);
    }

    public void getWifiConfig(ResultCallback<NovatekWifiConfig> callback) {
        send(new RequestBuilder(Protocol.CMD_WIFI_CONFIG), callback);
    }

    public void setWifiSsid(String ssid, ResultCallback<NovatekResponse> callback) {
        // Takes effect only after applyWifiSettings.
        command(Protocol.CMD_SSID, "str", ssid, callback);
    }

    public void setWifiPassword(String password, ResultCallback<NovatekResponse> callback) {
        // Takes effect only after applyWifiSettings.
        command(Protocol.CMD_PASSPHRASE, "str", password, callback);
    }

    /**
     * The camera restarts its Wi-Fi with the name and password it was sent.
     */
    public void applyWifiSettings(ResultCallback<NovatekResponse> callback) {
        command(Protocol.CMD_APPLY_WIFI, "par", null, callback);
    }

    /**
     * Synchronized with remove and release, so only one SocketManager is created and connected
     * even when listeners are added from several threads.
     */
    public synchronized void addMessageListener(MessageListener listener) {
        if (socketManager == null) {
            socketManager = new SocketManager();
            socketManager.connect();
        }
        // Listeners added later join the connection that already exists.
        socketManager.addListener(listener);
    }

    public synchronized void removeMessageListener(MessageListener listener) {
        if (socketManager != null) {
            // Removing the last listener leaves the socket open; only release closes it.
            socketManager.removeListener(listener);
        }
    }

    /**
     * Closes the message socket; the next listener opens a new one.
     */
    public synchronized void release() {
        if (socketManager != null) {
            // Listeners registered on the closed manager go with it and must be added again.
            socketManager.disconnect();
            socketManager = null;
        }
    }
}
