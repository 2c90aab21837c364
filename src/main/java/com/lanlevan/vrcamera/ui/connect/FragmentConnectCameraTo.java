/*
 * Tip fragment that names the chosen camera and sends the user to the system Wi-Fi settings to
 * join its network. On return from settings, if NetControl reports the phone is now on the camera,
 * it sends STATE_CONNECTED to the listener; otherwise it shows a toast and stays. Cancel sends
 * STATE_NONE. setCamera and setListener must be called before the views are set up, since
 * initViews and both buttons use them.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.FragmentBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_spcamera_choosed_camera_tip)
public class FragmentConnectCameraTo extends FragmentBase {

    @ViewById(R.id.tv_connectTo)
    TextView tvConnectTo;

    @ViewById(R.id.tv_connect_step)
    TextView tvConnectStep;

    @ViewById(R.id.bt_toSetting)
    Button btToSetting;

    /**
     * This request code lets onActivityResult pick out the return from Wi-Fi settings among other
     * results.
     */
    private static final int REQUEST_WIFI_SETTINGS = 1002;
    private ConnectStateCallback listener;
    private ICamera camera;
    public FragmentConnectCameraTo setListener(ConnectStateCallback listener){
        this.listener=listener;
        return this;
    }

    @Override
    protected void initViews() {
        setTitleBarVisible(false);
        // The camera's display name fills the placeholder in the tip string.
        tvConnectTo.setText(String.format(getString(R.string.connect_connect_to_sphere800_camera_name_tip),camera.getDisplayName()));
    }

    public void setCamera(ICamera camera){
        this.camera=camera;
    }

    @Click(R.id.bt_toSetting)
    void onSettingsClicked(){
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
    }
    @Click(R.id.bt_cancel)
    void onCancelClicked(){
        listener.onStateChanged(ConnectStateCallback.STATE_NONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is not checked; the current network state alone
        // decides.
        if(requestCode==REQUEST_WIFI_SETTINGS){
            if(NetControl.getInstance().isConnectedToCamera()){
                listener.onStateChanged(ConnectStateCallback.STATE_CONNECTED);
            }else {
                showShortToast(R.string.pleaseChooseCameraWifi);
            }
        }
    }
}
