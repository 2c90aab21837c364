/*
 * Exercises the settings screen and the screens it opens, under Robolectric with a local cloud
 * server and a temporary folder. Each test opens settings, clicks a row, takes the intent the
 * shadow activity recorded and builds the next activity from it. Results are passed back by hand
 * through receiveResult. The signed-in user and the saved language live outside any activity, so
 * they are reset around each test. Gesture tests draw strokes on the settings' overlay, and the
 * firmware test runs an Sp800Camera reached over a simulated camera Wi-Fi.
 */
package com.lanlevan.vrcamera.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Await.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.sp800.CameraSettings;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.LanguageManager;
import com.lanlevan.vrcamera.hardware.camera.Sphere800Camera;
import com.lanlevan.vrcamera.ui.cameras.update.ActivityCameraFwDownLoad_;
import com.lanlevan.vrcamera.ui.find.ActivityWebView;
import com.lanlevan.vrcamera.ui.find.ActivityWebView_;
import com.lanlevan.vrcamera.ui.gesture.ActivityGestureBuilder;
import com.lanlevan.vrcamera.ui.gesture.GestureScreensTest;
import com.lanlevan.vrcamera.ui.login.ActivityLogin_;
import com.lanlevan.vrcamera.ui.scanner.ActivityScanner_;
import com.lanlevan.vrcamera.ui.widget.SetMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.Sp800Camera;
import testsupport.CameraLink;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The rule starts the server before each test and stops it after. Tests set and read its
     * appVersion, appUrl, accounts and feedback list.
     */
    @Rule
    public Cloud cloud = new Cloud();
    /**
     * Gives the Sp800Camera its own fresh directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The user record outlives the test's application. */
    @Before
    @After
    public void signedOut() {
        // Running both before and after each test keeps a sign-in made by one test from turning
        // another test's "Not signed in" into a user name.
        AppHelper.getInstance().getRecordHelper().clearAll();
    }

    @After
    public void english() {
        // A language test leaves Chinese saved. Saving English and applying it gives later tests
        // English labels again.
        LanguageManager.saveLocale(Locale.ENGLISH);
        LanguageManager.applyLanguage();
    }

    /** Opens the settings as the main screen's settings icon does. */
    private static Activity open() {
        return Robolectric.buildActivity(ActivityAppSetting_.class,
                ActivityAppSetting_.newIntentBuilder(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    /** The label (0) or the value (2) a settings row shows. */
    private static String text(Activity screen, int row, int part) {
        // Only a TextView child can be read this way. A row id that is not a SetMenuView fails
        // with a ClassCastException.
        return ((TextView) ((SetMenuView) screen.findViewById(row)).getChildAt(part)).getText().toString();
    }

    /** Taps the row and answers the screen it started for a result. */
    private static ShadowActivity.IntentForResult tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // Each call removes one recorded start. A second call for the same tap gives null, and the
        // returned request code is what receiveResult needs.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static Activity build(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is shown or the latest one is dismissed, which lets await
        // poll for a dialog to appear.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : null;
    }

    @Test
    public void settingsShowVersionLanguageUserAndTheItems() {
        Activity settings = open();
        assertEquals("Settings", settings.getTitle().toString());
        // Compared with App.getVersionName() rather than a fixed string, so it holds whatever the
        // build's version is.
        assertEquals(App.getVersionName(), text(settings, R.id.setting_version, 2));
        // With no language saved, the row shows "Follow system".
        assertEquals("Follow system", text(settings, R.id.setting_language, 2));
        assertEquals("Not signed in", text(settings, R.id.setting_user, 2));
        assertEquals("Feedback", text(settings, R.id.setting_feedback, 0));
        assertEquals("Terms of service", ((TextView) settings.findViewById(R.id.setting_detuterms)).getText().toString());
    }

    @Test
    public void tappingTheVersionChecksAndOffersTheNewRelease() throws Exception {
        cloud.server.appVersion = "1.0.1"; // the app is 1.0
        Activity settings = open();
        settings.findViewById(R.id.setting_version).performClick();
        // The version check goes to the local server, and its answer arrives on the main looper,
        // so the dialog is awaited.
        await(() -> dialogMessage() != null);
        assertEquals("Version 1.0.1 is available.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // OK must start an activity whose data string is the server's appUrl.
        assertEquals(cloud.server.appUrl, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLanguageScreenSwitchesTheLanguageAndTheSettingsRelabel() {
        Activity settings = open();
        Activity languages = build(ActivitySettingLanguage_.class, tap(settings, R.id.setting_language).intent);
        ListView list = (ListView) languages.findViewById(R.id.language_list);
        // Clicks position 1, which the asserts below show is Simplified Chinese.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Runs the work posted by the choice, so both the language screen's finish and the relabel
        // of settings happen before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(languages.isFinishing());
        // The settings activity, still the same instance, now shows Chinese in its value, its row
        // label and its title.
        assertEquals("简体中文", text(settings, R.id.setting_language, 2));
        assertEquals("意见反馈", text(settings, R.id.setting_feedback, 0));
        assertEquals("设置", settings.getTitle().toString());
    }

    @Test
    public void followingTheSystemShowsChineseWhenTheSystemLocaleNamesItsScript() {
        // New qualifiers change the configuration. applyLanguage has to run again so the manager
        // reads the system locale, and with nothing saved it follows the system.
        RuntimeEnvironment.setQualifiers("b+zh+Hans+CN"); // zh_CN_#Hans, nothing saved
        LanguageManager.applyLanguage();
        assertEquals("设置", open().getTitle().toString());
        RuntimeEnvironment.setQualifiers("b+zh+Hant+TW");
        LanguageManager.applyLanguage();
        // This case is checked through the manager's currentLocale field rather than through a
        // label.
        assertEquals(Locale.TAIWAN, LanguageManager.currentLocale);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        Activity settings = open();
        // started is kept so its request code can be handed back to settings with the result.
        ShadowActivity.IntentForResult started = tap(settings, R.id.setting_feedback);
        Activity feedback = build(ActivityAppSetting_FeedBack_.class, started.intent);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The preview stalls");
        feedback.findViewById(R.id.feedback_do).performClick();
        // Content without a contact is refused with this toast, before anything is sent.
        assertEquals("Please fill in both the feedback and your contact", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.com");
        feedback.findViewById(R.id.feedback_do).performClick();
        await(feedback::isFinishing);
        // The server stores the content and the contact joined by a newline as a single entry.
        assertEquals("The preview stalls\nme@example.com", cloud.server.feedback.get(0));
        // Hands the feedback screen's result code and intent to settings, which answers with the
        // thank-you dialog.
        shadowOf(settings).receiveResult(started.intent, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
        assertEquals("Thank you, your feedback was sent.", dialogMessage());
    }

    @Test
    public void helpTermsAndDocumentOpenInTheWebView() {
        Activity settings = open();
        // rows and urls are paired by index.
        int[] rows = {R.id.setting_problem, R.id.setting_detuterms, R.id.setting_document_Sphere800};
        String[] urls = {ConfigHelper.getProblemUrl(), ConfigHelper.getServiceUrl(), ConfigHelper.getSphere800Url()};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Each start is consumed in the same pass of the loop, so the next pass reads only its
            // own row's start.
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(ActivityWebView_.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra(ActivityWebView.EXTRA_URL));
            WebView web = (WebView) build(ActivityWebView_.class, page).findViewById(R.id.webview);
            // The shadow WebView records loadUrl, so the web screen must load exactly the
            // EXTRA_URL it was given.
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void signInShowsTheUserAndTheUserScreenSignsOut() throws Exception {
        cloud.server.addAccount("13812345678", "secret1");
        Activity settings = open();
        ShadowActivity.IntentForResult started = tap(settings, R.id.setting_user);
        Activity login = build(ActivityLogin_.class, started.intent);
        // Each entry is account, password and expected toast. The first three are refused for a
        // short password, an empty account and a malformed account. The last is the registered
        // pair, which has no toast to check and signs in.
        String[][] refused = {{"13812345678", "12345", "The password needs at least 6 characters"},
                {"", "secret1", "Enter your phone number or email"},
                {"1381234", "secret1", "This is not a phone number or an email address"},
                {"13812345678", "secret1", null}};
        for (String[] input : refused) {
            ((EditText) login.findViewById(R.id.et_account)).setText(input[0]);
            ((EditText) login.findViewById(R.id.et_pwd)).setText(input[1]);
            login.findViewById(R.id.bt_login).performClick();
            if (input[2] != null) {
                assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            }
        }
        // Sign-in goes to the server, so the test waits for the login screen to finish.
        await(login::isFinishing);
        // The result intent is null, so settings must find the new user without any result data.
        shadowOf(settings).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
        assertEquals("13812345678", text(settings, R.id.setting_user, 2));

        started = tap(settings, R.id.setting_user);
        Activity user = build(ActivityUserSetting_.class, started.intent);
        // Signing out and passing the result back must return the row to "Not signed in".
        user.findViewById(R.id.user_logout).performClick();
        shadowOf(settings).receiveResult(started.intent, shadowOf(user).getResultCode(), null);
        assertEquals("Not signed in", text(settings, R.id.setting_user, 2));
    }

    @Test
    public void onACameraWifiTheNetworkItemsOfferTheWifiSettingsFirst() throws Exception {
        // Only joins the Wi-Fi; nothing connects to a camera here.
        CameraLink.joinWifi("Sphere-0001");
        Activity settings = open();
        settings.findViewById(R.id.setting_problem).performClick();
        // No web page starts before the user has answered the prompt.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("The phone is on a camera's Wi-Fi. Switch to a network with internet access?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // OK opens the system Wi-Fi settings instead of the help page.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    /** Strokes of the bundled gestures, drawn by hand: a Z, a V and a circle (anticlockwise from the top). */
    private static final float[][] Z = {{100, 100}, {400, 110}, {90, 390}, {400, 400}};
    private static final float[][] V = {{100, 100}, {230, 400}, {400, 120}};
    /**
     * CIRCLE starts and ends at (250, 100), so the stroke closes. Each point lies about 150 from
     * (250, 250); for example (144, 144) is 106 off on both axes.
     */
    private static final float[][] CIRCLE = {{250, 100}, {144, 144}, {100, 250}, {144, 356}, {250, 400}, {356, 356}, {400, 250}, {356, 144}, {250, 100}};

    /** Draws the stroke on the settings' gesture overlay; the screen it started, if any. */
    private static Intent drawn(Activity settings, float[][] stroke) {
        // GestureScreensTest.draw turns the points into touch events on the overlay.
        GestureScreensTest.draw((GestureOverlayView) settings.findViewById(R.id.gestures_overlay), stroke);
        // Moves the main looper's clock 3 s ahead, so work the overlay posts with a delay after
        // the stroke also runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // null when the stroke started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static ScanResult network(String ssid) {
        // Only SSID is filled in; every other field keeps its default.
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        return network;
    }

    @Test
    public void theDebugThenTheManagerGestureOpenTheGestureBuilder() {
        Activity settings = open();
        // V on its own starts nothing. Z drawn after it opens the gesture builder.
        assertNull(drawn(settings, V));
        Intent builder = drawn(settings, Z);
        assertEquals(ActivityGestureBuilder.class.getName(), builder.getComponent().getClassName());
        assertTrue(build(ActivityGestureBuilder.class, builder).findViewById(R.id.addButton).isShown());
    }

    @Test
    public void theScannerGestureListsTheCamerasInRange() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Of the three networks, only the two camera networks should be listed, each with its
        // model name; HomeNet is left out.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Sphere-0001"), network("HomeNet"), network("Twin_A_0002")));
        Intent intent = drawn(open(), CIRCLE);
        assertEquals(ActivityScanner_.class.getName(), intent.getComponent().getClassName());
        Activity scanner = build(ActivityScanner_.class, intent);
        assertEquals("Cameras nearby", scanner.getTitle().toString());
        ListView list = (ListView) scanner.findViewById(R.id.scanner_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sphere-0001\nSphere Camera", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Twin_A_0002\nTwin 360A", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertTrue(!scanner.findViewById(R.id.scanner_empty).isShown());

        // With an empty scan, a second scanner built from the same intent shows the empty message.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        TextView none = (TextView) build(ActivityScanner_.class, intent).findViewById(R.id.scanner_empty);
        assertTrue(none.isShown());
        assertEquals("No camera found nearby", none.getText().toString());
    }

    @Test
    public void theCameraItemShowsTheFirmwareAndOpensTheDownloadWhenOneIsDue() throws Exception {
        // The camera reports firmware 1.0.0 and keeps its files in its own temporary folder.
        Sp800Camera camera = new Sp800Camera(folder.newFolder());
        camera.firmware = "1.0.0";
        camera.start();
        try {
            // Returns only once NetControl reports the camera found.
            CameraLink.connect(Sphere800Camera.getInstance(), "Sphere-0001");
            // The newest version equals the camera's, so tapping only shows the up-to-date toast.
            CameraSettings.getInstance().setFwVersion("1.0.0"); // the newest, as the main screen keeps it
            open().findViewById(R.id.setting_CameraUpdate).performClick();
            assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());

            // 1.0.1 is newer than the camera's 1.0.0, so the tap now opens the download screen.
            CameraSettings.getInstance().setFwVersion("1.0.1");
            Activity settings = open();
            assertEquals("1.0.0", text(settings, R.id.setting_CameraUpdate, 2));
            settings.findViewById(R.id.setting_CameraUpdate).performClick();
            Intent download = shadowOf(settings).getNextStartedActivity();
            assertEquals(ActivityCameraFwDownLoad_.class.getName(), download.getComponent().getClassName());
            Activity screen = build(ActivityCameraFwDownLoad_.class, download);
            assertEquals(screen.getString(R.string.downLoadNow), ((TextView) screen.findViewById(R.id.bt_updateNow)).getText().toString());
        } finally {
            // Stops the camera even when an assertion fails, so it cannot outlive the test.
            camera.stop();
        }
    }
}
