package com.pelnolio;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Steps the app's tests share: waiting for the server stand-in's replies, and logging in as a user does. */
public final class AppFlows {
    private AppFlows() {
    }

    /** Runs the main looper until the condition holds; Volley answers on its own threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the account and password on the login screen and taps the login button. */
    public static void typeAndLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.entry).performClick();
    }

    /** The next start of the given activity, waiting for it; other starts (permission requests) are passed over. */
    public static Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(activity.getName()));
        return started[0];
    }

    /** Logs in through the login screen and opens the main screen that login starts. */
    public static MainActivity loginToMain(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, account, password);
        Intent main = awaitStarted(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
