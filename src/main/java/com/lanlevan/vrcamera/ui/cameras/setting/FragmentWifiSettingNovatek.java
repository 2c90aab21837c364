/*
 * Wi-Fi form that talks to the camera through NovatekClient. initViews shows a blocking dialog,
 * loads the current config, and uses findPrefix to split the SSID into prefix and editable name.
 * saveWifi chains three requests: SSID, then password, then apply. Each starts only from the
 * previous one's success callback, so a failure stops the chain and shows the error code through
 * showMessageRes. Both callbacks of every request dismiss the progress dialog.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.novatek.NovatekClient;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.NovatekResponse;
import com.lanlevan.novatek.entity.NovatekWifiConfig;
import com.lanlevan.vrcamera.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_camerasetting_wifi)
public class FragmentWifiSettingNovatek extends FragmentWifiSetting
{
  @Override
  protected void initViews()
  {
    // Must run first, because it sets camera, which findPrefix needs in the success callback.
    super.initViews();
    showProgressDialogNotCancelable();
    NovatekClient.getInstance().getWifiConfig(new ResultCallback<NovatekWifiConfig>()
    {
      @Override
      public void onSuccess(int msgId, int rval, NovatekWifiConfig config)
      {
        FragmentWifiSettingNovatek.this.wifiPassword.setText(config.password);
        String name = config.ssid;
        // For example, SSID "CAM-Home" with prefix "CAM-" shows "CAM-" in prefixView and "Home" in
        // the name field. With no matching prefix, the full SSID goes into the field.
        String prefix = FragmentWifiSettingNovatek.this.findPrefix(name);
        FragmentWifiSettingNovatek.this.prefixView.setText(prefix);
        name = name.substring(prefix.length());
        FragmentWifiSettingNovatek.this.wifiName.setText(name);
        // Places the cursor after the loaded name, so typing extends it.
        FragmentWifiSettingNovatek.this.wifiName.setSelection(name.length());
        FragmentWifiSettingNovatek.this.dismissProgressDialog();
      }
      
      @Override
      public void onError(int msgId, int rval)
      {
        FragmentWifiSettingNovatek.this.showMessageRes(rval);
        FragmentWifiSettingNovatek.this.dismissProgressDialog();
      }
    });
  }
  
  @Override
  protected void saveWifi(final String ssid, final String password)
  {
    // Shows the non-cancelable dialog that each callback below dismisses.
    super.saveWifi(ssid, password);
    NovatekClient.getInstance().setWifiSsid(ssid, new ResultCallback<NovatekResponse>()
    {
      @Override
      public void onSuccess(int msgId, int rval, NovatekResponse response)
      {
        // The password is sent only after the camera accepts the SSID, and settings are applied
        // only after both succeed.
        NovatekClient.getInstance().setWifiPassword(password, new ResultCallback<NovatekResponse>()
        {
          @Override
          public void onSuccess(int msgId, int rval, NovatekResponse response)
          {
            NovatekClient.getInstance().applyWifiSettings(new ResultCallback<NovatekResponse>()
            {
              @Override
              public void onSuccess(int msgId, int rval, NovatekResponse response)
              {
                FragmentWifiSettingNovatek.this.dismissProgressDialog();
                // With the success text, showTip makes its dialog non-cancelable, and its button
                // finishes the activity.
                FragmentWifiSettingNovatek.this.showTip(FragmentWifiSettingNovatek.this.getActivity().getResources().getString(R.string.ModifySSIDSuccess));
              }
              
              @Override
              public void onError(int msgId, int rval)
              {
                FragmentWifiSettingNovatek.this.dismissProgressDialog();
                FragmentWifiSettingNovatek.this.showMessageRes(rval);
              }
            });
          }
          
          @Override
          public void onError(int msgId, int rval)
          {
            FragmentWifiSettingNovatek.this.showMessageRes(rval);
            FragmentWifiSettingNovatek.this.dismissProgressDialog();
          }
        });
      }
      
      @Override
      public void onError(int msgId, int rval)
      {
        // A failed SSID request ends the chain here. rval is the camera's result code, which
        // showMessageRes turns into text through Sp800Errors.
        FragmentWifiSettingNovatek.this.showMessageRes(rval);
        FragmentWifiSettingNovatek.this.dismissProgressDialog();
      }
    });
  }
}
