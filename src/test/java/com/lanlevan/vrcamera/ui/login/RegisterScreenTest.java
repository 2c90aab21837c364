/*
 * Drives the register screen against the Cloud rule's server, once opened from the login screen
 * and once opened directly. Typing a phone number and tapping send starts a countdown on the send
 * button and enables the code field. Typing the SMS code that the server recorded verifies it and
 * locks the field. With a password as well, OK registers, stores the user code in SessionManager
 * and finishes with RESULT_LOGIN_SUCCESS, and the login screen passes that on by finishing with
 * the same code. The countdown is checked by advancing main-looper time by hand.
 */
package com.lanlevan.vrcamera.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {
    @Rule
    public Cloud cloud = new Cloud();

    /** The user record outlives the test's application. */
    @Before
    @After
    public void signedOut() {
        // Running before each test as well as after it means every test starts signed out, even if
        // an earlier test class left a user behind.
        AppHelper.getInstance().getRecordHelper().clearAll();
    }

    /**
     * Sets a field's text directly, which fires its text listeners just as typing would.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void theLoginScreensRegisterSendsACodeCountsDownVerifiesRegistersAndClosesBoth() throws Exception {
        Activity login = Robolectric.buildActivity(ActivityLogin_.class,
                ActivityLogin_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The register button starts the register screen for a result, and the login screen later
        // receives that result.
        login.findViewById(R.id.bt_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity register = Robolectric.buildActivity(ActivityRegister_.class, started.intent).setup().get();
        Button send = (Button) register.findViewById(R.id.register_code);
        type(register, R.id.register_phonenum, "13812345678");
        send.performClick();
        // The code field becomes enabled only once the send has gone through, so the test waits
        // for that instead of idling the looper a fixed amount.
        await(() -> register.findViewById(R.id.register_recode).isEnabled());
        assertFalse(send.isEnabled());
        assertEquals("(60s to resend)", send.getText().toString());
        // Advancing 10.5 s lets ten one-second ticks fire, so 60 − 10 = 50. The extra half second
        // lands safely past the tenth tick and well before the eleventh.
        ShadowLooper.idleMainLooper(10500, TimeUnit.MILLISECONDS);
        assertEquals("(50s to resend)", send.getText().toString());

        // smsCodes holds the code the server sent to that number.
        type(register, R.id.register_recode, cloud.server.smsCodes.get("13812345678"));
        // Verification is asynchronous, and the screen disables the code field once the code is
        // accepted.
        await(() -> !register.findViewById(R.id.register_recode).isEnabled());
        type(register, R.id.register_password, "secret1");
        assertTrue(register.findViewById(R.id.register_ok).isEnabled());
        register.findViewById(R.id.register_ok).performClick();
        await(register::isFinishing);
        // the code the login screen and the settings wait for
        assertEquals(ActivityLogin.RESULT_LOGIN_SUCCESS, shadowOf(register).getResultCode());
        // The stored user code must match the account this test just registered on the server.
        assertEquals(cloud.server.accounts.get(0).usercode, SessionManager.getUserCode());
        // Returning the register result makes the login screen finish too, with the same result
        // code.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(ActivityLogin.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        // Another 60 s runs the countdown out. The send button comes back enabled even though the
        // screen is already finishing.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
    }

    @Test
    public void aCodeTypedLastUnlocksOkOnceVerified() throws Exception {
        Activity register = Robolectric.buildActivity(ActivityRegister_.class,
                ActivityRegister_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        type(register, R.id.register_phonenum, "13812345678");
        type(register, R.id.register_password, "secret1");
        register.findViewById(R.id.register_code).performClick();
        await(() -> register.findViewById(R.id.register_recode).isEnabled());
        type(register, R.id.register_recode, cloud.server.smsCodes.get("13812345678"));
        await(() -> !register.findViewById(R.id.register_recode).isEnabled());
        assertTrue(register.findViewById(R.id.register_ok).isEnabled());
    }
}
