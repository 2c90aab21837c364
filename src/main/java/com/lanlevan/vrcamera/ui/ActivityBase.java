/*
 * Base screen that adds one-time view set-up, toasts, a shared progress dialog and fragment
 * hosting to the title-bar activity. Several hook methods all lead into setUpViews, which a flag
 * lets run only once. It then calls the screen's overridable set-up hooks in a fixed order. The
 * progress dialog is created lazily and reused by every show and hide variant.
 */
package com.lanlevan.vrcamera.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.dialog.DTProgressDialog;

/**
 * Base of the app's screens. The generated subclasses call, once the views are bound, one or two
 * of afterViews, initBaseViews, setupBaseViews, bindBaseViews, initToolbar, onViewsReady,
 * onViewsBound, onViewsInjected, setupViews or initViews. The first of these calls runs the
 * screen's own set-up once: whichever of initViews, initData, init, initPlayer, setupViews,
 * onViewsInjected and afterViews the screen overrides. A screen overrides only hooks that its
 * generated class does not call itself.
 */
public class ActivityBase extends ActivityWithTitleBar {

    /**
     * Set before any hook runs and never cleared, so a later hook call or a second callback does
     * nothing.
     */
    private boolean viewsSetUp;
    private DTProgressDialog progressDialog;

    private void setUpViews() {
        if (viewsSetUp) {
            return;
        }
        // Marking first matters: the default initViews, setupViews, onViewsInjected and afterViews
        // call setUpViews again. Without the flag, that re-entry would recurse until the stack
        // overflows.
        viewsSetUp = true;
        initTitleBar();
        initViews();
        initData();
        init();
        initPlayer();
        setupViews();
        onViewsInjected();
        afterViews();
    }

    protected void afterViews() {
        setUpViews();
    }

    protected void initBaseViews() {
        setUpViews();
    }

    protected void setupBaseViews() {
        setUpViews();
    }

    protected void bindBaseViews() {
        setUpViews();
    }

    protected void initToolbar() {
        setUpViews();
    }

    protected void onViewsReady() {
        setUpViews();
    }

    protected void onViewsBound() {
        setUpViews();
    }

    protected void onViewsInjected() {
        setUpViews();
    }

    protected void setupViews() {
        setUpViews();
    }

    protected void initViews() {
        setUpViews();
    }

    protected void initData() {
    }

    protected void init() {
    }

    protected void initPlayer() {
    }

    /**
     * Puts the fragment in the screen's fragment container (layout activity_dtmodule_with_one_fragment).
     */
    public void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container held, and commit schedules the change
        // rather than applying it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment).commit();
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showProgress() {
        // Created on first use and kept, so repeated shows reuse one dialog.
        if (progressDialog == null) {
            progressDialog = new DTProgressDialog(this);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing when no dialog was ever made or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading() {
        showProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    public void showDownloadProgress(String text) {
        // Calling showProgress first guarantees the dialog exists before its message is set.
        showProgress();
        progressDialog.setMessage(text);
    }

    public void dismissProgress() {
        hideProgress();
    }
}
