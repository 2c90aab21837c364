/*
 * A creation time set as a long code through setCreateTimeWithCode must come back unchanged from
 * getCreateTimeCode.
 */
package com.lanlevan.vrcamera.hardware.camera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraFileTest {
    @Test
    public void createTimeCodeRoundTrips() {
        CameraFile file = new CameraFile();
        long time = 1704164645000L;
        file.setCreateTimeWithCode(time);
        assertEquals(time, file.getCreateTimeCode());
    }
}
