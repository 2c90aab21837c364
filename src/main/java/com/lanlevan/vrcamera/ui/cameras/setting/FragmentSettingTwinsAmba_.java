package com.lanlevan.vrcamera.ui.cameras.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;
import com.lanlevan.vrcamera.ui.widget.swichbutton.SwitchButton;

import org.androidannotations.api.a.d;
import org.androidannotations.api.f.b;
import org.androidannotations.api.f.c;

/**
 * Subclass that binds the Amba settings views into the fields of FragmentSettingTwinsAmba. Create
 * it through builder() rather than the parent class.
 */
public final class FragmentSettingTwinsAmba_
  extends FragmentSettingTwinsAmba
  implements org.androidannotations.api.f.a, b
{
  private final c onViewChangedNotifier_ = new c();
  private View rootView_;
  
  public FragmentSettingTwinsAmba_() {}
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The value returned here is handed back after super.onCreate, so whatever was in place before
    // this onCreate is put back once it has run.
    c previousNotifier = c.a(this.onViewChangedNotifier_);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    c.a(previousNotifier);
  }
  
  @Override
  public View findViewById(int id)
  {
    // Before onCreateView or after onDestroyView, lookups return null instead of throwing. Any
    // field bound in a() can then be null.
    if (this.rootView_ == null) {
      return null;
    }
    return this.rootView_.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The parent's view wins. The Amba layout is inflated only when super returns null.
    this.rootView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView_ == null) {
      this.rootView_ = inflater.inflate(R.layout.fragment_camerasetting_amba, container, false);
    }
    return this.rootView_;
  }
  
  @Override
  public void onDestroyView()
  {
    // Cleared before super.onDestroyView, so lookups made during teardown already see no view.
    this.rootView_ = null;
    super.onDestroyView();
  }
  
  private void injectState(Bundle savedInstanceState)
  {
    c.a((b) this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.onViewChangedNotifier_.a((org.androidannotations.api.f.a) this);
  }
  
  public static FragmentSettingTwinsAmba_.Builder builder()
  {
    return new FragmentSettingTwinsAmba_.Builder();
  }
  
  @Override
  public void a(org.androidannotations.api.f.a hasViews)
  {
    // Each cast throws ClassCastException if the layout puts a different widget type under that
    // id.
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
    View wifiSettingView = hasViews.findViewById(R.id.camerasetting_WIFIsetting);
    // This id may be absent from the layout. In that case no click handler is attached, and
    // openWifiSetting cannot be reached from here.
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
    // afterViews runs only after every field above has been assigned.
    afterViews();
  }
  
  public static class Builder
    extends d
  {
    @Override
    public Object b()
    {
      return build();
    }
    
    /**
     * The builder's bundle becomes the fragment's arguments before the fragment is returned.
     */
    public FragmentSettingTwinsAmba build()
    {
      FragmentSettingTwinsAmba_ fragment = new FragmentSettingTwinsAmba_();
      fragment.setArguments(this.a);
      return fragment;
    }
  }
}
