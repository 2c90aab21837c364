/*
 * Shared base for a form that edits a camera's Wi-Fi name and password. initViews takes the
 * connected camera from NetControl and lets the checkbox show or hide the password. submit
 * validates the entries and passes the prefix plus name, and the password, to saveWifi. Here
 * saveWifi only shows a blocking progress dialog, and each camera-specific subclass extends it to
 * send the values. findPrefix splits an SSID into the fixed prefix shown in prefixView and the
 * editable rest, and showTip reports results, finishing the activity after the success message.
 */
package com.lanlevan.vrcamera.ui.cameras.setting;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.sp800.Sp800Errors;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.lanlevan.vrcamera.ui.cameras.FragmentBaseCamera;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class FragmentWifiSetting
  extends FragmentBaseCamera
{
  @ViewById(R.id.camerasetting_wifi_show)
  CheckBox showPassword;
  @ViewById(R.id.tv_prefix)
  TextView prefixView;
  @ViewById(R.id.camerasetting_wifi_ok)
  Button okButton;
  @ViewById(R.id.camerasetting_wifi_name)
  EditText wifiName;
  @ViewById(R.id.camerasetting_wifi_password)
  EditText wifiPassword;
  /**
   * Set in initViews. findPrefix reads this camera's name prefixes, so findPrefix must not run
   * before initViews.
   */
  ICamera camera;
  
  @Override
  protected void initViews()
  {
    this.camera = NetControl.getInstance().getCamera();
    this.showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
        if (isChecked) {
          FragmentWifiSetting.this.wifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
          FragmentWifiSetting.this.wifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type moves the cursor, so it is put back at the end of the text.
        FragmentWifiSetting.this.wifiPassword.setSelection(FragmentWifiSetting.this.wifiPassword.getText().length());
      }
    });
  }
  
  @Click(R.id.camerasetting_wifi_ok)
  void submit()
  {
    // The checks run in order, so an empty name is reported before a short password. A password
    // needs at least 8 characters, so a 7-character one is rejected.
    if (this.wifiName.getText().toString().equals("")) {
      showShortToast(R.string.camerasetting_wifi_name_tip);
    } else if (this.wifiPassword.getText().length() < 8) {
      showShortToast(R.string.camerasetting_wifi_password_tip);
    } else {
      // The read-only prefix is put back in front of the typed name. For example, prefix "CAM-"
      // and name "Home" are saved as "CAM-Home".
      saveWifi(this.prefixView.getText() + this.wifiName.getText().toString(), this.wifiPassword.getText().toString());
    }
  }
  
  protected void saveWifi(String ssid, String password)
  {
    // Subclasses call this first and dismiss the dialog in their reply callbacks.
    showProgressDialogNotCancelable();
  }
  
  public void showMessageRes(int code)
  {
    if ((getActivity() != null) || (isAdded())) {
      showTip(Sp800Errors.getMessage(code));
    }
  }
  
  public String findPrefix(String name)
  {
    // Returns the first prefix, in list order, that the name starts with, so when prefixes overlap
    // the earlier one wins. With no match it returns the empty string, and the whole name stays
    // editable.
    for (String one : this.camera.getNamePrefixes()) {
      if (name.startsWith(one)) {
        return one;
      }
    }
    return "";
  }
  
  public void showTip(final String message)
  {
    final DTTipDialog dialog = new DTTipDialog(getContext());
    dialog.updataMessage(message);
    // The success message is recognised by its text. Only that dialog is non-cancelable, because
    // its button finishes the whole activity.
    if (message.equals(getResources().getString(R.string.ModifySSIDSuccess))) {
      dialog.setCancelable(false);
    }
    dialog.setOnCenterButtonOkClicklistener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dialog.dismiss();
        if (message.equals(FragmentWifiSetting.this.getResources().getString(R.string.ModifySSIDSuccess))) {
          FragmentWifiSetting.this.getActivity().finish();
        }
      }
    });
    dialog.show();
  }
}
