/*
 * Gives ActivityScanner its layout and views in onCreate and then starts its setup.
 */
package com.lanlevan.vrcamera.ui.scanner;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

/**
 * Generated subclass of ActivityScanner: sets the layout, binds the views and starts the base setup.
 */
public final class ActivityScanner_ extends ActivityScanner {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Both views are looked up after the layout is set, so they are in place by the time
        // initBaseViews and afterViews run.
        cameraList = (ListView) findViewById(R.id.scanner_list);
        emptyText = (TextView) findViewById(R.id.scanner_empty);
        initBaseViews();
        afterViews();
    }
}
