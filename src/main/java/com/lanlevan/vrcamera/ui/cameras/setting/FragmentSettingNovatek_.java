/*
 * Subclass that gives FragmentSettingNovatek its view, binds its rows and switches, and builds
 * instances. onCreateView keeps the root view and inflates the settings layout only when the base
 * returns none. onViewCreated fires the notifier, and onViewChanged then looks up every field,
 * wires the Wi-Fi row to openWifiSetting and calls initAfterViews. rootView is cleared in
 * onDestroyView, so lookups only work while a view exists.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentSettingNovatek_
    extends FragmentSettingNovatek
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only during init_ and the base onCreate, so the
        // registration goes to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup outside the view's
        // lifetime returns null instead of throwing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the base class is used as is; otherwise the layout is inflated without
        // attaching, since the fragment manager adds it to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_camerasetting_spheres, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call so the fragment does not keep the old view once it is gone.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for the base onViewCreated, when rootView has already been set by
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentSettingNovatek_.FragmentBuilder newBuilder() {
        return new FragmentSettingNovatek_.FragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; only the Wi-Fi row is null-checked
        // here, and only because a listener is set on it.
        timelapseRecMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_timelapserec));
        delayCaptureMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_delaycapture));
        wdrSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_wdr));
        antiShakeSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_antishake));
        wdrLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_wdr));
        hdrSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_HDR));
        fwVersionMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_FwVersion));
        autoOffMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_autooff));
        videoQualityMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_videoquality));
        videoGsensorMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_videoGsensor));
        videoTypeMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_videotype));
        videoLiveSizeMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_videolivesize));
        recoveryMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_recovery));
        defaultShootingModeMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_defshootingmode));
        wifiSettingMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_WIFIsetting));
        frequencyMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_frequency));
        videoTimestampSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_videotimestamp));
        photoQualityMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_photoquality));
        motionStatusSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_motionstatus));
        photoSizeMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_photosize));
        videoTapeSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_videotape));
        snNumberMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_SnNumber));
        cyclicRecordMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_cyclicRecord));
        balanceMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_balance));
        imageStabLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_image_stab));
        cameraVersionMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_cameraVersion));
        isoMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_ISO));
        exposureMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_exposure));
        sdCardMenu = ((SetMenuView) hasViews.findViewById(R.id.camerasetting_SDcard));
        beepSwitch = ((SwitchButton) hasViews.findViewById(R.id.camerasetting_beep));
        motionLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_motion));
        if (wifiSettingMenu!= null) {
            wifiSettingMenu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Goes to the inherited openWifiSetting, which starts the Wi-Fi settings
                    // screen from this fragment.
                    FragmentSettingNovatek_.this.openWifiSetting();
                }

            });
        }
        // Runs last, after every field is assigned, so it can read them; it fetches the camera
        // before the base setup.
        initAfterViews();
    }

    public static class FragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<FragmentSettingNovatek_.FragmentBuilder, FragmentSettingNovatek>
    {


        @Override
        public FragmentSettingNovatek build() {
            // Builds the subclass, so the view binding above takes place, and sets the builder's
            // collected arguments before returning it.
            FragmentSettingNovatek_ fragment_ = new FragmentSettingNovatek_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
