/*
 * Stores camera settings as strings in one private SharedPreferences file, keyed by the decimal
 * text of a numeric setting id, and maps stored values to display text. init must run before the
 * first getInstance or getOptions call, because both read the static application. Every save
 * commits synchronously and returns whether the write succeeded. Readers treat a missing key as
 * "0", which the int, long and boolean getters then parse. getOptions and getDisplayValue turn a
 * setting id and its value into the choice list and the label.
 */
package com.lanlevan.novatek;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lanlevan.novatek.protocol.Protocol;

public class CameraSettings {

    private static final String PREFS_NAME = "camera_setting";
    private static Application application;
    private static CameraSettings instance;
    private SharedPreferences preferences;
    /**
     * One editor is created together with the preferences and reused by every save.
     */
    private SharedPreferences.Editor editor;

    private CameraSettings() {
        preferences = application.getSharedPreferences(PREFS_NAME,
                Application.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void init(Application application) {
        CameraSettings.application = application;
    }

    public static CameraSettings getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    public boolean save(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously, and its result is what every save method returns.
        return editor.commit();
    }

    public boolean saveInt(int key, int value) {
        return save(String.valueOf(key), String.valueOf(value));
    }

    public boolean saveString(int key, String value) {
        return save(String.valueOf(key), value);
    }

    public String getString(String key) {
        // A missing key reads as "0", so the numeric and boolean getters return 0 or false for a
        // setting that was never saved.
        return preferences.getString(key, "0");
    }

    public String getStringForKey(int key) {
        return getString(String.valueOf(key));
    }

    public int getInt(String key) {
        // Throws NumberFormatException when the stored text is not a whole number, for example a
        // value saved through saveString.
        return Integer.parseInt(getString(key));
    }

    public int getIntForKey(int key) {
        return Integer.parseInt(getStringForKey(key));
    }

    public long getLong(int key) {
        return Long.parseLong(getStringForKey(key));
    }

    public boolean getBoolean(int key) {
        // Only a stored 1 counts as true; 0, 2 or a missing key all give false.
        return getIntForKey(key) == 1;
    }

    public String getDisplayValue(int key) {
        // Reads the saved value, then maps it to its label through the static overload.
        return getDisplayValue(key, getIntForKey(key));
    }

    /**
     * The display text of a setting's value, as getDisplayValue(key) maps it.
     */
    public static String getDisplayValue(int key, int index) {
        String[] options = getOptions(key);
        if (options == null) {
            return "";
        }
        // For keys 1002 and 2002 the stored value is a camera code rather than a position, so
        // Protocol first converts it to an index into the option list.
        if (key == 1002) {
            index = Protocol.PhotoQuality.toIndex(index);
        } else if (key == 2002) {
            index = Protocol.VideoQuality.toIndex(index);
        }

        // An index outside the list falls back to the first option: with three options, an index
        // of 5 or -1 gives options[0].
        if (index < options.length && index >= 0) {
            return options[index];
        }
        return options[0];
    }

    /**
     * The choices of a setting, in the order of the values the camera takes; null for a key
     * getDisplayValue does not list.
     */
    public static String[] getOptions(int key) {
        String[] options;
        // Resources come from the application passed to init; calling this before init throws
        // NullPointerException here.
        Resources resource = application.getResources();

        switch (key) {
            case 1002:
                // These two lists come from Protocol rather than from app resources.
                options = Protocol.PhotoQuality.getOptions();
                break;
            case 2002:
                options = Protocol.VideoQuality.getOptions();
                break;
            case 2003:
                options = resource
                        .getStringArray(R.array.camerasetting_cyclicRecord);
                break;
            case 1005:
                options = resource
                        .getStringArray(R.array.camerasetting_photoquality_array);
                break;
            case 1007:
                options = resource
                        .getStringArray(R.array.camerasetting_balance_array);
                break;

            case 1010:
                options = resource
                        .getStringArray(R.array.camerasetting_exposure_array);
                break;
            case 1009:
                options = resource
                        .getStringArray(R.array.camerasetting_ISO_array);
                break;
            case 2010:
                options = resource.getStringArray(R.array.camerasetting_videoliveViewsize_array);
                break;
            case 2011:
                options = resource
                        .getStringArray(R.array.camerasetting_gsensor);
                break;
            case 3007: // 自动关机
                options = resource
                        .getStringArray(R.array.camerasetting_autooff_array);
                break;
            case 8007: // 频率
                options = resource
                        .getStringArray(R.array.camerasetting_frequency);
                break;
            case 1004: // 延时拍照
                options = resource
                        .getStringArray(R.array.camerasetting_delaycapture);
                break;
            case 8002: // 默认模式
                options = resource
                        .getStringArray(R.array.camerasetting_defmode_array);
                break;
            case 8019: // 定时录像
                options = resource
                        .getStringArray(R.array.camerasetting_videotimelapse);
                break;
            default:
                // A key not listed here returns null, which getDisplayValue turns into an empty
                // string.
                return null;
        }
        return options;
    }
}
