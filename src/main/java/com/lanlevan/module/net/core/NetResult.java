/*
 * Wraps the list of parsed items that UserApi passes to NetCallback.onSuccess; the list is stored
 * as given, not copied.
 */
package com.lanlevan.module.net.core;

import java.util.List;

/**
 * The data of a reply: its array, or its single object as a list of one.
 */
public class NetResult<T> {
    private final List<T> data;

    public NetResult(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }
}
