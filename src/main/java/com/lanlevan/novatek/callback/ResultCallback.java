/*
 * Receives a request's outcome; onFinish is optional and follows either.
 */
package com.lanlevan.novatek.callback;

public abstract class ResultCallback<T> {
    abstract public void onSuccess(int cmd, int errCode, T response);

    abstract public void onError(int cmd, int errCode);

    public void onFinish(int cmd) {
    }
}
