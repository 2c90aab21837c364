/*
 * Pairs one file-list database record with a mutable selection flag, so the grid adapter and the
 * fragment can mark, toggle and count selected files without changing the record itself.
 */
package com.lanlevan.vrcamera.ui.mine.captured;

import android.widget.Checkable;

import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;

public class CapturedFileItem implements Checkable {

    private DBFileListHelper.DataFileList data;
    private boolean checked;

    public CapturedFileItem(DBFileListHelper.DataFileList data, boolean checked) {
        super();

        this.data = data;
        this.checked = checked;
    }

    public DBFileListHelper.DataFileList getData() {
        return data;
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
        // Flips the flag in place without touching any view. onInverse uses this to invert every
        // item and then redraws the grid.
        checked = !checked;
    }

}
