/*
 * Wi-Fi form that talks to the camera through Sp800Client. initViews shows a blocking dialog,
 * loads the current Wi-Fi config, and uses findPrefix to split the SSID into a fixed prefix and an
 * editable name. saveWifi sends the SSID, then the password, then an apply request, each started
 * only from the previous success callback, so the first failure ends the chain. Error codes go to
 * showMessageRes, and both callbacks of every request dismiss the progress dialog.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import com.lanlevan.sp800.Sp800Callback;
import com.lanlevan.sp800.Sp800Client;
import com.lanlevan.sp800.entity.Sp800Response;
import com.lanlevan.sp800.entity.Sp800WifiConfig;
import com.lanlevan.vrcamera.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_camerasetting_wifi)
public class FragmentWifiSettingSphere800 extends FragmentWifiSetting
{
  @Override
  protected void initViews()
  {
    // Runs first so camera is set before findPrefix is called in the reply.
    super.initViews();
    showProgressDialogNotCancelable();
    Sp800Client.getInstance().getWifiConfig(new Sp800Callback<Sp800WifiConfig>()
    {
      @Override
      public void onSuccess(int cmdId, int errCode, Sp800WifiConfig response)
      {
        FragmentWifiSettingSphere800.this.wifiPassword.setText(response.password);
        String name = response.ssid;
        // For example, SSID "CAM-Home" with prefix "CAM-" puts "CAM-" in prefixView and "Home" in
        // the name field. If no prefix matches, prefix is "" and the whole SSID is editable.
        String prefix = FragmentWifiSettingSphere800.this.findPrefix(name);
        FragmentWifiSettingSphere800.this.prefixView.setText(prefix);
        name = name.substring(prefix.length());
        FragmentWifiSettingSphere800.this.wifiName.setText(name);
        // Puts the cursor at the end of the loaded name.
        FragmentWifiSettingSphere800.this.wifiName.setSelection(name.length());
        FragmentWifiSettingSphere800.this.dismissProgressDialog();
      }
      
      @Override
      public void onError(int cmdId, int errCode)
      {
        FragmentWifiSettingSphere800.this.showMessageRes(errCode);
        FragmentWifiSettingSphere800.this.dismissProgressDialog();
      }
    });
  }
  
  @Override
  protected void saveWifi(final String ssid, final String password)
  {
    // Opens the non-cancelable progress dialog that the callbacks below close.
    super.saveWifi(ssid, password);
    Sp800Client.getInstance().setWifiSsid(ssid, new Sp800Callback<Sp800Response>()
    {
      @Override
      public void onSuccess(int cmdId, int errCode, Sp800Response response)
      {
        // Nested inside the SSID success, so the password is never sent after a rejected SSID.
        Sp800Client.getInstance().setWifiPassword(password, new Sp800Callback<Sp800Response>()
        {
          @Override
          public void onSuccess(int cmdId, int errCode, Sp800Response response)
          {
            // Applying happens only after both the SSID and the password were accepted.
            Sp800Client.getInstance().applyWifiSettings(new Sp800Callback<Sp800Response>()
            {
              @Override
              public void onSuccess(int cmdId, int errCode, Sp800Response response)
              {
                FragmentWifiSettingSphere800.this.dismissProgressDialog();
                // The success text makes showTip's dialog non-cancelable, and its button finishes
                // the activity.
                FragmentWifiSettingSphere800.this.showTip(FragmentWifiSettingSphere800.this.getActivity().getResources().getString(R.string.ModifySSIDSuccess));
              }
              
              @Override
              public void onError(int cmdId, int errCode)
              {
                FragmentWifiSettingSphere800.this.dismissProgressDialog();
                FragmentWifiSettingSphere800.this.showMessageRes(errCode);
              }
            });
          }
          
          @Override
          public void onError(int cmdId, int errCode)
          {
            FragmentWifiSettingSphere800.this.showMessageRes(errCode);
            FragmentWifiSettingSphere800.this.dismissProgressDialog();
          }
        });
      }
      
      @Override
      public void onError(int cmdId, int errCode)
      {
        // A failed SSID request stops here. showMessageRes maps errCode to text with Sp800Errors.
        FragmentWifiSettingSphere800.this.showMessageRes(errCode);
        FragmentWifiSettingSphere800.this.dismissProgressDialog();
      }
    });
  }
}
