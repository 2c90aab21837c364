package com.lanlevan.vrcamera.ui.cameras.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Await.await;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        new Random(1).nextBytes(firmware);
        Files.write(new File(cloud.folder(), "FW96660A.bin").toPath(), firmware);
        String url = CloudServer.URL + "/files/FW96660A.bin";
        List<Integer> progress = new ArrayList<>();
        List<String> ends = new ArrayList<>();
        Application application = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(ServiceDownLoadFw.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_FINISH);
        filter.addAction(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_ERROR);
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
        Robolectric.buildIntentService(ServiceDownLoadFw.class, intent).create().startCommand(0, 1);

        await(() -> !ends.isEmpty());
        assertTrue(ends.contains(ServiceDownLoadFw.ACTION_DOWNLOAD_ONE_FINISH));
        assertTrue(progress.size() > 10 && progress.get(progress.size() - 1) > 90);
        File stored = new File(CameraFileMapper.getFirmwareFilePath(Sphere800Camera.getInstance().getTypeId(), url));
        assertArrayEquals(firmware, Files.readAllBytes(stored.toPath()));
    }
}
