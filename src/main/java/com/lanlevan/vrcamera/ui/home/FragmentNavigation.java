/*
 * Shows four entry icons that each open another screen, and keeps their four text labels in step
 * with the app language. The camera icon opens the camera album when NetControl reports a camera
 * connection, and the connection manager otherwise. The cloud icon first checks the current Wi-Fi
 * SSID with selectCameraBySsid, then whether a user is stored. initViews sets the labels and
 * registers a broadcast receiver on the host activity, and onDestroy unregisters it from that same
 * activity.
 */
package com.lanlevan.vrcamera.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.ui.FragmentBase;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum;
import com.lanlevan.vrcamera.ui.cameras.album.ActivityCameraAlbum_;
import com.lanlevan.vrcamera.ui.connect.ActivityConnectManagerV2_;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.mine.captured.ActivityMine_;
import com.lanlevan.vrcamera.ui.mine.cloud.ActivityMineCloudV2_;
import com.lanlevan.vrcamera.ui.mine.mobileResource.ActivityPlayer_;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_me_v3)
public class FragmentNavigation extends FragmentBase {
    /**
     * The four labels are assigned by id in FragmentNavigation_.onViewChanged, so they stay null
     * until the view exists and updateTabTexts must not run earlier.
     */
    @ViewById(R.id.tv_camera)
    TextView cameraTab;
    @ViewById(R.id.tv_mine)
    TextView mineTab;
    @ViewById(R.id.tv_cloud)
    TextView cloudTab;
    @ViewById(R.id.tv_local)
    TextView localTab;

    @Override
    protected void initViews() {
        updateTabTexts();
        // 注册广播事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.BROAD_ACTION_MINE_REFRESH));
        filter.addAction(getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH));
        // The receiver is registered on the host activity rather than on this fragment, which is
        // why onDestroy must unregister it through getActivity as well.
        getActivity().registerReceiver(receiver, filter);
    }

    // 打开个人中心页
    @Click(R.id.iv_mine)
    void openMine() {
        ActivityMine_.intentBuilder(getContext()).start();
    }

    /**
     * Passing this to the builders makes the fragment the starter of the album or connection
     * screen. The album gets SOURCE_CAMERA_ALBUM as its source and MAIN as its origin.
     */
    @Click(R.id.iv_camera)
    void openCamera() {
        if(NetControl.getInstance().isConnectedToCamera()){
            ActivityCameraAlbum_.intentBuilder(this).extra(ActivityCameraAlbum.EXTRA_SOURCE, ActivityCameraAlbum.SOURCE_CAMERA_ALBUM).extra(ActivityCameraAlbum.EXTRA_FROM, ActivityCameraAlbum.ENUM_FROM.MAIN).start();
        }else {
            ActivityConnectManagerV2_.intent(this).start();
        }
    }

    @Click(R.id.iv_cloud)
    void openCloud() {
        // When selectCameraBySsid accepts the current SSID, only the WIFI_CONNECT_TIP dialog is
        // shown, and neither the login screen nor the cloud screen opens.
        if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {
            final DTTipDialog dialog = new DTTipDialog(getContext());
            dialog.setTitle(R.string.tip);
            dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog is dismissed before leaving, and the system Wi-Fi settings screen
                    // is started for a result under request code 1000, the same code ActivityLogin
                    // uses for its own Wi-Fi prompt.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1000);
                }
            });
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            final DTTipDialog dialog = new DTTipDialog(getContext());
            // A null user info counts as logged out. The login screen is then started for a result
            // with request code 1001; the host, ActivityMain, opens the cloud page on its 2003.
            if (SessionManager.getUserInfo() == null) {
                dialog.setTitle(R.string.tip);
                dialog.updataMessage(R.string.mine_nologin);
                dialog.setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), ActivityLogin_.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                dialog.setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                ActivityMineCloudV2_.intent(getContext()).start();
            }
        }
    }

    @Click(R.id.iv_local)
    void openLocal() {
        // getActivity is used as the starter here, unlike openCamera, which starts from the
        // fragment.
        ActivityPlayer_.intentBuilder(getActivity()).start();
    }

    /**
     * Pairs with the registration in initViews. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered, so initViews must have run on this same
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Each label is read again from string resources, so calling this after a language change
     * picks up the texts for the current configuration.
     */
    private void updateTabTexts() {
        mineTab.setText(R.string.page_mine_mobile);
        cameraTab.setText(R.string.page_mine_camera);
        cloudTab.setText(R.string.page_mine_cloud);
        localTab.setText(R.string.page_mine_native);
    }

    //广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getString(R.string.BROAD_ACTION_LANGUAGE_REFRESH))) {
                updateTabTexts();
            }
        }
    };

}
