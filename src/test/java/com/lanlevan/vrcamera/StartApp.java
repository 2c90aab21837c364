/*
 * Boots the app under Robolectric the way a launcher would and records what its last screen shows.
 * start() brings up a CloudServer on a temporary folder and follows the chain of activities from
 * the package's launch intent, where each activity may start the next. It then prints the text of
 * the last activity's view tree through print and renders that tree into a PNG. The cloud server
 * is stopped in a finally block, so it is released even when an activity fails to build.
 */
package com.lanlevan.vrcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.CloudServer;

/**
 * The start command (README): starts the cloud server stand-in on loopback, then the app in
 * Robolectric as a phone would: App_, the manifest's launcher activity, and on to the screen it
 * opens. Prints what that screen shows and saves a picture of it as target/main-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, so requests made while the screens start up have a
        // server to reach.
        CloudServer cloud = new CloudServer(Files.createTempDirectory("cloud").toFile()).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // Each pass builds the activity named by intent and then waits for it to start
            // another. The loop ends when an activity starts nothing within the wait, which leaves
            // activity as the last screen. If the package has no launch intent, activity stays
            // null and the decor view lookup below throws.
            while (intent != null) {
                System.out.println("activity: " + intent.getComponent().getClassName());
                // setup() runs create, start, post-create, resume and visible, so the screen's
                // views exist before they are read.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Polls up to 30 times, each time advancing the main looper's clock by 100 ms,
                // which gives an activity about 3 s of simulated time to start the next one. The
                // assignment inside the condition leaves intent null when nothing was started, and
                // that ends the outer loop.
                for (int i = 0; i < 30 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // The real sleep gives background threads a moment to post results to the main
                    // looper before the next idle.
                    Thread.sleep(10);
                }
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("the screen shows:");
            print(screen);
            // The display size comes from the qualifiers: 360x640 dp at xhdpi is 720x1280 pixels.
            // The view is measured and laid out at that size because draw needs a laid-out view.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/main-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file.getAbsolutePath());
        } finally {
            cloud.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints the non-empty text of each TextView, subclasses
     * included, in tree order. A view that is not VISIBLE is skipped along with all of its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
