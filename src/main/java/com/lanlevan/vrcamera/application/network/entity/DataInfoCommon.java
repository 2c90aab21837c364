/*
 * Holds one item of a server listing. Most values, ids and sizes included, are kept as the text
 * the reply gives; only uploadtime and devicename are numbers. The getters hand every value back
 * unchanged.
 */
package com.lanlevan.vrcamera.application.network.entity;

import com.lanlevan.module.net.user.DataUserInfo;

import java.io.Serializable;

/**
 * A cloud photo or video as the server lists it; the field names are the reply's keys.
 */
public class DataInfoCommon implements Serializable {
    /**
     * Fixed, so serialized copies stay readable as long as the fields keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    /** picmode of a panorama photo; a video is 6 */
    public static final int MODE_PHOTO = 3;

    private String id;
    private String name;
    /**
     * Held as text while MODE_PHOTO is an int, so a comparison must convert one side, e.g. "3"
     * against String.valueOf(MODE_PHOTO).
     */
    private String picmode;
    private String thumburl;
    private String syncstatus;
    private String app_config;
    private long uploadtime;
    private String cutsize;
    private String width;
    private String height;
    private String imagesize;
    private int devicename;
    private DataUserInfo author;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicmode() {
        return picmode;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getSyncstatus() {
        return syncstatus;
    }

    /** The base URL of the item's media. */
    public String getApp_config() {
        return app_config;
    }

    public long getUploadtime() {
        return uploadtime;
    }

    public String getCutSize() {
        return cutsize;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getImagesize() {
        return imagesize;
    }

    /** The type id of the camera that took it. */
    public int getDevicename() {
        return devicename;
    }

    public DataUserInfo getAuthor() {
        return author;
    }
}
