/*
 * Holds one camera file's details as a serializable bean with plain getters and setters. The
 * creation time is stored as a yyyy/MM/dd HH:mm:ss string and can also be read or written as epoch
 * milliseconds through one shared formatter.
 */
package com.lanlevan.vrcamera.hardware.camera;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraFile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * resolution starts as an empty string and duration as 0, while the fields below stay null
     * until they are set.
     */
    private String resolution = "";
    private long duration = 0;

    private String name;
    private String httpPath;
    private String thumbUrl;
    private String createTime;
    private String size;
    private String pathInCamera;
    private String playbackUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * getCreateTimeCode and setCreateTimeWithCode both use this formatter, so they share one
     * pattern, in the default time zone and locale.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public long getCreateTimeCode() {
        // This stays 0 when the text does not fit the pattern. The ParseException is printed and
        // swallowed, so a caller cannot tell a failed parse from the epoch itself.
        long ctime = 0l;
        try {
            Date d = dateFormat.parse(getCreateTime());
            ctime = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ctime;
    }

    /**
     * Writes the yyyy/MM/dd HH:mm:ss pattern that getCreateTimeCode reads.
     */
    public void setCreateTimeWithCode(long ctime) {
        setCreateTime(dateFormat.format(new Date(ctime)));
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPathInCamera() {
        return pathInCamera;
    }

    public void setPathInCamera(String pathInCamera) {
        this.pathInCamera = pathInCamera;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
