/*
 * Tests the control panel drawer of MainActivity: the signed-in user's airports in a grid with
 * pictures, their enterprises in a list, closing, and reloading on reopen. It also covers a
 * viewer, who sees neither section, an airport's open state changed through a selection dialog,
 * and a destroyed main screen whose grid is not reloaded. Tests change server.data directly to
 * stand for changes made elsewhere. The static helpers at the end are shared with other view
 * tests: record finds server data, openPanel and awaitDialog wait for UI, and withText and find
 * search view trees.
 */
package com.pelnolio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnolio.AppFlows;
import com.pelnolio.LoginActivity;
import com.pelnolio.MainActivity;
import com.pelnolio.R;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailPanelTest {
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
    public void panelShowsMyAirportsWithPicturesAndMyEnterprisesAndCloses() {
        // The pilot has two airports and two enterprises.
        MainActivity main = openPanel(AppFlows.loginToMain("pilot", "123456"), 2, 2);
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.START));

        View airport = (View) withText(main.findViewById(R.id.airport_gridview), "八达岭通用机场").getParent();
        ImageView picture = airport.findViewById(R.id.airport_image);
        // The picture counts as loaded once the ImageView holds a TransitionDrawable whose second
        // layer is a GlideDrawable.
        AppFlows.await(() -> picture.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        withText(main.findViewById(R.id.airport_gridview), "朝阳直升机场");
        withText(main.findViewById(R.id.aircraft_listview), "北方通用航空有限公司");
        withText(main.findViewById(R.id.aircraft_listview), "京郊应急救援中心");

        main.findViewById(R.id.close_image).performClick();
        // The frames let the drawer finish closing; isDrawerVisible is also false only when no
        // part of it is still on screen.
        AppFlows.frames(main.getWindow().getDecorView());
        assertFalse(MainActivity.drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void openingThePanelAgainShowsWhatChangedMeanwhile() {
        MainActivity main = openPanel(AppFlows.loginToMain("pilot", "123456"), 2, 2);
        main.findViewById(R.id.close_image).performClick();
        AppFlows.frames(main.getWindow().getDecorView());
        // Giving airport 1005 uid 101 adds it to the pilot's airports, and removing the second
        // enterprise leaves one. The reopened panel must therefore show 3 and 1.
        record(server, "airports", "airportId", "1005").addProperty("uid", 101);
        server.data.getAsJsonArray("controlEnterprises").remove(1);

        openPanel(main, 3, 1);
        withText(main.findViewById(R.id.airport_gridview), "平谷起降点");
    }

    @Test
    public void viewerWithoutEitherRightSeesNeitherSection() {
        MainActivity main = AppFlows.loginToMain("viewer", "654321");
        // For this account the control button and both sections are hidden.
        assertFalse(AppFlows.shown(main.findViewById(R.id.control_image)));
        assertFalse(AppFlows.shown(main.findViewById(R.id.airport_layout)));
        assertFalse(AppFlows.shown(main.findViewById(R.id.company_layout)));
    }

    @Test
    public void airportOpenStateIsReadAndChanged() {
        MainActivity main = openPanel(AppFlows.loginToMain("pilot", "123456"), 2, 2);
        View airport = (View) withText(main.findViewById(R.id.airport_gridview), "朝阳直升机场").getParent();
        airport.findViewById(R.id.airport_image).performClick();
        // null accepts any showing dialog, since none was open before.
        Dialog dialog = awaitDialog(null);
        // The tick marks the state that airport 1003 has on the server.
        assertTrue(AppFlows.shown(ticked(dialog, "不可起飞不可降落")));
        assertFalse(AppFlows.shown(ticked(dialog, "未选择(未知)")));

        ((View) withText(dialog.getWindow().getDecorView(), "可起飞不可降落").getParent()).performClick();
        AppFlows.await(() -> !dialog.isShowing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only the tapped airport's vstate changes, to 2; airport 1001 keeps 1.
        assertEquals(2, record(server, "airports", "airportId", "1003").get("vstate").getAsInt());
        assertEquals(1, record(server, "airports", "airportId", "1001").get("vstate").getAsInt());
        AppFlows.await(() -> ((AdapterView<?>) main.findViewById(R.id.airport_gridview)).getCount() == 2);
    }

    @Test
    public void aClosedMainScreensPanelIsNoLongerReloaded() {
        AppFlows.typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "pilot", "123456");
        // The main screen is built through a controller so that the test can later pause, stop and
        // destroy it.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, AppFlows.awaitStarted(MainActivity.class)).setup();
        AdapterView<?> grid = closed.get().findViewById(R.id.airport_gridview);
        AppFlows.await(() -> grid.getAdapter().getCount() == 2);
        closed.pause().stop().destroy();
        record(server, "airports", "airportId", "1005").addProperty("uid", 101);

        // A new main screen shows the third airport, which proves the server change is visible.
        openPanel(AppFlows.loginToMain("pilot", "123456"), 3, 2);
        // The destroyed screen's grid still counts 2, so it was not reloaded.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** The stand-in's record in the named list whose key has this value. */
    static JsonObject record(StubServer server, String list, String key, String value) {
        // This is a linear scan that compares the key as a string, so numeric ids match as "1003".
        // The first match wins, and none fails the test.
        for (JsonElement element : server.data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " " + value);
    }

    /** Taps the control button as the user does, lets the drawer open and waits for both lists. */
    static MainActivity openPanel(MainActivity main, int airports, int enterprises) {
        AdapterView<?> grid = main.findViewById(R.id.airport_gridview);
        AdapterView<?> list = main.findViewById(R.id.aircraft_listview);
        // Waiting for the first load before the tap means the later wait sees the counts after
        // reopening, not a load still on its way.
        AppFlows.await(() -> grid.getCount() > 0 && list.getCount() > 0);
        main.findViewById(R.id.control_image).performClick();
        // One set of frames lets the drawer open, and the one after the wait lays out the filled
        // lists.
        AppFlows.frames(main.getWindow().getDecorView());
        AppFlows.await(() -> grid.getCount() == airports && list.getCount() == enterprises);
        AppFlows.frames(main.getWindow().getDecorView());
        return main;
    }

    /** The newest dialog, other than the one given, once it is shown and laid out. */
    static Dialog awaitDialog(Dialog before) {
        Dialog[] latest = new Dialog[1];
        // The one-element array lets the lambda keep the dialog it found. The given dialog is
        // skipped because it stays the latest until the new one appears.
        AppFlows.await(() -> (latest[0] = ShadowDialog.getLatestDialog()) != null && latest[0] != before && latest[0].isShowing());
        AppFlows.frames(latest[0].getWindow().getDecorView());
        return latest[0];
    }

    /** The tick of the SelectDialog row with this text. */
    static View ticked(Dialog dialog, String text) {
        // The tick is found in the row that holds the text, the TextView's parent.
        return ((View) withText(dialog.getWindow().getDecorView(), text).getParent()).findViewById(R.id.select_icon);
    }

    /** The shown TextView under root with exactly this text; fails when there is none. */
    static TextView withText(View root, String text) {
        TextView found = find(root, text);
        if (found == null) {
            throw new AssertionError("no text " + text);
        }
        return found;
    }

    /**
     * Searches depth-first in child order for a TextView whose whole text equals the given one.
     * Views that are not VISIBLE are skipped together with everything under them.
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
