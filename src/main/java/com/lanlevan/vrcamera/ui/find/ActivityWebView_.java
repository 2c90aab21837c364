/*
 * Builds ActivityWebView's screen at creation in a fixed order (layout, view binding, then the
 * base and after-view setup) and gives callers an intent builder for it.
 */
package com.lanlevan.vrcamera.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ScreenIntentBuilder;

/**
 * Generated subclass of ActivityWebView: sets the layout, binds the views and starts the base setup.
 */
public final class ActivityWebView_ extends ActivityWebView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Bound before the setup calls, so code that runs in them finds webView set.
        webView = (WebView) findViewById(R.id.webview);
        initBaseViews();
        afterViews();
    }

    public static ScreenIntentBuilder newIntentBuilder(Context context) {
        return new ScreenIntentBuilder(context, ActivityWebView_.class);
    }
}
