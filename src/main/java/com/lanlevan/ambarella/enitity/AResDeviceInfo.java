/*
 * Reply describing the camera itself, exposed through getters named after the reply's own keys.
 */
package com.lanlevan.ambarella.enitity;

/**
 * Model, serial number and firmware version.
 */
public class AResDeviceInfo extends AResBase {
    private String camera_type;
    private String machine_id;
    private String fw_version;

    public String getCamera_type() {
        return camera_type;
    }

    public String getMachine_id() {
        return machine_id;
    }

    public String getFw_version() {
        return fw_version;
    }
}
