/*
 * Reply to a thumbnail request, carrying only the byte count a reader needs before taking the
 * image data.
 */
package com.lanlevan.ambarella.enitity;

/**
 * The size of the thumbnail that follows on the data socket.
 */
public class AResThumb extends AResBase {
    private long size;

    public long getSize() {
        return size;
    }
}
