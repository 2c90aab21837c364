/*
 * Tests ServiceDownLoadFw, which fetches firmware from a URL on the local CloudServer that the
 * Cloud rule runs. The service broadcasts progress and then one end action, and stores the file at
 * the path CameraFileMapper derives from a camera type id and the URL. The first test starts the
 * service directly with the action and "url" extra that ActivityMain uses, then records its
 * broadcasts. The second test goes through ActivityCameraFwDownLoad_, which starts the service and
 * updates its button from those broadcasts until a finish dialog appears. Robolectric only records
 * started services, so each test builds and starts the IntentService itself.
 */
package com.lanlevan.vrcamera.ui.cameras.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;

import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class ServiceDownLoadFwTest {
    @Rule
    public Cloud cloud = new Cloud();

    @Test
    public void theServersFirmwareIsStoredWithProgressAndAnEnd() throws Exception {
        byte[] firmware = new byte[20000];
        // 20000 random bytes from fixed seed 1; the assertions below expect more than ten progress
        // broadcasts for a file of this size.
        new Random(1).nextBytes(firmware);
        Files.write(new File(cloud.folder(), "FW96660A.bin").toPath(), firmware);
        String url = CloudServer.URL + "/files/FW96660A.bin";
        List<Integer> progress = new ArrayList<>();
        List<String> ends = new ArrayList<>();
        Application application = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(ServiceDownLoadFw.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_FINISH);
        filter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_ERROR);
        // The receiver is registered before the service starts so no broadcast is missed. A
        // progress intent without the extra is recorded as -1, and any other action, finish or
        // error, counts as an end.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ServiceDownLoadFw.ACTION_DOWNLOAD_PROGRESS)) {
                    progress.add(intent.getIntExtra(ServiceDownLoadFw.EXTRA_PROGRESS, -1));
                } else {
                    ends.add(intent.getAction());
                }
            }
        }, filter);

        // as ActivityMain starts it
        Intent intent = new Intent(application, ServiceDownLoadFw.class);
        intent.setAction("com.lanlevan.main.fw.action.download");
        intent.putExtra("url", url);
        // The service then downloads while the test polls for an end broadcast.
        Robolectric.buildIntentService(ServiceDownLoadFw.class, intent).create().startCommand(0, 1);

        await(() -> !ends.isEmpty());
        assertTrue(ends.contains(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_FINISH));
        // Requiring more than ten progress values, with the last above 90, fails a service that
        // reports only at the end or stops early.
        assertTrue(progress.size() > 10 && progress.get(progress.size() - 1) > 90);
        // The expected path is computed with the same mapper and the Sphere800 type id, so the
        // test passes only if the service stores the file there.
        File stored = new File(CameraFileMapper.getFirmwareFilePath(Sphere800Camera.getInstance().getTypeId(), url));
        assertArrayEquals(firmware, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void theDownloadScreenDownloadsTheFirmwareWithProgressAndOffersTheUpdate() throws Exception {
        // 50000 zero bytes are enough here because only the screen's behaviour is checked, not the
        // content.
        Files.write(new File(cloud.folder(), "FW96660A.bin").toPath(), new byte[50000]);
        String url = CloudServer.URL + "/files/FW96660A.bin";
        CameraSettings.getInstance().setFwDownloadUrl(url);
        // The URL and its mapped local path both go into CameraSettings before the screen is
        // built, so they agree with where the service stores the file.
        CameraSettings.getInstance().setFwLocalPath(CameraFileMapper.getFirmwareFilePath(Sphere800Camera.getInstance().getTypeId(), url));
        ActivityCameraFwDownLoad_ screen = Robolectric.buildActivity(ActivityCameraFwDownLoad_.class).setup().get();
        TextView button = (TextView) screen.findViewById(R.id.bt_updateNow);
        assertEquals(screen.getString(R.string.downLoadNow), button.getText().toString());

        button.performClick();
        // The button switches to the progress text at 0% as soon as it is clicked, before the
        // service has run.
        assertEquals(screen.getString(R.string.file_has_downLoad) + "0%", button.getText().toString());
        // the system runs the service the screen starts
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service whose start the screen recorded with the application.
        Robolectric.buildIntentService(ServiceDownLoadFw.class, started).create().startCommand(0, 1);
        await(() -> {
            // The screen's broadcast handling runs on the main looper, which has to be idled on
            // each poll or the progress and the finish dialog never appear.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null;
        });
        // The regex accepts any percentage after the label, for example "…73%", because the last
        // progress value varies between runs.
        assertTrue(button.getText().toString().matches(screen.getString(R.string.file_has_downLoad) + "\\d+%"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(screen.getString(R.string.fwDownLoadFinish), message.getText().toString());

        // Confirming the finish dialog opens the connect screen and finishes this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_centerOk).performClick();
        assertEquals(ActivityConnectManagerV2_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
