/*
 * A selectable album entry that pairs a camera file with metadata, which callers fill in after
 * construction.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import android.widget.Checkable;

import com.lanlevan.vrcamera.hardware.camera.CameraFile;

/**
 * One camera file in the album grid: its creation time (for the date headers and the order), its
 * media type (for the tab) and a selection flag that the grid and the edit bar share.
 */
public class AlbumItem implements Checkable {

    /**
     * Protected, so subclasses reach the file directly as well as through getFile.
     */
    protected CameraFile file;
    /**
     * Zero until setCreateTime is called, just as mediaType stays null until setMediaType.
     */
    private long createTime;
    private CameraGridView.MediaType mediaType;
    /**
     * Starts unchecked; toggle flips it, so two toggles restore the original state.
     */
    private boolean checked;

    public AlbumItem(CameraFile file) {
        this.file = file;
    }

    public CameraFile getFile() {
        return file;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public CameraGridView.MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(CameraGridView.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        checked = !checked;
    }
}
