/*
 * Runs the app's settings screen. It fills a list of menu rows with labels and values, routes taps
 * on them to other screens, and keeps update badges in step with the camera and app version
 * checks. refreshSettings reads camera, language, session and version state into the rows, and it
 * runs again after a login, a user-settings change or a language broadcast. Taps go through
 * onClick, except the camera update row, which has its own listener. The version, problem,
 * document, feedback and terms rows first check the current Wi-Fi SSID and stop with a tip dialog
 * when it selects a camera. Results from the screens started here come back through
 * onActivityResult, and the language receiver registered in initViews is released in onDestroy.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.GestureOverlayView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.LanguageManager;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.application.update.AppNetInfo;
import com.lanlevan.vrcamera.application.update.AppUpdateManager;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.cameras.update.ActivityCameraFwDownLoad_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.find.ActivityWebView;
import com.lanlevan.vrcamera.ui.find.ActivityWebView_;
import com.lanlevan.vrcamera.ui.gesture.ActivityGestureBuilder;
import com.lanlevan.vrcamera.ui.gesture.GestureManager;
import com.lanlevan.vrcamera.ui.login.ActivityLogin;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.scanner.ActivityScanner_;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class ActivityAppSetting
        extends ActivityBase implements View.OnClickListener {
    private static final String TAG = ActivityAppSetting.class.getSimpleName();
    /**
     * Request codes for the login and user-settings screens. onActivityResult pairs each one with
     * that screen's own result code before refreshing the rows.
     */
    private static final int REQUEST_LOGIN = 1002;
    private static final int REQUEST_USER_SETTING = 1003;

    @ViewById(R.id.setting_user)
    SetMenuView userMenu;

    @ViewById(R.id.setting_version)
    SetMenuView versionMenu;

    @ViewById(R.id.setting_language)
    SetMenuView languageMenu;

    @ViewById(R.id.setting_problem)
    SetMenuView problemMenu;

    @ViewById(R.id.setting_feedback)
    SetMenuView feedbackMenu;

    @ViewById(R.id.setting_document_Sphere800)
    SetMenuView documentMenu;

    @ViewById(R.id.setting_account)
    SetMenuView accountMenu;

    @ViewById(R.id.setting_CameraUpdate)
    SetMenuView cameraUpdateMenu;

    @ViewById(R.id.setting_detuterms)
    TextView termsText;

    @ViewById(R.id.setting_copyrighy)
    TextView copyrightText;

    /**
     * Session user read by refreshSettings. Null means no one is logged in, and then the user and
     * account rows open login instead of user settings.
     */
    private DataUserInfo userInfo;
    /**
     * Camera model and version come from CameraSettings in refreshSettings. An empty model means
     * there is no camera info, and the camera update row reports that with a toast.
     */
    private String cameraModel;
    private String cameraVersion;
    /**
     * Only ever set to true, by refreshSettings when newer firmware is found, and never reset
     * here. Once set, the badge and the download stay on for the life of this screen.
     */
    private boolean hasCameraUpdate = false;
    /**
     * Written by the update-check callback set in initViews and read by refreshSettings, so a
     * later refresh puts the app version badge back.
     */
    private boolean hasAppUpdate = false;

    @Override
    protected void initViews() {
        Log.i(TAG, "initViews()");

        // Labels are filled before listeners are attached. refreshSettings also decides
        // hasCameraUpdate, which the camera update listener below reads.
        refreshSettings();

        // The receiver reruns refreshSettings on a language change. This registration is paired
        // with unregisterReceiver in onDestroy, and that call throws if the receiver was never
        // registered.
        registerReceiver(languageReceiver, new IntentFilter(getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH)));

        userMenu.setOnClickListener(this);
        versionMenu.setOnClickListener(this);
        problemMenu.setOnClickListener(this);
        feedbackMenu.setOnClickListener(this);
        accountMenu.setOnClickListener(this);
        termsText.setOnClickListener(this);
        languageMenu.setOnClickListener(this);
        documentMenu.setOnClickListener(this);
        cameraUpdateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three outcomes, checked in order. No camera model gives a no-info toast, a model
                // without newer firmware gives an up-to-date toast, and only a flagged update
                // opens the firmware download screen.
                if (StringUtils.isEmpty(cameraModel)) {
                    showToast(R.string.noCameraInfo);
                } else if (!hasCameraUpdate) {
                    showToast(R.string.Is_new);
                } else {
                    startActivity(new Intent(ActivityAppSetting.this, ActivityCameraFwDownLoad_.class));
                }

            }
        });

        // Result of the app update check. A found update sets hasAppUpdate and badges the version
        // row. onForceUpdate returns false, so this callback shows no force-update dialog, unlike
        // the callback set when the version row is tapped.
        AppUpdateManager.getInstance().setCallback(new AppUpdateManager.UpdateCallback() {
            @Override
            public void onCheckResult(boolean hasUpdate, AppNetInfo ni) {
                hasAppUpdate = hasUpdate;
                if (hasAppUpdate) {
                    versionMenu.refushBadgeViewInfo(R.string.update);
                }
            }

            @Override
            public boolean onForceUpdate(AppNetInfo ni) {
                return false;
            }
        });


        GestureOverlayView scrGestures = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        GestureManager.bindGestureListener(scrGestures, new GestureManager.GestureAction() {
            @Override
            public void onGesture(GestureManager.DetuGesture gesture) {
                // ID_DEBUG sets the static App.downloadEnabled flag, and only after that does
                // ID_MANAGER open the gesture builder; ID_SCANNER needs no flag. Because the flag
                // is static, once set it holds for other screens as well.
                switch (gesture.gestureId) {
                    //新建手势
                    case GestureManager.DetuGesture.ID_MANAGER:

                        if (App.downloadEnabled) {
                            startActivity(new Intent(getActivityContext(), ActivityGestureBuilder.class));
                        }
                        break;
                    case GestureManager.DetuGesture.ID_SCANNER:

                        startActivity(new Intent(getActivityContext(), ActivityScanner_.class));
                        break;
                    case GestureManager.DetuGesture.ID_DEBUG:
                        App.downloadEnabled = true;
                        break;

                    default:
                        break;
                }


            }
        });



    }


    @Override
    protected boolean setBackIcon(DTMenuItem menuItem) {
        menuItem.setIcon(R.drawable.back, R.string.title_back);
        return true;
    }

    /**
     * Rebuilds every row's text and badge from current state. It runs again whole after login, a
     * user change and a language broadcast, so all labels are set here rather than once.
     */
    private void refreshSettings() {
        //title
        setTitle(R.string.setting);
        //camera
        cameraModel = CameraSettings.getInstance().getCameraModel();
        cameraVersion = CameraSettings.getInstance().getCameraVersion();


        cameraUpdateMenu.setLeftTvInfo(R.string.spCameraUpdata);
        cameraUpdateMenu.setRightTvInfo(cameraVersion);

        userMenu.setLeftTvInfo(R.string.setting_user);
        versionMenu.setLeftTvInfo(R.string.setting_version);
        problemMenu.setLeftTvInfo(R.string.setting_problem);
        documentMenu.setLeftTvInfo(R.string.setting_document_Sphere800);
        feedbackMenu.setLeftTvInfo(R.string.setting_feedback);
        accountMenu.setLeftTvInfo(R.string.usersetting_account);
        termsText.setText(R.string.setting_detuterms);
        copyrightText.setText(R.string.setting_copyrighy);

        languageMenu.setLeftTvInfo(R.string.setting_language);
        languageMenu.setRightTvInfo(LanguageManager.getLanguageLabel());

        // The installed camera version and the newest firmware the server offers (kept by the
        // main screen) go to isNewerVersion; a true result marks the camera update menu and
        // enables its download.
        if (!StringUtils.isEmpty(cameraModel) && StringUtils.isNewerVersion(cameraVersion, CameraSettings.getInstance().getFwVersion())) {
            hasCameraUpdate = true;
            cameraUpdateMenu.refushBadgeViewInfo(R.string.update);
        }


        // A null user shows the not-logged-in text. The stored userInfo also decides where the
        // user and account rows lead in onClick.
        userInfo = SessionManager.getUserInfo();
        if (userInfo != null) {
            userMenu.setRightTvInfo(userInfo.getNickname());
        } else {
            userMenu.setRightTvInfo(getString(R.string.appsetting_unlogin));
        }

        versionMenu.setRightTvInfo(App.getVersionName());
        // hasAppUpdate may already be true from the check callback, so a refresh puts the badge
        // back on the version row.
        if (hasAppUpdate) {
            versionMenu.refushBadgeViewInfo(R.string.update);
        }
    }


    // Menu Action

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The user and account rows behave alike. A logged-in user opens user settings,
            // otherwise login opens, and each is started for a result that onActivityResult uses
            // to refresh the rows.
            case R.id.setting_user:
                if (userInfo != null) { //enter `user`
                    ActivityUserSetting_.newIntentBuilder(getActivityContext()).startForResult(REQUEST_USER_SETTING);
                } else { //enter `login`
                    ActivityLogin_.builder(getActivityContext()).startForResult(REQUEST_LOGIN);
                }
                break;

            case R.id.setting_version:
                // When the current Wi-Fi SSID selects a camera, a tip dialog replaces the action
                // and the method returns. The dialog's positive button opens the system Wi-Fi
                // settings under request code 1000, and its negative button only dismisses it. The
                // same guard comes before the problem, document, feedback and terms rows.
                if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {

                    final DTTipDialog dialog = new DTTipDialog(ActivityAppSetting.this);
                    dialog.setTitle(R.string.tip);
                    dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1000);
                        }
                    });
                    dialog.setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                // Starts a non-silent check. Its callback shows the update dialog or an up-to-date
                // toast; for a forced update it shows the force dialog and returns true.
                showToast(R.string.is_checking_latestVersion);
                AppUpdateManager.getInstance().setSilent(false).checkUpdate().setCallback(new AppUpdateManager.UpdateCallback() {
                    @Override
                    public void onCheckResult(boolean hasUpdate, AppNetInfo ni) {
                        if (hasUpdate) {
                            AppUpdateManager.getInstance().showUpdateDialog(ActivityAppSetting.this, ni);
                        } else {
                            showToast(R.string.Is_new);
                        }
                    }

                    @Override
                    public boolean onForceUpdate(AppNetInfo ni) {
                        AppUpdateManager.getInstance().showForceUpdateDialog(ActivityAppSetting.this, ni);
                        return true;
                    }
                });
                break;

            case R.id.setting_language:
                ActivitySettingLanguage_.newIntentBuilder(getActivityContext()).start();
                break;

            case R.id.setting_problem://常见问题
                if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {

                    final DTTipDialog dialog = new DTTipDialog(ActivityAppSetting.this);
                    dialog.setTitle(R.string.tip);
                    dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1000);
                        }
                    });
                    dialog.setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                // Opens the web view with the problem page URL from ConfigHelper. The document and
                // terms rows do the same with their own URLs.
                ActivityWebView_.newIntentBuilder(getActivityContext())
                        .extra(ActivityWebView.EXTRA_URL, ConfigHelper.getProblemUrl())
                        .start();
                break;


            case R.id.setting_document_Sphere800:


                if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {

                    final DTTipDialog dialog = new DTTipDialog(ActivityAppSetting.this);
                    dialog.setTitle(R.string.tip);
                    dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1000);
                        }
                    });
                    dialog.setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                ActivityWebView_.newIntentBuilder(getActivityContext())
                        .extra(ActivityWebView.EXTRA_URL, ConfigHelper.getSphere800Url())
                        .start();
                break;

            case R.id.setting_feedback:

                if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {

                    final DTTipDialog dialog = new DTTipDialog(ActivityAppSetting.this);
                    dialog.setTitle(R.string.tip);
                    dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1000);
                        }
                    });
                    dialog.setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                // Started for a result so that its RESULT_OK brings up the success dialog in
                // onActivityResult. Request code 0 is not checked anywhere else.
                ActivityAppSetting_FeedBack_.newIntentBuilder(getActivityContext()).startForResult(0);
                break;

            case R.id.setting_account:
                if (userInfo != null) { //enter `user`
                    ActivityUserSetting_.newIntentBuilder(getActivityContext()).startForResult(REQUEST_USER_SETTING);
                } else { //enter `login`
                    ActivityLogin_.builder(getActivityContext()).startForResult(REQUEST_LOGIN);
                }
                break;

            case R.id.setting_detuterms:
                if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {

                    final DTTipDialog dialog = new DTTipDialog(ActivityAppSetting.this);
                    dialog.setTitle(R.string.tip);
                    dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1000);
                        }
                    });
                    dialog.setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                ActivityWebView_.newIntentBuilder(getActivityContext())
                        .extra(ActivityWebView.EXTRA_URL, ConfigHelper.getServiceUrl())
                        .start();
                break;

            default:
                break;
        }
    }

    /**
     * Any RESULT_OK shows the feedback success dialog, whatever the request code. The feedback
     * screen sets RESULT_OK after a message is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            new DialogAppSetting_FeedBack_Success(this).show();
        }

        // Login and user-setting results refresh the rows, so the nickname and userInfo match the
        // session again.
        if (requestCode == REQUEST_LOGIN && resultCode == ActivityLogin.RESULT_LOGIN_SUCCESS) {
            refreshSettings();
        }

        if (requestCode == REQUEST_USER_SETTING && resultCode == ActivityUserSetting.RESULT_USER_CHANGED) {
            refreshSettings();
        }
    }


    // 切换语言监听
    BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with the same string resource used in the filter, and then
            // every label is refreshed in the new language.
            if (intent.getAction().equals(ActivityAppSetting.this.getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH))) {
                refreshSettings();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");

        // Pairs with the registration in initViews.
        unregisterReceiver(languageReceiver);
    }
}
