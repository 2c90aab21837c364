/*
 * Maps a numeric status to a localized string resource. It covers the camera's statuses 0 to 7, -1
 * to -22 and -256, plus -1000 for the client's own failure. The static initializer fills the table
 * once. getErrorMessage looks the code up and resolves the resource through the context that
 * RequestManager.appContext holds, so that context must be in place before the first call.
 */
package com.lanlevan.novatek.protocol;

import android.util.SparseIntArray;

import com.lanlevan.novatek.R;
import com.lanlevan.novatek.callback.RequestManager;

/**
 * The text for a status the camera answers with, or for the client's own error codes.
 */
public class ErrorMapper {
    /**
     * SparseIntArray maps int keys to int resource ids without boxing; putting a key that is
     * already present replaces its entry.
     */
    private static final SparseIntArray MESSAGES = new SparseIntArray();

    static {
        MESSAGES.put(0, R.string.WIFIAPP_RET_OK);
        MESSAGES.put(1, R.string.WIFIAPP_RET_RECORD_STARTED);
        MESSAGES.put(2, R.string.WIFIAPP_RET_RECORD_STOPPED);
        MESSAGES.put(3, R.string.WIFIAPP_RET_DISCONNECT);
        MESSAGES.put(4, R.string.WIFIAPP_RET_MIC_ON);
        MESSAGES.put(5, R.string.WIFIAPP_RET_MIC_OFF);
        MESSAGES.put(6, R.string.WIFIAPP_RET_POWER_OFF);
        MESSAGES.put(7, R.string.WIFIAPP_RET_REMOVE_BY_USER);
        MESSAGES.put(-1, R.string.WIFIAPP_RET_NOFILE);
        MESSAGES.put(-2, R.string.WIFIAPP_RET_EXIF_ERR);
        MESSAGES.put(-3, R.string.WIFIAPP_RET_NOBUF);
        MESSAGES.put(-4, R.string.WIFIAPP_RET_FILE_LOCKED);
        MESSAGES.put(-5, R.string.WIFIAPP_RET_FILE_ERROR);
        MESSAGES.put(-6, R.string.WIFIAPP_RET_DELETE_FAILED);
        MESSAGES.put(-7, R.string.WIFIAPP_RET_MOVIE_FULL);
        MESSAGES.put(-8, R.string.WIFIAPP_RET_MOVIE_WR_ERROR);
        MESSAGES.put(-9, R.string.WIFIAPP_RET_MOVIE_SLOW);
        MESSAGES.put(-10, R.string.WIFIAPP_RET_BATTERY_LOW);
        MESSAGES.put(-11, R.string.WIFIAPP_RET_STORAGE_FULL);
        MESSAGES.put(-12, R.string.WIFIAPP_RET_FOLDER_FULL);
        MESSAGES.put(-13, R.string.WIFIAPP_RET_FAIL);
        MESSAGES.put(-14, R.string.WIFIAPP_RET_FW_WRITE_CHK_ERR);
        MESSAGES.put(-15, R.string.WIFIAPP_RET_FW_READ2_ERR);
        MESSAGES.put(-16, R.string.WIFIAPP_RET_FW_WRITE_ERR);
        MESSAGES.put(-17, R.string.WIFIAPP_RET_FW_READ_CHK_ERR);
        MESSAGES.put(-18, R.string.WIFIAPP_RET_FW_READ_ERR);
        MESSAGES.put(-19, R.string.WIFIAPP_RET_FW_INVALID_STG);
        MESSAGES.put(-20, R.string.WIFIAPP_RET_FW_OFFSET);
        MESSAGES.put(-21, R.string.WIFIAPP_RET_PAR_ERR);
        MESSAGES.put(-22, R.string.WIFIAPP_RET_STATE_ERR);
        MESSAGES.put(-256, R.string.WIFIAPP_RET_CMD_NOTFOUND);
        // the client's own code for no reply or an unreadable one (DataTask)
        MESSAGES.put(-1000, R.string.CODE_NETWORK_EXCEPTION);
    }

    /**
     * A code with no text of its own reads as an unknown command.
     */
    public static String getErrorMessage(int code) {
        // get(code, default) returns the fallback id for any code not in the table, e.g. -6 gives
        // WIFIAPP_RET_DELETE_FAILED and 99 gives CODE_CMD_UNKNOW; the text is in the current
        // locale.
        return RequestManager.appContext.get().getString(MESSAGES.get(code, R.string.CODE_CMD_UNKNOW));
    }
}
