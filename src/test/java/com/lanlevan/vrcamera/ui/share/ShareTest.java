package com.lanlevan.vrcamera.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.network.NetUserCloud.DataCloudPanoInfo;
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

import standin.CloudServer;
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
    public void aCloudItemIsRenamedOnTheServerAndItsPageHandedToTheSendIntent() throws Exception {
        CloudServer.Account user = cloud.server.addAccount("13800000003", "secret3");
        AppHelper.getInstance().getRecordHelper().save(new DataUserInfo(user.nickname, user.usercode, user.domainname));
        CloudServer.Item item = cloud.server.addItem(user, "old.jpg", 3);
        DataCloudPanoInfo info = new Gson().fromJson("{\"id\":\"" + item.id + "\",\"name\":\"old.jpg\",\"uploadtime\":1,\"author\":{\"nickname\":\"me\"}}", DataCloudPanoInfo.class);
        ActivityShare_ screen = Robolectric.buildActivity(ActivityShare_.class, ActivityShare_.intent(RuntimeEnvironment.getApplication())
                .extra(ActivityShare.EXTRA_SOURCE, ActivityShare.SOURCE_ONLINE).extra(ActivityShare.EXTRA_DATA, info).get()).setup().get();
        EditText title = (EditText) screen.findViewById(R.id.et_title);
        assertEquals("old", title.getText().toString());
        title.setText("Beach at dawn");
        screen.findViewById(R.id.bt_share).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Beach at dawn", item.name);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ConfigHelper.getShareUrl(item.id)));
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
            assertEquals(screen.getString(R.string.mine_nologin), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        } finally {
            AppHelper.getInstance().getFileListHelper().deleteById(row.getId());
        }
    }
}
