/*
 * Fixes the Sphere800's address and extra command numbers once, at class load, so setting
 * camera.sp800.url later has no effect.
 */
package com.lanlevan.sp800.protocol;

/**
 * The Sphere800's HTTP protocol: its address and the commands only it has. It speaks the
 * Novatek cameras' commands otherwise, with their numbers (com.lanlevan.novatek.protocol.Protocol).
 */
public class Sp800Protocol {
    /** The camera's web root; the system property camera.sp800.url points it elsewhere. */
    public static final String HOST_URL = System.getProperty("camera.sp800.url", "http://192.168.1.254");
    /** Commands are sent as BASE_URL + "&cmd=N[&par=..][&str=..]". */
    public static final String BASE_URL = HOST_URL + "/?custom=1";

    /** Where an uploaded firmware file is kept on the camera's card. */
    public static final String FIRMWARE_FILE = "/FIRMWARE.BIN";

    public static final int CMD_POWEROFF = 3007;
    public static final int CMD_ENABLE = 3050;
    /**
     * Its reply parses as FileInfo, whose FPATH carries the upload URL.
     */
    public static final int CMD_UPLOAD_PATH = 3051;
}
