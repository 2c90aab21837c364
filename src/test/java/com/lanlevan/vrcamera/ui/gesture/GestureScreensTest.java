/*
 * Drives the gesture builder and gesture recorder screens with synthetic touch strokes. draw()
 * replays a point list as one down event, moves and one up, and contextMenu() gives the builder a
 * menu item whose info points at a chosen row, in place of a long press. The first test records a
 * gesture, renames it and deletes it, checking both the builder's list adapter and the names in
 * GestureManager. The second checks that Done follows the length of the last stroke.
 */
package com.lanlevan.vrcamera.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class GestureScreensTest {

    /** An L-shaped stroke. */
    public static final float[][] POINTS = {{100, 100}, {100, 200}, {100, 300}, {100, 400}, {200, 400}, {300, 400}, {400, 400}};

    /** Draws the stroke on the overlay; the finger lifts where it last moved, as the overlay keeps no lift point. */
    public static void draw(GestureOverlayView overlay, float[][] points) {
        // Event times start now and step 20 ms apart.
        long start = SystemClock.uptimeMillis();
        // Runs points.length + 1 times: 0 is the down event, the middle ones are moves, and the
        // last is the up; POINTS gives 8 events, ending with an up at (400, 400) at start + 140.
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min clamps the final index to the last point, so the up lands where the finger
            // last moved.
            float[] point = points[Math.min(i, points.length - 1)];
            overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, action, point[0], point[1], 0));
        }
    }

    /** Picks an item of the row's context menu, as a long press and a tap do. */
    private static void contextMenu(ActivityGestureBuilder manager, int item, final int position) {
        final ListView list = manager.getListView();
        // With a null convertView, the adapter builds a fresh row view for the menu info.
        final View row = list.getAdapter().getView(position, null, list);
        manager.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The id is set to the position as well.
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        });
    }

    @Test
    public void theManagerRecordsListsRenamesAndDeletesGestures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityGestureBuilder manager = Robolectric.setupActivity(ActivityGestureBuilder.class);
        await(() -> manager.findViewById(R.id.addButton).isEnabled());
        // Counting first keeps the test independent of gestures already stored.
        int before = manager.getListAdapter().getCount();

        manager.findViewById(R.id.addButton).performClick();
        // The recorder is built from the intent the builder started for a result, and the same
        // intent carries the result back.
        Intent create = shadowOf(manager).getNextStartedActivityForResult().intent;
        Activity recorder = Robolectric.buildActivity(ActivityGestureCreate.class, create).setup().get();
        draw((GestureOverlayView) recorder.findViewById(R.id.gestures_overlay), POINTS);
        ((EditText) recorder.findViewById(R.id.gesture_name)).setText("circle");
        recorder.findViewById(R.id.done).performClick();
        assertTrue(recorder.isFinishing());
        // Hands the recorder's result code back to the builder, as a finished child activity
        // would.
        shadowOf(manager).receiveResult(create, shadowOf(recorder).getResultCode(), null);
        await(() -> manager.getListAdapter().getCount() == before + 1);
        assertTrue(GestureManager.getGestureNames().contains("circle"));

        int row = 0;
        // A later row with the same name overwrites row, so the last match is used.
        for (int i = 0; i < manager.getListAdapter().getCount(); i++) {
            if ("circle".equals(((TextView) manager.getListAdapter().getView(i, null, manager.getListView())).getText().toString())) {
                row = i;
            }
        }
        // Menu item 1 opens the rename dialog.
        contextMenu(manager, 1, row);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.name)).setText("square");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the rename take effect before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(GestureManager.getGestureNames().contains("square"));
        assertTrue(!GestureManager.getGestureNames().contains("circle"));
        assertEquals("square", ((TextView) manager.getListAdapter().getView(row, null, manager.getListView())).getText().toString());

        // Menu item 2 deletes the row at once, returning the count to its starting value.
        contextMenu(manager, 2, row);
        assertEquals(before, manager.getListAdapter().getCount());
        assertTrue(!GestureManager.getGestureNames().contains("square"));
    }

    @Test
    public void aStrokeTooShortToKeepLeavesDoneOff() {
        Activity recorder = Robolectric.setupActivity(ActivityGestureCreate.class);
        GestureOverlayView overlay = (GestureOverlayView) recorder.findViewById(R.id.gestures_overlay);
        draw(overlay, POINTS);
        assertTrue(recorder.findViewById(R.id.done).isEnabled());
        // A 60-pixel stroke, against 600 for POINTS, turns Done off again.
        draw(overlay, new float[][]{{100, 100}, {100, 130}, {100, 160}});
        assertTrue(!recorder.findViewById(R.id.done).isEnabled());
    }
}
