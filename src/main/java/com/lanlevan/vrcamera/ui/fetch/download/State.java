/*
 * Download task states, each a distinct single bit (1, 16, 256, 4096, 65536). fromValue returns
 * the state with that exact value, and any other value, e.g. 3, falls back to PAUSED.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

public enum State {
    RUNNING(1 << 0),  //任务正在进行中
    PAUSED(1 << 4),   //任务被暂停了
    SUCCESSFUL(1 << 8),
    FAILURE(1 << 12),
    DELETE(1 << 16);

    private int value = 0;

    private State(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static State fromValue(int value) {
        for (State status : State.values()) {
            if (status.value == value) {
                return status;
            }
        }
        return State.PAUSED;
    }
}
