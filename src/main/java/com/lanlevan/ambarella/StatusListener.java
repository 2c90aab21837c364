/*
 * Callback given to connect: reports readiness or a return code.
 */
package com.lanlevan.ambarella;

import com.lanlevan.ambarella.type.RvalCode;

public interface StatusListener {
    void onReady();
    void onRvalCode(RvalCode rvalCode);
}
