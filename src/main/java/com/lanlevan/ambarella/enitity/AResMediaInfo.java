/*
 * Reply holding one file's media info. The reply fills size, date, resolution, duration and type,
 * while path and name stay null until the caller sets them.
 */
package com.lanlevan.ambarella.enitity;

/**
 * A file's media info; media_type is "img" for a photo. Path and name are set by the caller.
 */
public class AResMediaInfo extends AResBase {
    private long size;
    private String date;
    private String resolution;
    private String duration;
    private String media_type;
    /**
     * transient keeps both fields out of Java serialization.
     */
    private transient String path;
    private transient String name;

    public boolean isImage() {
        // Comparing from the constant's side makes a missing type read as not an image instead of
        // throwing.
        return "img".equals(media_type);
    }

    public long getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }

    /**
     * Lets the caller replace the date text the camera sent.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
