/*
 * Screen for drawing and naming a new gesture. The overlay listener keeps the last drawn gesture
 * in the gesture field and enables Done only when the stroke length reaches MIN_GESTURE_LENGTH.
 * addGesture saves the gesture through GestureManager under the typed name and finishes with
 * RESULT_OK, which ActivityGestureBuilder uses to reload. The drawn gesture is saved as a
 * Parcelable when state is saved, and it is redrawn on the overlay on restore.
 */
package com.lanlevan.vrcamera.ui.gesture;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.vrcamera.R;

public class ActivityGestureCreate extends Activity {

    /**
     * Strokes shorter than this are cleared from the overlay and leave Done disabled.
     */
    private static final float MIN_GESTURE_LENGTH = 120.0f;

    private View doneButton;
    private Gesture gesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_create);

        doneButton = findViewById(R.id.done);

        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id. gestures_overlay);
        GestureManager.setupOverlay(overlay);
        overlay.addOnGestureListener(new GestureListener());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gesture != null) {
            outState.putParcelable("gesture", gesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        gesture = state.getParcelable("gesture");
        if (gesture != null) {
            final GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
            // setGesture is posted to the overlay's message queue instead of being called during
            // restore. The Done button is enabled at once.
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    overlay.setGesture(gesture);
                }
            });

            doneButton.setEnabled(true);
        }
    }

    public void addGesture(View v) {
        TextView label = (TextView) findViewById(R.id.gesture_name);
        CharSequence name = label.getText();

        // With an empty name, the field shows an error and the screen stays open, so nothing is
        // saved.
        if (name.length() == 0) {
            label.setError(getString(R.string.gestures_error_missing_name));
        } else {
            GestureManager.addGesture(name.toString(), gesture);

            Toast.makeText(this, getString(R.string.gestures_save_success, ""),
                    Toast.LENGTH_LONG).show();

            setResult(RESULT_OK);
            finish();
        }
    }

    public void cancelGesture(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private class GestureListener implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            // Starting a new stroke drops the previous gesture, and Done stays disabled until the
            // stroke ends and passes the length check.
            doneButton.setEnabled(false);
            gesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            gesture = overlay.getGesture();
            // For example, a stroke of length 80 is below 120, so it is erased without a fade and
            // Done stays disabled. A stroke of length 150 is kept and enables Done.
            if (gesture.getLength() < MIN_GESTURE_LENGTH) {
                overlay.clear(false);
                gesture = null;
            }
            doneButton.setEnabled(gesture != null);
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }
}
