package com.lanlevan.vrcamera.application.update;

import android.widget.Toast;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.libs.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.simpleframework.xml.core.Persister;

import cz.msebera.android.httpclient.Header;

/**
 * Checks the server's version file for a release newer than this app. The result of the last
 * check is kept, so a callback set after the check ended still gets it; a new check drops it.
 */
public class AppUpdateManager {
    private static final String TAG = AppUpdateManager.class.getSimpleName();
    private static AppUpdateManager instance;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private UpdateCallback callback;
    private boolean silent = true;
    private AppNetInfo result;

    /**
     * Told on the main thread after a check: a forced release first, then an available one, then
     * the result; a hook that answers true has handled it and the later ones are not called.
     */
    public static abstract class UpdateCallback {
        public void onCheckResult(boolean hasUpdate, AppNetInfo info) {
        }

        public boolean onUpdateAvailable(AppNetInfo info) {
            return false;
        }

        public boolean onForceUpdate(AppNetInfo info) {
            return false;
        }
    }

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * A silent check (the one at start) tells the user nothing itself; a manual one shows a toast
     * when the version file cannot be had.
     */
    public AppUpdateManager setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public AppUpdateManager setCallback(UpdateCallback callback) {
        this.callback = callback;
        if (result != null) {
            deliver();
        }
        return this;
    }

    public AppUpdateManager checkUpdate() {
        result = null;
        final boolean silentCheck = silent;
        String url = AppHelper.isReleaseMode() ? NetBase.getReleaseApiAppUpdate() : NetBase.PATH_DEBUG_API_APP_UPDATE;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                try {
                    result = new Persister().read(AppNetInfo.class, body);
                } catch (Exception e) {
                    onFailure(statusCode, headers, body, e);
                    return;
                }
                deliver();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                Logger.warning(TAG, "update check failed: " + statusCode);
                if (!silentCheck) {
                    Toast.makeText(App.getContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return this;
    }

    private void deliver() {
        if (callback == null) {
            return;
        }
        boolean hasUpdate = StringUtils.isNewerVersion(App.getVersionName(), result.getVersionName());
        if (hasUpdate && result.isForce() && callback.onForceUpdate(result)) {
            return;
        }
        if (hasUpdate && callback.onUpdateAvailable(result)) {
            return;
        }
        callback.onCheckResult(hasUpdate, result);
    }
}
