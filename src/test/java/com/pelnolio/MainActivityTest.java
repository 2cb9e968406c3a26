/*
 * Checks the main screen after a real login through a StubServer. It covers the side buttons that
 * switch the drawer between the plan and control panels, the settings panel toggle, the chat
 * entry, and logging out. AppFlows.frames lets the decor view draw before the drawer's state is
 * read after each drawer change.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen's panels and logging out (jobs 7, 21, 58). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void panelButtonsOpenPlansControlSettingsAndMessages() {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        View plans = main.findViewById(R.id.plan_panel);
        View control = main.findViewById(R.id.control_panel);
        View settings = main.findViewById(R.id.settings_panel);

        main.findViewById(R.id.home_navigation_plan).performClick();
        AppFlows.frames(main.getWindow().getDecorView());
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.START));
        assertTrue(AppFlows.shown(plans) && !AppFlows.shown(control));

        // The first tap swaps the plan panel for the control panel and leaves the drawer reported
        // closed; a second tap opens the drawer again.
        main.findViewById(R.id.control_image).performClick();
        AppFlows.frames(main.getWindow().getDecorView());
        assertTrue(AppFlows.shown(control) && !AppFlows.shown(plans));
        assertFalse(MainActivity.drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.control_image).performClick();
        AppFlows.frames(main.getWindow().getDecorView());
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.START));

        // The settings button toggles its panel: the first tap shows it along with the exit entry,
        // and the second hides it.
        main.findViewById(R.id.home_setting).performClick();
        assertTrue(AppFlows.shown(settings) && main.findViewById(R.id.me_exit).isShown());
        main.findViewById(R.id.home_setting).performClick();
        assertFalse(AppFlows.shown(settings));

        // The chat button leaves the main screen for FriendsActivity.
        main.findViewById(R.id.im).performClick();
        AppFlows.awaitStarted(FriendsActivity.class);
    }

    @Test
    public void logoutEndsChatAndReturnsToLogin() {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        main.findViewById(R.id.home_setting).performClick();
        // Logging out goes through a confirmation dialog; its OK button starts the login screen,
        // clears the current user, disconnects chat and finishes the main screen.
        main.findViewById(R.id.me_exit).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.me_exit_ok).performClick();
        AppFlows.awaitStarted(LoginActivity.class);
        assertNull(LoginManager.currentUser);
        assertFalse(EMClient.getInstance().isConnected());
        assertTrue(main.isFinishing());
    }
}
