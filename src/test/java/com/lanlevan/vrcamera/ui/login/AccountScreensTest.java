package com.lanlevan.vrcamera.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.ui.setting.ActivityUserSetting_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public Cloud cloud = new Cloud();

    @Before
    public void signedOut() {
        AppHelper.getInstance().getRecordHelper().clearAll();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String tapSignIn(Activity screen, String account, String password) {
        type(screen, R.id.et_account, account);
        type(screen, R.id.et_pwd, password);
        screen.findViewById(R.id.bt_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInRefusesBadInputAndSignsInARegisteredUser() throws Exception {
        CloudServer.Account account = cloud.server.addAccount("13812345678", "secret1");
        Activity login = Robolectric.buildActivity(ActivityLogin_.class,
                ActivityLogin_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertEquals(login.getString(R.string.register_pwd_role), tapSignIn(login, "13812345678", "12345"));
        assertEquals(login.getString(R.string.login_name_null), tapSignIn(login, "", "secret1"));
        assertEquals(login.getString(R.string.login_name_format_error), tapSignIn(login, "1381234", "secret1"));
        assertTrue(cloud.server.accounts.size() == 1 && SessionManager.getUserInfo() == null);

        tapSignIn(login, "13812345678", "secret1");
        await(login::isFinishing);
        assertEquals(ActivityLogin.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        assertEquals(account.usercode, SessionManager.getUserCode());
    }

    @Test
    public void registerSendsACodeCountsDownVerifiesAndRegisters() throws Exception {
        Activity register = Robolectric.buildActivity(ActivityRegister_.class,
                ActivityRegister_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        Button send = (Button) register.findViewById(R.id.register_code);
        type(register, R.id.register_phonenum, "13812345678");
        send.performClick();
        await(() -> register.findViewById(R.id.register_recode).isEnabled());
        assertFalse(send.isEnabled());
        assertEquals("(60s to resend)", send.getText().toString());
        ShadowLooper.idleMainLooper(10500, TimeUnit.MILLISECONDS);
        assertEquals("(50s to resend)", send.getText().toString());

        type(register, R.id.register_recode, cloud.server.smsCodes.get("13812345678"));
        await(() -> !register.findViewById(R.id.register_recode).isEnabled());
        type(register, R.id.register_password, "secret1");
        assertTrue(register.findViewById(R.id.register_ok).isEnabled());
        register.findViewById(R.id.register_ok).performClick();
        await(register::isFinishing);
        // the code the login screen and the settings wait for
        assertEquals(ActivityLogin.RESULT_LOGIN_SUCCESS, shadowOf(register).getResultCode());
        assertEquals(cloud.server.accounts.get(0).usercode, SessionManager.getUserCode());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
    }

    @Test
    public void theUserScreenSignsOut() {
        AppHelper.getInstance().getRecordHelper().save(new DataUserInfo("Ann", "u1", "user1"));
        Activity screen = Robolectric.buildActivity(ActivityUserSetting_.class,
                ActivityUserSetting_.newIntentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
        screen.findViewById(R.id.user_logout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1002, shadowOf(screen).getResultCode());
        assertNull(SessionManager.getUserInfo());
    }
}
