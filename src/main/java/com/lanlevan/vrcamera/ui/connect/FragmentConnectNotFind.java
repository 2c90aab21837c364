/*
 * Shows the camera-not-found notice. It turns net listening off when its views initialise, and the
 * acknowledge button reports STATE_NONE to the listener, which must be set through setListener
 * beforehand.
 */
package com.lanlevan.vrcamera.ui.connect;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.FragmentBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_spcamera_nofind)
public class FragmentConnectNotFind extends FragmentBase {

    private ConnectStateCallback listener;

    public FragmentConnectNotFind setListener(ConnectStateCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void initViews() {
        setNetListening(false);
    }


    @Click(R.id.bt_know)
    void onKnowClicked() {
        listener.onStateChanged(ConnectStateCallback.STATE_NONE);
    }
}
