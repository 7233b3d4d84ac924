/*
 * Launches the app through AppHarness against a fresh server for each test and checks the main
 * screen, once signed out and once signed in with a seeded bike.
 */
package com.fennonor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennonor.car.activity.UserLoginActivity;
import com.fennonor.car.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness app;

    @Before
    public void setUp() {
        // A fresh start before each test and a stop after it keep the server and activities of one
        // test away from the next.
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void notSignedInShowsTheEmptyGarageAndTheGateOpensLogin() {
        Activity main = AppHarness.launch();
        // startedActivities consumes the queued intents, so the later getNextStartedActivity calls
        // see only what the clicks start.
        assertEquals(WelcomeActivity.class.getName(), AppHarness.startedActivities(main).get(0));
        View root = main.getWindow().getDecorView();
        assertTrue(AppHarness.runUntilShown(root, "您还没有绑定车辆", 5000).contains("您还没有绑定车辆"));

        main.findViewById(R.id.bindUe).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

        main.findViewById(R.id.msgBtn).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInWithABikeShowsItsDashboard() {
        app.login("13800000001");
        Activity main = AppHarness.launch();
        // Waits up to 15 s for the mode text; the texts are put in each failure message, so a
        // missing serial shows what was on screen.
        List<String> texts = AppHarness.runUntilShown(main.getWindow().getDecorView(), "蓝牙操控模式", 15000);
        assertTrue(texts.toString(), texts.contains("B180600001"));
        assertTrue(texts.toString(), texts.contains("蓝牙操控模式"));
    }
}
