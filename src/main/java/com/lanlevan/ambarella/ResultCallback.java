package com.lanlevan.ambarella;

import com.lanlevan.ambarella.enitity.AResBase;

/**
 * Handles the parsing and the result callbacks.
 *
 * @param <T> the response entity type
 */
public interface ResultCallback<T extends AResBase> {

    public void onSuccess(T baseEntity);

    public void onError();

    public void onComplete();

    /**
     * Converts the raw reply into T. An exception thrown here counts as an error.
     */
    public T parse(int what, String data) throws Throwable;
}
