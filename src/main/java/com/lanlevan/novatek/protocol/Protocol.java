/*
 * Collects the camera's web roots, command numbers and value enums, plus the size lists for each
 * camera model. The roots are fixed when the class loads, so the system property must be set
 * before Protocol is first used. init picks the photo and movie size arrays from resources by
 * camera model, and both lists stay empty until it runs.
 */
package com.lanlevan.novatek.protocol;

import android.app.Application;

import com.lanlevan.novatek.R;

/**
 * The camera's HTTP protocol: its address, command numbers, and the values commands take, each
 * sent as the enum constant's ordinal.
 */
public class Protocol {
    /** The camera's web root; the system property camera.novatek.url points it elsewhere. */
    public static final String HOST_URL = System.getProperty("camera.novatek.url", "http://192.168.1.254");
    /** Commands are sent as BASE_URL + "&cmd=N[&par=..][&str=..]". */
    public static final String BASE_URL = HOST_URL + "/?custom=1";

    /**
     * Setting commands double as the keys in SettingsResponse that NovatekClient.command takes as
     * cmd.
     */
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_WHITE_BALANCE = 1007;
    public static final int CMD_ISO = 1009;
    public static final int CMD_EXPOSURE = 1010;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_RECORD_TIME = 2016;
    public static final int CMD_MODE = 3001;
    public static final int CMD_SSID = 3003;
    public static final int CMD_PASSPHRASE = 3004;
    public static final int CMD_DATE = 3005;
    public static final int CMD_TIME = 3006;
    public static final int CMD_FIRMWARE_VERSION = 3012;
    public static final int CMD_ALL_SETTINGS = 3014;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_FREE_SPACE = 3017;
    public static final int CMD_APPLY_WIFI = 3018;
    public static final int CMD_BATTERY = 3019;
    public static final int CMD_SDCARD_STATE = 3024;
    public static final int CMD_WIFI_CONFIG = 3029;
    public static final int CMD_DEVICE_INFO = 3035;
    public static final int CMD_OPERATION_MODE = 3037;
    public static final int CMD_THUMBNAIL = 4001;
    public static final int CMD_DELETE = 4003;
    public static final int CMD_FILE_DETAIL = 4005;
    public static final int CMD_FREQUENCY = 8007;
    public static final int CMD_HDR = 8023;
    public static final int CMD_READ_CALIBRATION = 8030;
    public static final int CMD_WRITE_CALIBRATION = 8031;

    /**
     * Start empty, so getOptions returns a zero-length array, never null, before init.
     */
    private static String[] photoSizes = new String[0];
    private static String[] movieSizes = new String[0];

    /**
     * Selects the photo and movie size lists of the camera model.
     */
    public static void init(Application application, CAMERA camera) {
        // Any camera other than TWIN_N, including SPHERE_S or null, gets the default arrays.
        boolean twinN = camera == CAMERA.TWIN_N;
        photoSizes = application.getResources().getStringArray(twinN
                ? R.array.camerasetting_photosize_array_twinsN : R.array.camerasetting_photosize_array);
        movieSizes = application.getResources().getStringArray(twinN
                ? R.array.camerasetting_videoRecordsize_array_twinsN : R.array.camerasetting_videoRecordsize_array);
    }

    public enum CAMERA {SPHERE_S, TWIN_N}

    /**
     * Declaration order is the value sent: FR_50HZ is 0 and FR_60HZ is 1. Inserting or reordering
     * constants changes the commands the camera receives.
     */
    public enum NOVATEK_FREQUENCY {FR_50HZ, FR_60HZ}

    public enum NOVATEK_SDCARD_STATE {CARD_REMOVED, CARD_INSERTED, CARD_LOCKED}

    public enum OPERATION_MODE {PHOTO, PREVIEW_START, PREVIEW_STOP, PLAYBACK, RECORDING}

    /**
     * Ordinal order is the value setMode sends, so it must not change.
     */
    public enum NOVATEK_MODE_CMD {NOVATEK_MODE_PHOTO, NOVATEK_MODE_MOVIE, NOVATEK_MODE_PLAYBACK}

    public enum NOVATEK_WB {AWB, WB_SUNNY, WB_CLOUDY, WB_TUNGSTEN_LAMP, WB_FLUORESCENT_LAMP}

    public enum NOVATEK_ISO {AUTO, ISO_100, ISO_200, ISO_400, ISO_800, ISO_1600}

    /**
     * Nine steps, with EV_0 at ordinal 4 in the middle; setExposure sends these ordinals.
     */
    public enum NOVATEK_EXPOSURE {EV_P2_0, EV_P1_5, EV_P1_0, EV_P0_5, EV_0, EV_N0_5, EV_N1_0, EV_N1_5, EV_N2_0}

    /**
     * Photo sizes (setting 1002): the stored code is the position in the model's list.
     */
    public static class PhotoQuality {
        public static String[] getOptions() {
            return photoSizes;
        }

        /**
         * Identity mapping: the code from SettingsResponse is already the index into getOptions(),
         * e.g. code 2 selects photoSizes[2]. An out-of-range code fails only when the array is
         * indexed.
         */
        public static int toIndex(int code) {
            return code;
        }
    }

    /**
     * Movie sizes (setting 2002): the stored code is the position in the model's list.
     */
    public static class VideoQuality {
        public static String[] getOptions() {
            return movieSizes;
        }

        /**
         * The same identity mapping for movie sizes.
         */
        public static int toIndex(int code) {
            return code;
        }
    }
}
