/*
 * Checks the share screen for a local file while nobody is signed in. A Twin A360 file row is
 * inserted into the app's file-list database, and the share activity opens on that row's id;
 * tapping share must then ask the user to sign in. The row is deleted in finally, and the user
 * record is cleared after the test, because both live in storage shared with other tests.
 */
package com.lanlevan.vrcamera.ui.share;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.TwinA360Camera;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public Cloud cloud = new Cloud();

    @After
    public void tearDown() {
        AppHelper.getInstance().getRecordHelper().clearAll();
    }

    @Test
    public void signedOutALocalFileOpensAndSharingAsksToSignIn() throws Exception {
        CameraFile file = new CameraFile();
        file.setName("p.jpg");
        file.setCreateTimeWithCode(System.currentTimeMillis());
        DBFileListHelper.DataFileList row = new DBFileListHelper.DataFileList(TwinA360Camera.getInstance().getTypeId(), "mac", "p.jpg", file, "", "");
        AppHelper.getInstance().getFileListHelper().insert(row);
        try {
            ActivityShare_ screen = Robolectric.buildActivity(ActivityShare_.class, ActivityShare_.intent(RuntimeEnvironment.getApplication())
                    .extra(ActivityShare.EXTRA_SOURCE, ActivityShare.SOURCE_LOCAL).extra(ActivityShare.EXTRA_DATA, row.getId()).get()).setup().get();
            screen.findViewById(R.id.bt_share).performClick();
            // Compared with the string resource, so the check holds whatever language is active.
            assertEquals(screen.getString(R.string.mine_nologin), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        } finally {
            AppHelper.getInstance().getFileListHelper().deleteById(row.getId());
        }
    }
}
