/*
 * Shows the waiting-for-camera screen. When its views are ready, it starts a camera connection
 * through the NetControl singleton and fills in the current WiFi name. The cancel button reports
 * STATE_NONE to the listener given through setListener.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.text.TextUtils;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.FragmentBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_spcamera_connecting)
public class FragmentConnectConnecting extends FragmentBase {

    @ViewById(R.id.tv_watingToConnect)
    TextView waitingToConnectView;
    private ConnectStateCallback listener;

    public FragmentConnectConnecting setListener(ConnectStateCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void initViews() {
        NetControl.getInstance().startConnect(getContext());
        setNetListening(false);
        updateWaitingText();
    }

    @Click(R.id.bt_cancel)
    void onCancelClicked() {
        // The listener is used without a null check, so setListener must be called before the
        // button can be tapped.
        listener.onStateChanged(ConnectStateCallback.STATE_NONE);
    }

    public void updateWaitingText() {
        String ssid = NetControl.getInstance().getWifiSsid();
        if (!TextUtils.isEmpty(ssid)) {
            // No text is set when there is no SSID, for example when WiFi is not connected, so the
            // layout's default text stays.
            waitingToConnectView.setText(String.format(
                    getResources().getString(R.string.wifi_waitingToCameraResponse), ssid));
        }
    }
}
