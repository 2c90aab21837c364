/*
 * Shows the signed-in user's nickname from SessionManager and offers signing out, which is
 * reported to the caller by result code.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.widget.TextView;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The signed-in user's screen. Signing out clears the user record and returns
 * RESULT_USER_CHANGED, on which the settings screen refreshes.
 */
@EActivity(R.layout.activity_user_setting)
public class ActivityUserSetting extends ActivityBase {
    public static final int RESULT_USER_CHANGED = 1002;

    @ViewById(R.id.user_nickname)
    TextView nicknameText;

    @Override
    protected void initViews() {
        setTitle(R.string.setting_user);
        DataUserInfo userInfo = SessionManager.getUserInfo();
        // With no user info, the nickname view keeps whatever text the layout gives it.
        if (userInfo != null) {
            nicknameText.setText(userInfo.getNickname());
        }
    }

    @Click(R.id.user_logout)
    void onLogoutClick() {
        AppHelper.getInstance().getRecordHelper().clearAll();
        // The result is set before finish so the caller receives RESULT_USER_CHANGED, 1002, in
        // onActivityResult.
        setResult(RESULT_USER_CHANGED);
        finish();
    }
}
