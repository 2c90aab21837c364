package com.lanlevan.sp800;

import com.lanlevan.novatek.callback.ResultCallback;

/**
 * Hears one Sphere800 reply on the main thread: onSuccess with the reply parsed into T, or
 * onError with the camera's status or the client's own code. T is read from the subclass's type
 * argument, so a callback is always a subclass that names it.
 */
public abstract class Sp800Callback<T> extends ResultCallback<T> {
}
