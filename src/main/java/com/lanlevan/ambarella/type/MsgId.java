/*
 * Maps every protocol message to its number and back. The constants are grouped by purpose
 * (system, session, video, photo, media, file, Wi-Fi, lens and streaming), and fromValue resolves
 * a number read from a reply.
 */
package com.lanlevan.ambarella.type;

/**
 * Message ids of the camera's JSON protocol, sent and received as "msg_id".
 */
public enum MsgId {
    /**
     * fromValue falls back to UNKNOWN, so no real message may use 0.
     */
    UNKNOWN(0),

    SYSTEM_GET_SETTING(1),
    SYSTEM_SET_SETTING(2),
    SYSTEM_GET_ALL_CURRENT_SETTINGS(3),
    SYSTEM_FORMAT(4),
    SYSTEM_GET_SPACE(5),
    SYSTEM_NOTIFICATION(7),
    SYSTEM_GET_SINGLE_SETTING_OPTIONS(9),
    SYSTEM_GET_DEVICE_INFO(11),
    SYSTEM_POWER_MANAGE(12),
    SYSTEM_GET_BATTERY_LEVEL(13),

    SESSION_START_SESSION(257),
    SESSION_STOP_SESSION(258),
    SESSION_RESET_VF(259),
    SESSION_STOP_VF(260),
    SESSION_SET_CLNT_INFO(261),

    VIDEO_START_RECORD(513),
    VIDEO_STOP_RECORD(514),
    VIDEO_GET_RECORD_TIME(515),
    VIDEO_FORCE_SPLIT(516),

    PHOTO_TAKE_PHOTO(769),

    MEDIA_GET_THUMB(1025),
    MEDIA_GET_MEDIA_INFO(1026),

    FILE_DEL_FILE(1281),
    FILE_LS(1282),
    FILE_CD(1283),
    FILE_PUT_FILE(1286),

    WIFI_RESTART(1537),
    WIFI_SET_WIFI_SETTING(1538),
    WIFI_GET_WIFI_SETTING(1539),
    WIFI_STOP(1540),
    WIFI_START(1541),
    WIFI_GET_WIFI_STATUS(1542),

    QUERY_SESSION_HOLDER(1793),

    GET_LENS_PARAM(8193),
    SET_LENS_PARAM(8194),
    SET_RTMP_SERVER_ADDR(8449),
    GET_RTMP_SERVER_ADDR(8450),
    START_RTMP_PUSH(8451),
    STOP_RTMP_PUSH(8452),
    GET_RTMP_STATE(8453);

    /**
     * The number sent and matched as msg_id; each constant has its own.
     */
    public final int value;

    MsgId(int value) {
        this.value = value;
    }

    /**
     * Never null: an id this client does not know is UNKNOWN.
     */
    public static MsgId fromValue(int value) {
        // A linear scan over all constants; since the values are distinct, at most one matches.
        // E.g. 1282 gives FILE_LS and 6 gives UNKNOWN.
        for (MsgId id : values()) {
            if (id.value == value) {
                return id;
            }
        }
        return UNKNOWN;
    }
}
