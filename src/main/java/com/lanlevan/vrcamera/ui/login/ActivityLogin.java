/*
 * Login screen: checks the typed password and account, refuses to go on while selectCameraBySsid
 * accepts the current Wi-Fi SSID, then calls UserApi.login. On success the first returned user
 * replaces the stored record and the screen finishes with RESULT_LOGIN_SUCCESS. The register
 * button starts ActivityRegister for a result, and a register result of the same success code
 * closes this screen with that code too.
 */
package com.lanlevan.vrcamera.ui.login;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lanlevan.module.libs.StringUtil;
import com.lanlevan.module.net.core.NetCallback;
import com.lanlevan.module.net.core.NetResult;
import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.module.net.user.UserApi;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.record.DBRecordHelper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 登录页
 */
@EActivity(R.layout.activity_login)
public class ActivityLogin extends ActivityBase {
    private static String TAG = ActivityLogin.class.getSimpleName();
    @ViewById(R.id.et_account)
    EditText accountInput;
    @ViewById(R.id.et_pwd)
    EditText passwordInput;

    /**
     * Request code for the register screen; onActivityResult matches on it.
     */
    public static final int REQUEST_REGISTER = 2004;

    /**
     * Same value as ActivityRegister.RESULT_LOGIN_SUCCESS (2003), which is why onActivityResult
     * can compare the register screen's result with this class's constant.
     */
    public static final int RESULT_LOGIN_SUCCESS = 2003;
    /**
     * 注册成功的跳转页
     */
    public static final int RESULT_REGISTER_SUCCESS = 3003;

    @Override
    protected void initViews() {
        setTitle(R.string.login);
    }

    @Click(R.id.bt_login)
    void onLoginClick() {
        // Checks run in this order: password under six characters, empty account, account that is
        // neither a phone number nor an email, then the Wi-Fi check. The first failure shows its
        // toast and stops, so a five-character password is rejected before the account is looked
        // at.
        if (passwordInput.length() < 6) {
            showToast(R.string.register_pwd_role);
            return;
        }
        String name = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (StringUtil.isEmpty(name)) {
            showToast(R.string.login_name_null);
            return;
        }
        boolean nameFormatRight = false;
        if (StringUtil.isPhoneNumber(name) || StringUtil.isEmail(name)) {
            nameFormatRight = true;
        }
        if (!nameFormatRight) {
            showToast(R.string.login_name_format_error);
            return;
        }
        // While the current SSID is accepted, the dialog offers the system Wi-Fi settings and no
        // login request is sent.
        if (NetControl.getInstance().selectCameraBySsid(NetControl.getInstance().getWifiSsid())) {
            final DTTipDialog dialog = new DTTipDialog(this);
            dialog.setTitle(R.string.tip);
            dialog.updataMessage(R.string.WIFI_CONNECT_TIP);
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1000);
                }
            });
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        showLoading();
        // Both callbacks hide the loading indicator started just above.
        UserApi.login(name, password, new NetCallback<DataUserInfo>() {
            @Override
            public void onSuccess(int statusCode, String tips, NetResult<DataUserInfo> value) {
                hideLoading();
                // Only the first record of the returned list is kept.
                saveUserInfo(value.getData().get(0));
                showToast(R.string.login_success);
                setResult(RESULT_LOGIN_SUCCESS);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable t) {
                super.onFailure(statusCode, t);
                hideLoading();
                showToast(R.string.login_failure);
            }
        });
    }

    @Click(R.id.bt_register)
    void onRegisterClick() {
        ActivityRegister_.builder(this).startForResult(REQUEST_REGISTER);
    }

    /**
     * The record store is cleared before saving, so the new user replaces whatever was stored
     * earlier.
     */
    private void saveUserInfo(DataUserInfo userInfo) {
        DBRecordHelper dbHelper = AppHelper.getInstance().getRecordHelper();
        dbHelper.clearAll();
        dbHelper.save(userInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult--->");
        // Any other result from the register screen, such as finishing with no result set, leaves
        // this screen open.
        if (requestCode == ActivityLogin.REQUEST_REGISTER) {
            Logger.info(TAG, "登录页去注册账号,注册成功后,登录页面关闭");
            if (resultCode == ActivityLogin.RESULT_LOGIN_SUCCESS) {
                setResult(ActivityLogin.RESULT_LOGIN_SUCCESS);
                finish();
            }
        }
    }
}
