/*
 * Four orientations; DTUploadManager sends the ordinal as x:prealign.
 */
package com.lanlevan.vrcamera.ui.fetch.upload;

public enum Direction {
    UP,
    HZZ,
    DOWN,
    HZB;
}
