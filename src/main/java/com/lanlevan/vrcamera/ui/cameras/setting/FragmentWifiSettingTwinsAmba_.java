/*
 * Concrete FragmentWifiSettingTwinsAmba that binds the Wi-Fi form's views and OK button through
 * its own OnViewChangedNotifier. onCreate registers the fragment as a listener, and onCreateView
 * stores the root view that findViewById searches. onViewCreated fires the notifier, so
 * onViewChanged fills the parent's fields, routes OK clicks to submit and calls afterViews.
 * Builder is the way to create an instance with an arguments bundle.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentWifiSettingTwinsAmba_
  extends FragmentWifiSettingTwinsAmba
  implements HasViews, OnViewChangedListener
{
  /**
   * This instance's notifier. Listeners are added in init_ during onCreate, and it is fired from
   * onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Set from onCreateView until onDestroyView; outside that window findViewById returns null.
   */
  private View rootView_;
  
  public FragmentWifiSettingTwinsAmba_() {}
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The static register call in init_ targets the current notifier, so this one is made current
    // first, and the previous one is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View findViewById(int id)
  {
    // Before onCreateView or after onDestroyView, this returns null, and the fields bound in onViewChanged
    // may be null.
    if (this.rootView_ == null) {
      return null;
    }
    return this.rootView_.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView_ == null) {
      // Fallback inflation of fragment_camerasetting_wifi when the parent returns no view. Passing
      // false leaves attaching to the container.
      this.rootView_ = inflater.inflate(R.layout.fragment_camerasetting_wifi, container, false);
    }
    return this.rootView_;
  }
  
  @Override
  public void onDestroyView()
  {
    // Cleared first, so nothing resolves against the view while the parent destroys it.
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
    // The only trigger of onViewChanged. It runs after super.onViewCreated, so the fields are
    // rebound each time the view is recreated.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentWifiSettingTwinsAmba_.Builder builder()
  {
    return new FragmentWifiSettingTwinsAmba_.Builder();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Ids not in the layout leave their fields null. An id naming a view of another type fails at
    // the cast.
    this.showPassword = ((CheckBox)hasViews.findViewById(R.id.camerasetting_wifi_show));
    this.wifiPassword = ((EditText)hasViews.findViewById(R.id.camerasetting_wifi_password));
    this.prefixView = ((TextView)hasViews.findViewById(R.id.tv_prefix));
    this.okButton = ((Button)hasViews.findViewById(R.id.camerasetting_wifi_ok));
    this.wifiName = ((EditText)hasViews.findViewById(R.id.camerasetting_wifi_name));
    // The click handler is attached only if the button exists, and it calls submit, which checks
    // the inputs before saveWifi.
    if (this.okButton != null) {
      this.okButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          FragmentWifiSettingTwinsAmba_.this.submit();
        }
      });
    }
    // Called after every field and the click handler are bound.
    afterViews();
  }
  
  public static class Builder
    extends FragmentBuilder<FragmentWifiSettingTwinsAmba_.Builder, FragmentWifiSettingTwinsAmba>
  {
    public FragmentWifiSettingTwinsAmba build()
    {
      // Creates the binding subclass, so the returned FragmentWifiSettingTwinsAmba has its views
      // wired.
      FragmentWifiSettingTwinsAmba_ fragment = new FragmentWifiSettingTwinsAmba_();
      fragment.setArguments(this.args);
      return fragment;
    }
  }
}
