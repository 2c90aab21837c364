/*
 * Gives the app one shared client for the Sphere800, made by init and handed out by getInstance,
 * which returns null before init. Each public method picks a command number, from the Novatek
 * protocol or from the few numbers only the Sphere800 has, and builds a request against the
 * camera's command URL. Flags and enum choices go as "par" and text goes as "str". The request
 * then goes to the shared RequestManager. The callback's type argument decides how the reply is
 * parsed: a bare status for setters, and a richer entity for queries.
 */
package com.lanlevan.sp800;

import android.app.Application;

import com.lanlevan.novatek.callback.RequestManager;
import com.lanlevan.novatek.callback.RequestManager.RequestBuilder;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.FileDetail;
import com.lanlevan.novatek.entity.PhotoResult;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.sp800.entity.FileInfo;
import com.lanlevan.sp800.entity.SPFile;
import com.lanlevan.sp800.entity.Sp800Response;
import com.lanlevan.sp800.entity.Sp800SettingsResponse;
import com.lanlevan.sp800.entity.Sp800WifiConfig;
import com.lanlevan.sp800.protocol.Sp800Protocol;

/**
 * The Sphere800 camera's client: each call is one HTTP command to the camera's address, in the
 * Novatek cameras' protocol, run in send order with its reply parsed into the callback's type on
 * the main thread.
 */
public class Sp800Client {
    private static Sp800Client instance;
    /**
     * Shared with every other client made from the same Application, since it comes from
     * RequestManager.getInstance.
     */
    private final RequestManager requestManager;

    private Sp800Client(Application application) {
        requestManager = RequestManager.getInstance(application);
    }

    public static void init(Application application) {
        // Runs first so that camera replies handled later can already be stored in CameraSettings.
        CameraSettings.init(application);
        instance = new Sp800Client(application);
    }

    public static Sp800Client getInstance() {
        return instance;
    }

    private <T> void send(RequestBuilder request, Sp800Callback<T> callback) {
        requestManager.send(request, callback);
    }

    /**
     * Every command except getFileInfo starts here, so all of them go to BASE_URL with only the
     * command number added.
     */
    private static RequestBuilder request(int cmd) {
        RequestBuilder request = new RequestBuilder(cmd);
        request.setUrl(Sp800Protocol.BASE_URL);
        return request;
    }

    /**
     * A command whose reply is only a status; with "par", it sets the camera's setting numbered cmd.
     */
    public void command(int cmd, String key, String value, ResultCallback<? super Sp800Response> callback) {
        // Accepts any callback that takes Sp800Response or a supertype, so both setHdr's wider
        // callback and Sp800Callback<Sp800Response> fit.
        requestManager.send(request(cmd).put(key, value), callback);
    }

    /**
     * Turns the camera's control by the app on (true) or off (false).
     */
    public void setEnabled(boolean enabled, Sp800Callback<Sp800Response> callback) {
        command(Sp800Protocol.CMD_ENABLE, "par", enabled ? "1" : "0", callback);
    }

    public void queryFirmwareVersion(Sp800Callback<FileDetail> callback) {
        send(request(Protocol.CMD_FIRMWARE_VERSION), callback);
    }

    public void queryDeviceInfo(Sp800Callback<FileDetail> callback) {
        send(request(Protocol.CMD_DEVICE_INFO), callback);
    }

    public void setMode(Protocol.NOVATEK_MODE_CMD mode, Sp800Callback<Sp800Response> callback) {
        // Sends the enum constant's position, so the order of NOVATEK_MODE_CMD's constants must
        // match the camera's numbering. The same holds for the white balance, ISO, exposure and
        // power-off enums.
        command(Protocol.CMD_MODE, "par", String.valueOf(mode.ordinal()), callback);
    }

    public void takePhoto(Sp800Callback<PhotoResult> callback) {
        send(request(Protocol.CMD_CAPTURE), callback);
    }

    public void setRecording(boolean recording, Sp800Callback<Sp800Response> callback) {
        // true starts recording and false stops it, sent as "1" and "0".
        command(Protocol.CMD_RECORD, "par", recording ? "1" : "0", callback);
    }

    public void setHdr(boolean on, ResultCallback<? super Sp800Response> callback) {
        command(Protocol.CMD_HDR, "par", on ? "1" : "0", callback);
    }

    public void setWhiteBalance(Protocol.NOVATEK_WB whiteBalance, Sp800Callback<Sp800Response> callback) {
        command(Protocol.CMD_WHITE_BALANCE, "par", String.valueOf(whiteBalance.ordinal()), callback);
    }

    public void setIso(Protocol.NOVATEK_ISO iso, Sp800Callback<Sp800Response> callback) {
        command(Protocol.CMD_ISO, "par", String.valueOf(iso.ordinal()), callback);
    }

    public void setExposure(Protocol.NOVATEK_EXPOSURE exposure, Sp800Callback<Sp800Response> callback) {
        command(Protocol.CMD_EXPOSURE, "par", String.valueOf(exposure.ordinal()), callback);
    }

    public void queryAllSettings(Sp800Callback<Sp800SettingsResponse> callback) {
        send(request(Protocol.CMD_ALL_SETTINGS), callback);
    }

    public void getFileList(Sp800Callback<SPFile> callback) {
        send(request(Protocol.CMD_FILE_LIST), callback);
    }

    /**
     * Asked of the file's own URL, as the camera describes a file at its address.
     */
    public void getFileInfo(String httpPath, Sp800Callback<FileInfo> callback) {
        RequestBuilder request = new RequestBuilder(Protocol.CMD_FILE_DETAIL);
        // Replaces the command URL with the file's own path, so httpPath must be a full camera URL
        // with no query string of its own.
        request.setUrl(httpPath + "?custom=1");
        send(request, callback);
    }

    public void deleteFile(String path, Sp800Callback<Sp800Response> callback) {
        // The path goes as "str", so it must be the file's path as the camera names it, not a
        // local one.
        command(Protocol.CMD_DELETE, "str", path, callback);
    }

    public void getWifiConfig(Sp800Callback<Sp800WifiConfig> callback) {
        send(request(Protocol.CMD_WIFI_CONFIG), callback);
    }

    public void setWifiSsid(String ssid, Sp800Callback<Sp800Response> callback) {
        command(Protocol.CMD_SSID, "str", ssid, callback);
    }

    public void setWifiPassword(String password, Sp800Callback<Sp800Response> callback) {
        command(Protocol.CMD_PASSPHRASE, "str", password, callback);
    }

    /**
     * The camera restarts its Wi-Fi with the name and password it was sent.
     */
    public void applyWifiSettings(Sp800Callback<Sp800Response> callback) {
        // The "par" value is null here. What gets sent for a null value depends on
        // RequestBuilder.put.
        command(Protocol.CMD_APPLY_WIFI, "par", null, callback);
    }

    /**
     * The reply's path is the URL of the file the camera takes a firmware upload as; the upload
     * is posted to its folder.
     */
    public void queryUploadPath(Sp800Callback<FileInfo> callback) {
        send(request(Sp800Protocol.CMD_UPLOAD_PATH), callback);
    }

    public void setPowerOffSetting(com.lanlevan.sp800.protocol.Protocol.POWEROFF_SETTING setting,
                                   Sp800Callback<Sp800Response> callback) {
        command(Sp800Protocol.CMD_POWEROFF, "par", String.valueOf(setting.ordinal()), callback);
    }
}
