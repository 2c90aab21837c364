/*
 * Loads the caller's address into the layout's WebView once the base activity has set up its
 * views.
 */
package com.lanlevan.vrcamera.ui.find;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the web page whose address is the EXTRA_URL extra; links open in the same view.
 */
@EActivity(R.layout.activity_webview)
public class ActivityWebView extends ActivityBase {
    public static final String EXTRA_URL = "url";
    /**
     * The same key as EXTRA_URL, so either name reads the same extra.
     */
    public static final String KEY_URL = EXTRA_URL;

    @ViewById(R.id.webview)
    WebView webView;

    @Override
    protected void initViews() {
        // Without a WebViewClient a tapped link is handed to another app; the plain client keeps
        // navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
