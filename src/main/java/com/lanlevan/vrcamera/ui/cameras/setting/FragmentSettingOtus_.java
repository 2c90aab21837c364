/*
 * Binds a camera settings fragment to its layout. If the superclass supplies no view, the fragment
 * inflates fragment_camerasetting, keeps the root in contentView and answers findViewById from it.
 * onCreate registers this object with its own OnViewChangedNotifier, and onViewCreated later fires
 * that notifier. The notifier then calls onViewChanged, which fills every widget field and ends
 * with afterViews. OtusBuilder creates instances of this subclass with the builder's arguments
 * attached.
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentSettingOtus_
  extends FragmentSettingOtus
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view from onCreateView; it is null before the view exists and again after onDestroyView,
   * which is what findViewById checks.
   */
  private View contentView;
  
  @Override
  public View findViewById(int id)
  {
    // Lookups before onCreateView or after onDestroyView return null instead of throwing, so
    // fields bound in those windows would be null.
    if (contentView == null) {
      return null;
    }
    return contentView.findViewById(id);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // onViewChangedNotifier_ is swapped in only around injection and super.onCreate, so the
    // registration lands on this fragment's notifier. The previous notifier is restored
    // afterwards so an enclosing fragment keeps its own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    contentView = super.onCreateView(inflater, container, savedInstanceState);
    // A view from the superclass wins, and the layout is inflated only as a fallback; attachToRoot
    // is false because the fragment host adds the returned view to container itself.
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_camerasetting, container, false);
    }
    return contentView;
  }
  
  @Override
  public void onDestroyView()
  {
    // Cleared before super.onDestroyView, so no later lookup reaches a view that is being torn
    // down.
    contentView = null;
    super.onDestroyView();
  }
  
  private void init_(Bundle savedInstanceState)
  {
    // Registers on whichever notifier is current, which onCreate has just set to
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the superclass has handled the new view, so onViewChanged can resolve every id
    // through contentView.
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static OtusBuilder builder()
  {
    return new OtusBuilder();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Each lookup goes through the HasViews argument, which is this fragment. An id absent from
    // the layout yields null, and a view of another type fails the cast with ClassCastException.
    videoGsensorMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videoGsensor));
    delayCaptureMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_delaycapture));
    cameraVersionMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_cameraVersion));
    videoQualityMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videoquality));
    isoMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_ISO));
    timelapseRecMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_timelapserec));
    photoSizeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_photosize));
    exposureMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_exposure));
    imageStabLayout = ((RelativeLayout)hasViews.findViewById(R.id.layout_image_stab));
    fwVersionMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_FwVersion));
    motionStatusSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_motionstatus));
    photoQualityMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_photoquality));
    balanceMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_balance));
    frequencyMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_frequency));
    sdCardMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_SDcard));
    defaultShootingModeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_defshootingmode));
    cyclicRecordMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_cyclicRecord));
    hdrLayout = ((RelativeLayout)hasViews.findViewById(R.id.layout_hdr));
    beepSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_beep));
    recoveryMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_recovery));
    hdrSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_HDR));
    autoOffMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_autooff));
    videoTapeSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_videotape));
    snNumberMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_SnNumber));
    videoLiveSizeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videolivesize));
    wdrSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_wdr));
    View wifiSettingView = hasViews.findViewById(R.id.camerasetting_WIFIsetting);
    // The click handler is attached only when the row exists, so a layout without it skips the
    // wiring instead of failing.
    if (wifiSettingView != null) {
      wifiSettingView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View clickedView)
        {
          openWifiSetting();
        }
      });
    }
    // Runs last so it can rely on every field above being assigned.
    afterViews();
  }
  
  public static class OtusBuilder
    extends FragmentBuilder<OtusBuilder, FragmentSettingOtus>
  {
    @Override
    public FragmentSettingOtus build()
    {
      // Instantiates the subclass rather than FragmentSettingOtus, so the binding lifecycle above
      // runs; args holds whatever the builder has gathered.
      FragmentSettingOtus_ fragment = new FragmentSettingOtus_();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
