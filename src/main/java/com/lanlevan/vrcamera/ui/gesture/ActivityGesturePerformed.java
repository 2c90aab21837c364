/*
 * Shows the gesture_perform overlay and attaches a GestureManager listener to it. The listener's
 * callback receives a GestureManager.DetuGesture and takes no action on this screen.
 */
package com.lanlevan.vrcamera.ui.gesture;

import android.app.Activity;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;

import com.lanlevan.vrcamera.R;

public class ActivityGesturePerformed extends Activity {


    GestureLibrary gestureLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_perform);

        GestureOverlayView gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);

        GestureManager.bindGestureListener(gestureOverlay, new GestureManager.GestureAction() {
            @Override
            public void onGesture(GestureManager.DetuGesture detuGesture) {
            }
        });
    }
}
