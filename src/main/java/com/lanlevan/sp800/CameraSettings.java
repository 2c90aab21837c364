/*
 * Keeps the Sphere800's last reported settings and the app's firmware-update facts in one private
 * preferences file, reached through a lazily created shared instance. init must run before any
 * getter or setter, because preferences() opens the file through the Application it was given
 * (Sp800Client.init does this first). Settings go in under their command numbers turned into
 * decimal strings, and the firmware facts under word keys, so both kinds share the file without
 * clashing. Every write commits at once. Every read of a missing key gives "", which the settings
 * methods treat as 0 or false.
 */
package com.lanlevan.sp800;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The settings the Sphere800 last reported, with int keys kept as decimal strings, and what the
 * app knows of the camera's newest firmware, stored in the private preferences of the application
 * init was given.
 */
public class CameraSettings {

    private static final String PREFS_NAME = "sp800_camera_setting";
    private static final String FW_VERSION = "fw_version";
    private static final String FW_UPDATE_MESSAGE = "fw_update_message";
    private static final String FW_DOWNLOAD_URL = "fw_download_url";
    private static final String FW_LOCAL_PATH = "fw_local_path";
    private static final String FIRMWARE_DOWNLOADED = "firmware_downloaded";
    private static final String CAMERA_MODEL = "camera_model";
    private static final String CAMERA_VERSION = "camera_version";
    /**
     * Set only by init. Until it is set, every preferences() call throws NullPointerException.
     */
    private static Application application;
    private static CameraSettings instance;

    public static void init(Application application) {
        CameraSettings.application = application;
    }

    public static CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    /**
     * Opened again on each call rather than cached, so it always reflects the Application passed
     * to the latest init.
     */
    private static SharedPreferences preferences() {
        return application.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
    }

    /**
     * commit writes before it returns and reports whether the write succeeded. saveInt passes that
     * result on, while the firmware setters drop it.
     */
    private boolean save(String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as "".
     */
    private String get(String key) {
        return preferences().getString(key, "");
    }

    /**
     * For example, saveInt(5, 1) stores "1" under the key "5", and getBoolean(5) then reads it
     * back as true.
     */
    public boolean saveInt(int key, int value) {
        return save(String.valueOf(key), String.valueOf(value));
    }

    /**
     * Only a stored value of 1 counts as true, as on the SphereS.
     */
    public boolean getBoolean(int key) {
        return "1".equals(get(String.valueOf(key)));
    }

    /**
     * The display text of a stored setting; the Sphere800 numbers its settings as the SphereS does.
     */
    public String getDisplayValue(int key) {
        // A missing key counts as 0, so an unknown setting shows the display text for value 0. A
        // stored value that is not a number makes parseInt throw NumberFormatException.
        String value = get(String.valueOf(key));
        return com.lanlevan.novatek.CameraSettings.getDisplayValue(key, value.isEmpty() ? 0 : Integer.parseInt(value));
    }

    public String getFwVersion() {
        return get(FW_VERSION);
    }

    public void setFwVersion(String version) {
        save(FW_VERSION, version);
    }

    public String getFwUpdateMessage() {
        return get(FW_UPDATE_MESSAGE);
    }

    public void setFwUpdateMessage(String message) {
        save(FW_UPDATE_MESSAGE, message);
    }

    public String getFwDownloadUrl() {
        return get(FW_DOWNLOAD_URL);
    }

    public void setFwDownloadUrl(String url) {
        save(FW_DOWNLOAD_URL, url);
    }

    /**
     * Where the downloaded firmware file is kept on the phone.
     */
    public String getFwLocalPath() {
        return get(FW_LOCAL_PATH);
    }

    public void setFwLocalPath(String path) {
        save(FW_LOCAL_PATH, path);
    }

    /**
     * Stored as a real boolean, not a string, so get cannot read this key back.
     */
    public void setFirmwareDownloaded(boolean downloaded) {
        preferences().edit().putBoolean(FIRMWARE_DOWNLOADED, downloaded).commit();
    }

    /**
     * The model the connected camera reported, "" before one has.
     */
    public String getCameraModel() {
        return get(CAMERA_MODEL);
    }

    public void setCameraModel(String model) {
        save(CAMERA_MODEL, model);
    }

    /**
     * The firmware version the connected camera reported.
     */
    public String getCameraVersion() {
        return get(CAMERA_VERSION);
    }

    public void setCameraVersion(String version) {
        save(CAMERA_VERSION, version);
    }
}
