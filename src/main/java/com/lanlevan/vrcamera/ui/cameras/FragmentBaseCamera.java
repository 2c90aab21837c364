/*
 * Base for camera fragments that close their activity when the Wi-Fi connection drops or changes.
 * onCreate records the SSID seen at creation and registers a receiver for FINISH_ACTION. onResume
 * compares the current SSID with that value, and onNetDisconnected reacts only while the fragment
 * is resumed. Both paths show a non-cancellable dialog whose button broadcasts FINISH_ACTION, and
 * every registered FinishReceiver then finishes its activity.
 */
package com.lanlevan.vrcamera.ui.cameras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.FragmentBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

/**
 * 相机Fragment的基类，处理相机界面的共性逻辑，如wifi断开或切换后提示并退出
 */
public abstract class FragmentBaseCamera extends FragmentBase {
    protected static final String FINISH_ACTION = "com.lanlevan.vrcamera.ui.cameras.finish";//退出activity的广播 action
    private String initialNetState;//初始化时网络状态：wifi-ssid
    private NetControl netControl;//Wifi工具类，可获取当前连接的wifi
    private FinishReceiver finishReceiver;//退出本Activity的广播接收器
    /**
     * True only between onResume and onPause; it keeps the disconnect dialog from showing while
     * the screen is not visible.
     */
    protected boolean resumed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        netControl = NetControl.getInstance();
        // Captured before super.onCreate, so the baseline is the network at creation time, and
        // each later resume compares against it.
        initialNetState = netControl.getWifiSsid();

        super.onCreate(savedInstanceState);

        finishReceiver = new FinishReceiver();
        IntentFilter finishFilter = new IntentFilter(FINISH_ACTION);
        registerBroadcast(finishReceiver, finishFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stays active while the fragment
        // is paused.
        getContext().unregisterReceiver(finishReceiver);
    }

    /**
     * 网络断开回调，界面可见时弹出网络断开提示框
     */
    @Override
    protected void onNetDisconnected() {
        super.onNetDisconnected();
        if (getActivity() != null && resumed) {//界面不可见时不弹提示
            showNetErrorDialog();
        }
    }

    @Override
    public boolean shouldReceiveNetChanges() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any SSID that differs from the creation-time value shows the dialog, and it does so
        // again on each resume until the activity finishes.
        if (!initialNetState.equals(netControl.getWifiSsid())) {
            showNetErrorDialog();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    protected class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    protected void showNetErrorDialog() {
        final DTTipDialog tipDialog = new DTTipDialog(getActivity());
        tipDialog.setCancelable(false);
        tipDialog.updataMessage(R.string.net_error);
        tipDialog.setOnCenterButtonOkClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                // Broadcasting instead of finishing directly also closes any other activity whose
                // camera fragment is still registered for FINISH_ACTION.
                context.sendBroadcast(new Intent(FINISH_ACTION));
            }
        });
        tipDialog.show();
    }
}
