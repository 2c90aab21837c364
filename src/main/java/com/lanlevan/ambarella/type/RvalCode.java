/*
 * Names the result codes the client acts on; any other code, including success 0, has no constant.
 */
package com.lanlevan.ambarella.type;

/**
 * Result codes: the camera's "rval" values, and the client's own connection failures.
 */
public enum RvalCode {
    INVALID_TOKEN(-4),
    SOCKET_CONNECT_FAILED(-1001),
    ANOTHER_CAMERA_CONNECTED(-1002);

    public final int code;

    RvalCode(int code) {
        this.code = code;
    }

    /**
     * Null for a code that has no constant.
     */
    public static RvalCode fromCode(int code) {
        // Scans all constants, so callers must handle null; e.g. 0 for success gives null.
        for (RvalCode rval : values()) {
            if (rval.code == code) {
                return rval;
            }
        }
        return null;
    }
}
