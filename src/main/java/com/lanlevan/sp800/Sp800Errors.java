/*
 * Turns Sphere800 status codes into user-facing text through the shared Novatek error table, and
 * shows that text as a toast using the context RequestManager keeps.
 */
package com.lanlevan.sp800;

import android.widget.Toast;

import com.lanlevan.novatek.callback.RequestManager;
import com.lanlevan.novatek.protocol.ErrorMapper;

/**
 * The text for a status the Sphere800 answers with. It answers with the Novatek cameras'
 * statuses, so their texts are ErrorMapper's.
 */
public class Sp800Errors {

    public static String getMessage(int code) {
        return ErrorMapper.getErrorMessage(code);
    }

    /**
     * Tells the user what went wrong, in a short toast.
     */
    public static void handleError(int code) {
        Toast.makeText(RequestManager.appContext.get(), getMessage(code), Toast.LENGTH_SHORT).show();
    }
}
