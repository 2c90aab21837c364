/*
 * Subclass of FragmentSettingTwinsAmba that binds the camera settings screen's menus and switches
 * into the parent's fields through the AndroidAnnotations view-change mechanism. onCreate
 * registers this fragment on its own OnViewChangedNotifier, and onCreateView keeps the root view
 * in rootView_. onViewCreated then fires the notifier, which calls onViewChanged to look up each
 * view by id and finally run afterViews. findViewById searches only rootView_, so these lookups
 * resolve only between onCreateView and onDestroyView. Builder creates instances that carry an
 * arguments bundle.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentSettingTwinsAmba_
  extends FragmentSettingTwinsAmba
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds the listeners registered during onCreate and is fired once per onViewCreated, so every
   * new view hierarchy rebinds the fields.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root of the current view hierarchy and the only place findViewById searches; it is set in
   * onCreateView and cleared in onDestroyView.
   */
  private View rootView_;
  
  public FragmentSettingTwinsAmba_() {}
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The static current notifier is swapped for this one while init_ and super.onCreate run, so
    // registerOnViewChangedListener attaches to this fragment's notifier. Putting the previous one
    // back afterwards leaves the static slot as it was before the call.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View findViewById(int id)
  {
    // Before onCreateView or after onDestroyView, lookups return null instead of throwing. Any
    // field bound in onViewChanged can then be null.
    if (this.rootView_ == null) {
      return null;
    }
    return this.rootView_.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The parent may build the view itself; only when it returns null is
    // fragment_camerasetting_amba inflated, with attachToRoot false because the container adds the
    // view.
    this.rootView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView_ == null) {
      this.rootView_ = inflater.inflate(R.layout.fragment_camerasetting_amba, container, false);
    }
    return this.rootView_;
  }
  
  @Override
  public void onDestroyView()
  {
    // Cleared before super.onDestroyView, so any lookup from here on returns null instead of
    // reaching a detached hierarchy.
    this.rootView_ = null;
    super.onDestroyView();
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fired only after the view exists and rootView_ is set, so the lookups in onViewChanged
    // resolve against the newly created layout.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentSettingTwinsAmba_.Builder builder()
  {
    return new FragmentSettingTwinsAmba_.Builder();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Each cast expects the view with that id to have that type. An id missing from the layout
    // leaves its field null instead of throwing.
    this.videoQualityMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_videoquality));
    this.photoSizeMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_photosize));
    this.videoResolutionMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_video_resolution));
    this.cameraVersionMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_cameraVersion));
    this.vfResolutionMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_vf_resolution));
    this.powerOffMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_power_off));
    this.hdrSwitch = ((SwitchButton)hasViews.findViewById(R.id.amba_setting_HDR));
    this.fwVersionMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_FwVersion));
    this.sdCardMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_SDcard));
    this.wifiSettingMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_WIFIsetting));
    this.recoveryMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_recovery));
    this.isoMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_ISO));
    this.balanceMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_balance));
    this.photoQualityMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_photoquality));
    this.beepSwitch = ((SwitchButton)hasViews.findViewById(R.id.amba_setting_beep));
    this.exposureMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_exposure));
    this.snNumberMenu = ((SetMenuView)hasViews.findViewById(R.id.amba_setting_SnNumber));
    // This click target is looked up by a different id from wifiSettingMenu and is wired only when
    // found, so a layout without it gets no handler.
    View wifiSettingView = hasViews.findViewById(R.id.camerasetting_WIFIsetting);
    if (wifiSettingView != null) {
      wifiSettingView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          FragmentSettingTwinsAmba_.this.openWifiSetting();
        }
      });
    }
    // Called last, so every field above is already bound when the parent's setup code runs.
    afterViews();
  }
  
  public static class Builder
    extends FragmentBuilder<FragmentSettingTwinsAmba_.Builder, FragmentSettingTwinsAmba>
  {
    public FragmentSettingTwinsAmba build()
    {
      // The builder's arguments are attached before the fragment is returned, so getArguments sees
      // them from onCreate on.
      FragmentSettingTwinsAmba_ fragment = new FragmentSettingTwinsAmba_();
      fragment.setArguments(this.args);
      return fragment;
    }
  }
}
