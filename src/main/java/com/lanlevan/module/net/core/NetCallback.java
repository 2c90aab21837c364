/*
 * Holds the callback that UserApi reports to. UserApi reads the type argument of a concrete
 * subclass to choose how reply data is parsed, then calls onSuccess or onFailure.
 */
package com.lanlevan.module.net.core;

import com.lanlevan.module.libs.DebugLog;

/**
 * The answer to one of the module's requests, on the thread that made it. An anonymous subclass
 * names the type the reply's data is read as (Void: none).
 */
public abstract class NetCallback<T> {
    /**
     * Gets the HTTP status, the reply's msg text and the parsed list, which is empty when T is
     * Void or the reply had no data.
     */
    public abstract void onSuccess(int statusCode, String tips, NetResult<T> result);

    /**
     * The status is the server's code when it refused, else the HTTP status (0: no answer).
     */
    public void onFailure(int statusCode, Throwable throwable) {
        DebugLog.log("NetCallback", "failed: " + statusCode + " " + (throwable == null ? "" : throwable.getMessage()));
    }
}
