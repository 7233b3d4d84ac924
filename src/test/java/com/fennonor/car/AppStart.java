package com.fennonor.car;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README, `mvn -B test -Pstart`), not part of the normal test run: starts the
 * server and device stand-ins, signs in the user of -Dstart.user (a seeded phone number; none:
 * not signed in), launches the launcher activity, runs it for -Dstart.seconds, then prints the
 * visible texts of the screen and writes a PNG screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness app = AppHarness.start();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            app.login(user);
        }
        Activity activity = AppHarness.launch();
        AppHarness.run(1000L * Integer.parseInt(System.getProperty("start.seconds", "5")));
        System.out.println("== " + activity.getClass().getSimpleName() + (user.isEmpty() ? " (not signed in)" : " (" + user + ")"));
        for (String text : AppHarness.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = AppHarness.screenshot(activity, "start" + (user.isEmpty() ? "" : "-" + user));
        System.out.println("== screenshot: " + png);
        app.stop();
    }
}
