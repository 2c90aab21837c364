/*
 * Runs the app's update check and offers its result. checkUpdate fetches the version file with
 * AsyncHttpClient and parses it into the AppNetInfo kept in result. deliver then hands that result
 * to the one registered UpdateCallback, and setCallback delivers at once when a result is already
 * held. The two dialogs and the status-bar notice are separate offers a callback can use; all
 * three open the release URL through downloadIntent. The manager is a single shared instance, so
 * callback, silent and result are shared by every caller.
 */
package com.lanlevan.vrcamera.application.update;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;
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
    private static final String NOTIFICATION_CHANNEL = "app_update";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static AppUpdateManager instance;
    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Only one callback is held; setting another replaces it, and the old one is not told of later
     * results.
     */
    private UpdateCallback callback;
    /**
     * true by default, so a check started without setSilent shows no toast when it fails.
     */
    private boolean silent = true;
    /**
     * null while a check runs and after a failed one; it is set only when the body parses.
     */
    private AppNetInfo result;

    /**
     * Told on the main thread after a check: a forced release first, then an available one, then
     * the result; a hook that answers true has handled it and the later ones are not called.
     */
    public static abstract class UpdateCallback {
        /**
         * The default bodies do nothing and return false, so a subclass overrides only the hooks
         * it needs.
         */
        public void onCheckResult(boolean hasUpdate, AppNetInfo info) {
        }

        public boolean onUpdateAvailable(AppNetInfo info) {
            return false;
        }

        public boolean onForceUpdate(AppNetInfo info) {
            return false;
        }
    }

    /**
     * synchronized, so two threads calling at once still get one shared instance.
     */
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
        // Delivers at once on the caller's thread, so a callback set after a finished check hears
        // that result; one set while a check runs waits for that check to end.
        if (result != null) {
            deliver();
        }
        return this;
    }

    public AppUpdateManager checkUpdate() {
        // Cleared first, so a callback set during this check does not get the previous check's
        // result.
        result = null;
        // Copied now, so calling setSilent while the request runs does not change how this check
        // reports a failure.
        final boolean silentCheck = silent;
        // Release builds ask the release address, other builds the debug one.
        String url = AppHelper.isReleaseMode() ? NetBase.getReleaseApiAppUpdate() : NetBase.PATH_DEBUG_API_APP_UPDATE;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                try {
                    // A body that is not valid XML, or that lacks versionName, throws here.
                    result = new Persister().read(AppNetInfo.class, body);
                } catch (Exception e) {
                    // Calls this handler's own onFailure directly with the success status code, so
                    // a parse failure gets the same log and toast as a network failure.
                    onFailure(statusCode, headers, body, e);
                    return;
                }
                deliver();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                // Only the status code is logged; the body and the throwable are not.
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
        // Worked out again on every delivery, so delivering the same result twice gives the same
        // answer.
        boolean hasUpdate = StringUtils.isNewerVersion(App.getVersionName(), result.getVersionName());
        // A forced release whose onForceUpdate returns false falls through to onUpdateAvailable,
        // and then to onCheckResult if that also returns false.
        if (hasUpdate && result.isForce() && callback.onForceUpdate(result)) {
            return;
        }
        if (hasUpdate && callback.onUpdateAvailable(result)) {
            return;
        }
        // Also reached when there is no newer release, with hasUpdate false.
        callback.onCheckResult(hasUpdate, result);
    }

    /**
     * Offers the release; accepting opens its download address.
     */
    public void showUpdateDialog(final Activity activity, final AppNetInfo info) {
        final DTTipDialog dialog = new DTTipDialog(activity);
        // The release's version name fills the format argument of the message.
        dialog.updataMessage(activity.getString(R.string.app_update_message, info.getVersionName()));
        dialog.setOnPositiveClickListener(R.string.update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the download address opens, so it is gone when
                // the user returns.
                activity.startActivity(downloadIntent(info));
            }
        });
        dialog.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers a release that cannot be declined: the dialog has only the button that opens the
     * download address, and stays open.
     */
    public void showForceUpdateDialog(final Activity activity, final AppNetInfo info) {
        DTTipDialog dialog = new DTTipDialog(activity);
        // Not cancelable, so back presses and taps outside leave it open; its button starts the
        // download but never dismisses it.
        dialog.setCancelable(false);
        dialog.updataMessage(activity.getString(R.string.app_update_message, info.getVersionName()));
        dialog.setOnCenterButtonOkClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(downloadIntent(info));
            }
        });
        dialog.show();
    }

    /**
     * Tells of the release in the status bar; tapping the notice opens its download address.
     */
    public void notifyUpdate(Activity activity, AppNetInfo info) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel with an id that
        // already exists updates its name instead of adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    activity.getString(R.string.update), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE exists only from Android M on, so earlier versions pass no flags.
        PendingIntent open = PendingIntent.getActivity(activity, 0, downloadIntent(info),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The fixed NOTIFICATION_ID makes a new notice replace the previous one instead of adding
        // another; auto cancel removes the notice once it is tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(App.getAppName())
                .setContentText(activity.getString(R.string.app_update_message, info.getVersionName()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    private static Intent downloadIntent(AppNetInfo info) {
        // url is optional in the version file, but Uri.parse needs a non-null string, so info must
        // carry a url before any of the three offers is shown.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
    }
}
