/*
 * Runs the home screen: a pager with two fragments that cannot be swiped and is switched by two
 * toggle buttons, a network label kept current by a broadcast receiver, and a settings menu item.
 * initViews builds the pager and wires the toggles. It also starts an app update check and a
 * firmware info request, and registers the receiver, which onDestroy unregisters. The firmware
 * reply is matched against the camera's type id and stored in CameraSettings. A download service
 * starts when the saved version or the local file calls for it. A back press finishes the activity
 * only when it comes within two seconds of the previous one.
 */
package com.lanlevan.vrcamera.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.NetSpCamera;
import com.lanlevan.vrcamera.application.update.AppNetInfo;
import com.lanlevan.vrcamera.application.update.AppUpdateManager;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.libs.WifiUtils;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.cameras.update.ServiceDownLoadFw;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.login.ActivityLogin;
import com.lanlevan.vrcamera.ui.mine.captured.FragmentMine_;
import com.lanlevan.vrcamera.ui.mine.cloud.ActivityMineCloudV2_;
import com.lanlevan.vrcamera.ui.mine.mobileResource.FragmentPlayer_;
import com.lanlevan.vrcamera.ui.setting.ActivityAppSetting_;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTFragmentPagerAdapter;
import com.lanlevan.vrcamera.ui.widget.viewpager.DTViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面：有 "我的" 与本地资源两个页面, 然后是Setting的Item
 */
@EActivity(R.layout.activity_main)
public class ActivityMain extends ActivityBase {


    public static final int REQUEST_CODE_EXTRA = 1001;
    private static final String TAG = "ActivityMain";
    /**
     * Passed to WifiUtils.openWifiSettings by onShootClick; onActivityResult matches it to decide
     * whether to open the camera connection manager.
     */
    private static final int REQUEST_CODE_WIFI = 1000;
    @ViewById(R.id.tv_netState)
    TextView netStateText;
    @ViewById(R.id.dtvp_main)
    DTViewPager mainPager;
    @ViewById(R.id.rb_mine)
    ToggleButton mineButton;
    @ViewById(R.id.rb_find)
    ToggleButton localButton;
    @ViewById(R.id.rg)
    LinearLayout radioGroup;
    /**
     * Handles both actions registered in initViews. A language refresh re-reads every label, while
     * a connectivity change only updates the network label. Wi-Fi is checked before mobile data,
     * so a Wi-Fi connection shows its SSID.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH))) {
                refreshLabels();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetControl.getInstance().isWifiConnected()) {
                    showNetState(NetControl.getInstance().getWifiSsid());
                } else if (NetControl.getInstance().isMobileNetworkConnected()) {
                    showMobileNetState();
                } else {
                    showNoNetState();
                }
            }
        }
    };

    /**
     * Opens the system Wi-Fi settings with plain startActivity, so unlike onShootClick no result
     * comes back to onActivityResult.
     */
    @Click(R.id.tv_netState)
    void onWifiSettingsClick() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Click(R.id.ib_shoot)
    public void onShootClick() {
        // The result of this screen comes back with REQUEST_CODE_WIFI, after which
        // onActivityResult checks whether the phone joined a camera network.
        WifiUtils.openWifiSettings(this, REQUEST_CODE_WIFI);
    }

    protected void showMobileNetState() {
        netStateText.setText(String.format(getString(R.string.net_current), getString(R.string.net_mobile)));
    }

    protected void showNetState(String netState) {
        netStateText.setText(String.format(getString(R.string.net_current), netState));
    }

    protected void showNoNetState() {
        netStateText.setText(getString(R.string.net_none));

    }

    @Override
    protected void initViews() {
        Log.i(TAG, "initViews()");

        refreshLabels();
        // The list order fixes the pager indexes: 0 is the mine fragment and 1 the player
        // fragment. The toggle listeners and refreshLabels rely on these indexes.
        FragmentMine_ mineFragment = new FragmentMine_();
        FragmentPlayer_ playerFragment = new FragmentPlayer_();
        List<Fragment> fragmentList = new ArrayList<Fragment>(2);
        fragmentList.add(mineFragment);
        fragmentList.add(playerFragment);

        DTFragmentPagerAdapter adapter = new DTFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mainPager.setAdapter(adapter);
        //不允许滑动
        mainPager.setEnableSwap(false);

        mineButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The checked button is made unclickable, so tapping it again cannot uncheck
                    // it and leave no page selected. Unchecking the other button fires that
                    // button's listener with false, which it ignores, so the two listeners never
                    // call each other in a loop.
                    mineButton.setClickable(false);
                    localButton.setClickable(true);
                    localButton.setChecked(false);
                    mainPager.setCurrentItem(0);
                    setTitle(R.string.mine);

                    setBackVisible(false);

                    setMenuVisible(true);
                }
            }
        });

        localButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Mirror of the mine listener for page 1; the settings menu is hidden only on
                    // this page.
                    mineButton.setChecked(false);
                    mineButton.setClickable(true);
                    localButton.setClickable(false);
                    mainPager.setCurrentItem(1);
                    setTitle(R.string.page_mine_native);

                    setBackVisible(false);

                    setMenuVisible(false);
                }
            }
        });

        // 检测app版本的更新情况
        checkAppUpdate();

        // 检测相机固件的更新情况
        checkFirmwareUpdate();

        // 注册网络变化的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are needed because onReceive tells them apart; the registration is paired
        // with unregisterReceiver in onDestroy.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH));
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Re-reads every string from resources, so a language change takes effect without recreating
     * the activity. A ToggleButton replaces its text with textOn or textOff when its checked state
     * changes, so all three are set. The title follows the current pager item, and the network
     * label is recomputed the same way the receiver does it.
     */
    private void refreshLabels() {
        mineButton.setText(R.string.mine);
        mineButton.setTextOff(getString(R.string.mine));
        mineButton.setTextOn(getString(R.string.mine));

        localButton.setText(R.string.page_mine_native);
        localButton.setTextOff(getString(R.string.page_mine_native));
        localButton.setTextOn(getString(R.string.page_mine_native));

        if (mainPager.getCurrentItem() == 0) {
            setTitle(R.string.mine);
        } else if (mainPager.getCurrentItem() == 1) {
            setTitle(R.string.page_mine_native);

        }

        // 页面刷新之后, 也重新更新了UI等信息
        if (NetControl.getInstance().isWifiConnected()) {
            showNetState(NetControl.getInstance().getWifiSsid());
        } else if (NetControl.getInstance().isMobileNetworkConnected()) {
            showMobileNetState();
        } else {
            showNoNetState();
        }

    }

    /**
     * Runs a silent update check. A found update opens a dialog from onCheckResult, while
     * onUpdateAvailable posts a notification and returns false.
     */
    private void checkAppUpdate() {
        // 检测app版本的更新情况
        AppUpdateManager.getInstance().setSilent(true).checkUpdate().setCallback(new AppUpdateManager.UpdateCallback() {
            @Override
            public void onCheckResult(boolean hasUpdate, AppNetInfo info) {
                if (hasUpdate) {
                    AppUpdateManager.getInstance().showUpdateDialog(ActivityMain.this, info);
                }
            }

            @Override
            public boolean onUpdateAvailable(AppNetInfo info) {
                AppUpdateManager.getInstance().notifyUpdate(ActivityMain.this, info);
                return false;
            }
        });
    }

    /**
     * Asks for the newest firmware list for this app version. parseResponse turns the raw JSON
     * into NetData, then onSuccess reads the first entry's map from camera type id to firmware.
     */
    private void checkFirmwareUpdate() {
        // 根据 app版本 来获取最新的固件版本
        NetSpCamera.getNewestFirmwareInfoBy_Appversion(new NetBase.JsonToDataListener<NetSpCamera.SpCameraFws>() {
            @Override
            public void onStart() {
                super.onStart();
                Logger.debug(TAG, "开始获取固件信息...");
            }

            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetSpCamera.SpCameraFws> netData) {
                // Each level of the parsed reply is checked because any of them may be absent or
                // empty; on any gap nothing is stored and no download starts.
                if (netData != null && netData.getData() != null && !netData.getData().isEmpty() && netData.getData().get(0) != null && netData.getData().get(0).getSpCamerafws() != null) {
                    // 所有相机型号对应的固件版本信息.
                    HashMap<String, NetSpCamera.SpCameraFw> fws = netData.getData().get(0).getSpCamerafws();
                    Logger.debug(TAG, "相机固件获取成功...\n" + fws.toString());

                    // 根据 相机的typeID 获取对应固件信息
                    String typeId = String.valueOf(Sphere800Camera.getInstance().getTypeId());
                    // The map keys are strings, so the numeric type id is converted first; for
                    // example type id 3 is looked up as "3".
                    if (fws.containsKey(typeId)) {
                        // The saved version is read before setFwVersion overwrites it, because the
                        // comparison below needs the old value. The fetched version, message, URL
                        // and derived local path are saved whether or not a download follows.
                        NetSpCamera.SpCameraFw firmware = fws.get(typeId);
                        // 获取之前本地保存的版本号
                        String curVersion = CameraSettings.getInstance().getFwVersion();
                        // 保存当前的版本号, 并保存最新固件的下载路径
                        CameraSettings.getInstance().setFwVersion(firmware.getVersion());
                        CameraSettings.getInstance().setFwUpdateMessage(firmware.getInfo());
                        CameraSettings.getInstance().setFwDownloadUrl(firmware.getPath());
                        CameraSettings.getInstance().setFwLocalPath(CameraFileMapper.getFirmwareFilePath(Sphere800Camera.getInstance().getTypeId(), firmware.getPath()));
                        // 本地固件版本信息不是最新,则需要开始进行下载
                        if (StringUtils.isNewerVersion(curVersion, firmware.getVersion())) {
                            // Taken when isNewerVersion(saved, fetched) returns true; otherwise
                            // only the presence of the local file decides.
                            Logger.debug(TAG, "本地固件信息不是最新,开始下载");
                            startFirmwareDownload();
                        } else {
                            // 如果本地保存的固件信息 与 文件都是 一致的,不需要下载
                            if (!new File(CameraSettings.getInstance().getFwLocalPath()).exists()) {
                                // An unchanged version with no file at the stored local path still
                                // triggers a download.
                                Logger.debug(TAG, "本地固件信息已是最新,但是固件文件不存在,开始下载");
                                startFirmwareDownload();
                            } else {
                                Logger.debug(TAG, "本地固件信息已是最新,并且固件文件也存在,不需要下载");
                            }
                            Logger.debug(TAG, "fwNetVersion: " + firmware.getVersion() + " url: " + firmware.getPath());
                        }

                    } else {
                        Logger.debug(TAG, "相机固件版本 无版本1 ...");
                    }

                }
            }

            @Override
            public void onFailure(int resultCode, Throwable throwable) {
                // A failure only logs, so the earlier firmware values stay in CameraSettings
                // unchanged.
                super.onFailure(resultCode, throwable);
                Logger.debug(TAG, "固件信息获取失败...");
            }

            @Override
            protected NetBase.NetData<NetSpCamera.SpCameraFws> parseResponse(String response, boolean isFailure) throws Throwable {
                Logger.debug(TAG, "相机固件信息获取成功:\n" + response);
                return NetSpCamera.parseJsonToSpCameraFw(response);
            }
        });
    }

    /**
     * 开始固件下载
     */
    private void startFirmwareDownload() {
        // The local path is checked even though only the URL is handed to the service, so an empty
        // path stops the download.
        if (TextUtils.isEmpty(CameraSettings.getInstance().getFwLocalPath())) {
            Logger.debug(TAG, "固件保存地址为空");
            return;
        }
        Logger.debug(TAG, "开始下载新固件");
        // The intent carries only the download action and the URL read from CameraSettings, which
        // onSuccess set just before this call.
        Intent downloadService = new Intent(this, ServiceDownLoadFw.class);
        downloadService.setAction(ServiceDownLoadFw.ACTION_DOWNLOAD);
        downloadService.putExtra(ServiceDownLoadFw.EXTRA_URL, CameraSettings.getInstance().getFwDownloadUrl());
        startService(downloadService);
    }


    @Override
    protected boolean showSettingsIcon(DTMenuItem menuItem) {
        menuItem.setIcon(R.drawable.settings, R.string.title_settings);
        return true;
    }

    @Override
    protected boolean onMenuSelected(DTMenuItem menuItem) {
        return false;
    }

    @Override
    protected void onSettingsClick(DTMenuItem menuItem) {
        ActivityAppSetting_.newIntentBuilder(this).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked before the request code, so RESULT_LOGIN_SUCCESS opens the
        // cloud screen whatever request produced it.
        if (resultCode == ActivityLogin.RESULT_LOGIN_SUCCESS) {
            ActivityMineCloudV2_.intent(getContext()).start();
        } else if (requestCode == REQUEST_CODE_WIFI) {
            // The connection manager opens only when the phone is now on a camera network; any
            // other Wi-Fi choice shows a hint instead.
            boolean isCamera = NetControl.getInstance().isConnectedToCamera();
            if (isCamera) {
                ActivityConnectManagerV2_.intent(this).start();
            } else {
                showToast(R.string.pleaseChooseCameraWifi);
            }
        }
    }

    /**
     * Starting at zero puts the first press outside the two-second window, so that press only
     * shows the exit hint.
     */
    private long lastBackPressTime = 0;


    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void finish() {
        super.finish();
        Logger.info(TAG, "---->finish()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "---->onDestroy()");
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(networkReceiver);
    }

    /**
     * 处理返回调用
     */
    public void handleBackPress() {
        // Example: a press at t=10000 ms shows the hint and stores 10000. A second press at 11500
        // ms is 1500 ms later and finishes the activity, while one at 12500 ms is 2500 ms later
        // and starts a new window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.again_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //结束程序
            finish();
        }
    }


}
