/*
 * Intent builder for screens whose start-for-result falls back to a plain start when the context
 * is not an Activity.
 */
package com.lanlevan.vrcamera.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * The intent builder of the generated screens that are started only from a context: a result
 * comes back when that context is an Activity.
 */
public class ScreenIntentBuilder extends ActivityIntentBuilder<ScreenIntentBuilder> {

    public ScreenIntentBuilder(Context context, Class<?> screen) {
        super(context, screen);
    }

    @Override
    public void startForResult(int requestCode) {
        // Only an Activity can receive onActivityResult, so any other context drops requestCode
        // and starts the screen plainly with the same options.
        if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
            context.startActivity(intent, lastOptions);
        }
    }
}
