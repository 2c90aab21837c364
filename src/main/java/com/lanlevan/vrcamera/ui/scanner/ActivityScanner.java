/*
 * Fills a list with the camera networks found in the phone's Wi-Fi scan results, once, when
 * initViews runs; it reads the results the system already holds and does not start a new scan.
 */
package com.lanlevan.vrcamera.ui.scanner;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * The cameras in Wi-Fi range: each network of the phone's last Wi-Fi scan whose SSID CameraFinder
 * recognises, with the camera's model. Other networks are left out; with none, a line says so.
 */
@EActivity(R.layout.activity_scanner)
public class ActivityScanner extends ActivityBase {

    @ViewById(R.id.scanner_list)
    ListView cameraList;

    @ViewById(R.id.scanner_empty)
    TextView emptyText;

    @Override
    protected void initViews() {
        setTitle(R.string.scanner_title);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ArrayList<String> cameras = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            ICamera camera = CameraFinder.findCameraByName(result.SSID);
            if (camera != null) {
                // Each row has two lines, the SSID over the camera's display name; two access
                // points broadcasting the same SSID give two identical rows.
                cameras.add(result.SSID + "\n" + camera.getDisplayName());
            }
        }
        // The list shows emptyText whenever the adapter holds no rows, so no separate check for an
        // empty result is needed.
        cameraList.setEmptyView(emptyText);
        cameraList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cameras));
    }
}
