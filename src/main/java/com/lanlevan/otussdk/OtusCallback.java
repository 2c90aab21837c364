/*
 * OtusClient adapts RequestManager replies to this interface, turning error codes into exceptions.
 */
package com.lanlevan.otussdk;

/**
 * Hears one Otus reply on the main thread: onSuccess with the reply, or onError with what went
 * wrong.
 */
public interface OtusCallback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
