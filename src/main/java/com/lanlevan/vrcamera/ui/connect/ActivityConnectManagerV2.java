/*
 * Screen that follows the connection to a camera and swaps fragments in fl_container according to
 * its state. It registers with the NetControl singleton and passes itself as the
 * ConnectStateCallback to the connecting and not-found fragments, so network events and fragment
 * actions both lead into onStateChanged. Connected shows the connecting fragment, failed shows the
 * not-found fragment, and none closes the screen. When a camera is found, the screen opens the
 * preview once and finishes. Leaving without that releases the camera.
 */
package com.lanlevan.vrcamera.ui.connect;

import android.support.v4.app.FragmentManager;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.cameras.preview.ActivityPreview_;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_connect_manager_v2)
public class ActivityConnectManagerV2 extends ActivityBase implements NetControl.StateListener,ConnectStateCallback {
  private static final String TAG = ActivityConnectManagerV2.class.getSimpleName();
  private NetControl netControl;
  private boolean destroyed = false;
  private boolean connected = false;
  private FragmentManager fragmentManager;
  private FragmentConnectConnecting connectingFragment;
  private FragmentConnectNotFind notFoundFragment;
  @Override
  protected void init() {
    setTitleBarVisible(false);
    fragmentManager = getSupportFragmentManager();
    netControl = NetControl.getInstance();
    netControl.setStateListener(this);
    connectingFragment = new FragmentConnectConnecting_().setListener(this);
    notFoundFragment = new FragmentConnectNotFind_().setListener(this);
    // If the camera link already exists when the screen opens, the connecting fragment is shown at
    // once rather than waiting for a callback.
    if (netControl.isConnectedToCamera()) {
      onStateChanged(STATE_CONNECTED);
    }
  }

  @Override
  public void onStateChanged(int state) {
    Logger.log(TAG,"connectActionChangeListener--->" + state);
    switch (state) {
      case STATE_CONNECTED:
        // replace keeps one fragment in the container; the same two instances built in init are
        // reused on every switch.
        fragmentManager.beginTransaction().replace(R.id.fl_container, connectingFragment).commit();
        break;
      case STATE_FAILED:
        fragmentManager.beginTransaction().replace(R.id.fl_container, notFoundFragment).commit();
        break;
      case STATE_NONE:
        // STATE_NONE closes the screen. Because no preview was opened, onDestroy then releases the
        // camera.
        finish();
        break;
    }
  }

  @Override
  public void onConnectStateChanged(NetControl.ConnectCameraState state) {
    Logger.log(TAG,"connectStateChange--->" + state.name());
    switch (state) {
      // WIFI_CONNECTING is handled like a connection and shows the connecting fragment.
      case WIFI_CONNECTING:
        onStateChanged(STATE_CONNECTED);
        break;
      case WIFI_CONNECT_CAMERA_FAILED:
        onStateChanged(STATE_FAILED);
        break;
      // Being on a network that is not the camera shows the not-found fragment directly, the same
      // view STATE_FAILED leads to.
      case WIFI_ERROR_WIFI_NOT_CAMERA:
        fragmentManager.beginTransaction().replace(R.id.fl_container, notFoundFragment).commit();
        break;
    }
  }

  @Override
  public void onCameraConnected(ICamera camera) {

  }

  @Override
  public void onCameraFound(ICamera camera) {
    Logger.info(TAG, "链接成功:" + camera.getEntry());
    // A camera that reports success more than once opens one preview.
    if (!destroyed && !connected) {
      connected = true;
      ActivityPreview_.intent(this).start();
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // The camera is released only when no preview was started from here; after onCameraFound it is
    // left open.
    if (!connected) {
      NetControl.getInstance().releaseCamera();
    }
    destroyed = true;
    // Unregistering stops the NetControl singleton from calling back into this destroyed activity.
    // The destroyed flag also blocks a late onCameraFound.
    netControl.removeStateListener(this);
    super.onDestroy();
  }

}
