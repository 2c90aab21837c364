/*
 * Connects a settings fragment for another camera model to the shared fragment_camerasetting
 * layout, which is used only when the superclass returns no view. The lifecycle fixes the order of
 * work. onCreate attaches this fragment as listener of its private notifier. onCreateView stores
 * the root in contentView, and onViewCreated signals the notifier. The signal reaches
 * onViewChanged, which looks up each widget, wires the Wi-Fi row and hands off to afterViews.
 * findViewById reads only contentView, so lookups outside the view's lifetime return null.
 * Sphere800Builder builds this subclass and passes along its arguments.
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

public final class FragmentSettingSphere800_
  extends FragmentSettingSphere800
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Set in onCreateView and cleared in onDestroyView; every view lookup in this class depends on
   * it.
   */
  private View contentView;
  
  @Override
  public View findViewById(int id)
  {
    // Without a live root there is nothing to search, so callers get null rather than an
    // exception.
    if (contentView == null) {
      return null;
    }
    return contentView.findViewById(id);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // onViewChangedNotifier_ is installed only while injecting and running super.onCreate, so
    // registration targets it. The earlier notifier is restored so an outer fragment's binding
    // is unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    contentView = super.onCreateView(inflater, container, savedInstanceState);
    // Inflation is the fallback when the superclass creates no view; false leaves attaching to the
    // fragment host, which adds the returned view to container.
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_camerasetting, container, false);
    }
    return contentView;
  }
  
  @Override
  public void onDestroyView()
  {
    // Nulling the root first makes findViewById return null once teardown starts.
    contentView = null;
    super.onDestroyView();
  }
  
  private void init_(Bundle savedInstanceState)
  {
    // Binds to the notifier installed by onCreate at that moment, that is, this fragment's own
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Triggered only once the superclass has processed the view, so every id below resolves
    // against the finished hierarchy.
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static Sphere800Builder builder()
  {
    return new Sphere800Builder();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Ids are resolved through the HasViews argument, which is this fragment. Missing ids leave a
    // field null, and a mismatched widget type throws ClassCastException at the cast.
    frequencyMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_frequency));
    snNumberMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_SnNumber));
    videoLiveSizeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videolivesize));
    timelapseRecMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_timelapserec));
    balanceMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_balance));
    imageStabLayout = ((RelativeLayout)hasViews.findViewById(R.id.layout_image_stab));
    sdCardMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_SDcard));
    cameraVersionMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_cameraVersion));
    continuousShotSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_continuousshot));
    fwVersionMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_FwVersion));
    videoTypeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videotype));
    photoSizeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_photosize));
    motionLayout = ((RelativeLayout)hasViews.findViewById(R.id.layout_motion));
    cyclicRecordMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_cyclicRecord));
    motionStatusSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_motionstatus));
    wdrSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_wdr));
    beepSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_beep));
    videoTapeSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_videotape));
    recoveryMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_recovery));
    wdrLayout = ((RelativeLayout)hasViews.findViewById(R.id.layout_wdr));
    autoOffMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_autooff));
    exposureMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_exposure));
    defaultShootingModeMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_defshootingmode));
    antiShakeSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_antishake));
    videoQualityMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videoquality));
    photoQualityMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_photoquality));
    videoTimestampSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_videotimestamp));
    // Unlike the other rows, the Wi-Fi row is both kept as a field and given a click handler
    // below.
    wifiSettingMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_WIFIsetting));
    videoGsensorMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_videoGsensor));
    isoMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_ISO));
    hdrSwitch = ((SwitchButton)hasViews.findViewById(R.id.camerasetting_HDR));
    delayCaptureMenu = ((SetMenuView)hasViews.findViewById(R.id.camerasetting_delaycapture));
    // The listener is set only if the layout contains the row; a tap then calls openWifiSetting.
    if (wifiSettingMenu != null) {
      wifiSettingMenu.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View clickedView)
        {
          openWifiSetting();
        }
      });
    }
    // Placed after all assignments so afterViews sees every bound field.
    afterViews();
  }
  
  public static class Sphere800Builder
    extends FragmentBuilder<Sphere800Builder, FragmentSettingSphere800>
  {
    @Override
    public FragmentSettingSphere800 build()
    {
      // The builder returns this subclass, typed as FragmentSettingSphere800, so the view binding
      // above applies; args are the arguments collected by the builder.
      FragmentSettingSphere800_ fragment = new FragmentSettingSphere800_();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
