/*
 * Wi-Fi form backed by CameraApi, whose replies arrive through a ResultHandler with success, error
 * and completion callbacks. initViews reads the settings as newline-separated KEY=value text,
 * filling the password from AP_PASSWD and the prefix and name from AP_SSID. saveWifi sends the
 * SSID and password in one request. Both flows dismiss the progress dialog in onComplete. A load
 * error shows a failure tip, and a save error shows a toast.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.ambarella.CameraApi;
import com.lanlevan.ambarella.ResultHandler;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.vrcamera.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_camerasetting_wifi)
public class FragmentWifiSettingTwinsAmba extends FragmentWifiSetting
{
  @Override
  protected void initViews()
  {
    // Sets camera before the reply can call findPrefix.
    super.initViews();
    showProgressDialogNotCancelable();
    CameraApi.getInstance().getWifiSetting(new ResultHandler<AResParam>()
    {
      @Override
      public void onSuccess(AResParam result)
      {
        super.onSuccess(result);
        // the camera answers with "KEY=value" lines
        String[] params = result.getParam().split("\n");
        for (String param : params)
        {
          // The limit keeps an empty value, as in "AP_PASSWD=", as the second element.
          String[] pairs = param.split("=", 2);
          // Keys are matched exactly and any other line is ignored. For example,
          // "AP_SSID=CAM-Home" gives prefix "CAM-" and name "Home" when "CAM-" is one of the
          // camera's prefixes.
          if ("AP_PASSWD".equals(pairs[0])) {
            FragmentWifiSettingTwinsAmba.this.wifiPassword.setText(pairs[1]);
          } else if ("AP_SSID".equals(pairs[0])) {
            String name = pairs[1];
            String prefix = FragmentWifiSettingTwinsAmba.this.findPrefix(name);
            FragmentWifiSettingTwinsAmba.this.prefixView.setText(prefix);
            name = name.substring(prefix.length());
            FragmentWifiSettingTwinsAmba.this.wifiName.setText(name);
            FragmentWifiSettingTwinsAmba.this.wifiName.setSelection(name.length());
          }
        }
      }
      
      @Override
      public void onError()
      {
        super.onError();
        // onError carries no code, so a generic failure text is shown instead of a camera error
        // message.
        FragmentWifiSettingTwinsAmba.this.showTip(FragmentWifiSettingTwinsAmba.this.context.getString(R.string.failure));
      }
      
      @Override
      public void onComplete()
      {
        super.onComplete();
        // The dialog opened in initViews is closed here, not in onSuccess or onError.
        FragmentWifiSettingTwinsAmba.this.dismissProgressDialog();
      }
    });
  }
  
  @Override
  protected void saveWifi(final String ssid, String password)
  {
    super.saveWifi(ssid, password);
    // Unlike the other camera types, the SSID and password go in one request with no separate
    // apply step.
    CameraApi.getInstance().setWifiSetting(ssid, password, new ResultHandler<AResBase>()
    {
      @Override
      public void onSuccess(AResBase result)
      {
        super.onSuccess(result);
        // The success text makes the tip non-cancelable, and its button finishes the activity.
        FragmentWifiSettingTwinsAmba.this.showTip(FragmentWifiSettingTwinsAmba.this.getActivity().getResources().getString(R.string.ModifySSIDSuccess));
      }
      
      @Override
      public void onError()
      {
        super.onError();
        // A short toast reports the failure and leaves the form as it was.
        FragmentWifiSettingTwinsAmba.this.showShortToast(R.string.failure);
      }
      
      @Override
      public void onComplete()
      {
        super.onComplete();
        FragmentWifiSettingTwinsAmba.this.dismissProgressDialog();
      }
    });
  }
}
