/*
 * Tests the route-drawing mode of the map fragment after logging in through a stub server and
 * opening a new plan from the plan drawer. Map taps and marker taps go straight into the listeners
 * the fragment registered on its map. The fragment's planMarkers and planPolylines lists are read
 * by name through AppFlows.field, so each check compares planNodes with what was drawn. The tests
 * cover undo and clear, closing an empty or a drawn plan, and the typed-coordinate dialog with its
 * range messages and its conversion to map coordinates. They also cover the full-screen help
 * dialog.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.CoordinateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Drawing a route on the map: taps, undo, clear, typed coordinates, help and closing. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapFragmentPlanTest {
    /**
     * A lies due south of B and C due east of B, giving two legs from three nodes.
     */
    private static final LatLng A = new LatLng(39.90, 116.40), B = new LatLng(40.00, 116.40), C = new LatLng(40.00, 116.50);
    private StubServer server;
    private MainActivity main;
    private HomeMapFragment map;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in, opens the plan drawer from the map and starts a new plan. */
    private void startNewPlan() {
        main = AppFlows.loginToMain("pilot", "123456");
        // The fragment comes from HomeMapFragment's static instance once login has built the main
        // screen.
        map = HomeMapFragment.instance;
        click(R.id.home_navigation_plan);
        // Frames are advanced on the decor view so the drawer change completes before the next
        // view is clicked.
        AppFlows.frames(main.getWindow().getDecorView());
        click(R.id.plan_new);
        AppFlows.frames(main.getWindow().getDecorView());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void tap(LatLng point) {
        // Calls the map click listener the fragment registered, as a real tap would, without going
        // through touch dispatch.
        AppFlows.registered(map.map, AMap.OnMapClickListener.class).onMapClick(point);
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        return (List<Marker>) AppFlows.field(map, "planMarkers");
    }

    @SuppressWarnings("unchecked")
    private List<Polyline> lines() {
        return (List<Polyline>) AppFlows.field(map, "planPolylines");
    }

    @Test
    public void tapsDrawTheRouteLegByLegAndUndoAndClearTakeItBack() {
        startNewPlan();
        assertFalse(MainActivity.drawer.isDrawerVisible(Gravity.START));
        assertTrue(AppFlows.shown(map.map_plan_place));
        assertTrue(AppFlows.shown(map.home_inset_latlng));
        assertTrue(AppFlows.shown(map.plan_help));
        assertFalse(AppFlows.shown(MainActivity.base_board));

        tap(A);
        // One node gives a marker but no line; each later node adds one leg, so n nodes give n-1
        // lines.
        assertEquals(1, markers().size());
        assertEquals(0, lines().size());
        tap(B);
        tap(C);
        assertEquals(Arrays.asList(A, B, C), map.planNodes);
        assertEquals(3, markers().size());
        assertEquals(C, markers().get(2).getPosition());
        // Line index 1 is the second leg, from B to C.
        assertEquals(Arrays.asList(B, C), lines().get(1).getPoints());
        // a tap on a drawn node adds it again, closing the route there
        AppFlows.registered(map.map, AMap.OnMarkerClickListener.class).onMarkerClick(markers().get(0));
        assertEquals(A, map.planNodes.getLast());
        // Tapping marker A appends A again: four nodes A, B, C, A give three legs.
        assertEquals(3, lines().size());

        // Undo drops the last node and its leg, so the nodes go back to A, B, C with two lines
        // while the markers stay at three.
        click(R.id.plan_revoke);
        assertEquals(Arrays.asList(A, B, C), map.planNodes);
        assertEquals(3, markers().size());
        assertEquals(2, lines().size());
        // Clear empties nodes, markers and lines together, and undo on an empty plan leaves it
        // empty.
        click(R.id.plan_del);
        assertTrue(map.planNodes.isEmpty());
        assertEquals(0, markers().size());
        assertEquals(0, lines().size());
        click(R.id.plan_revoke);
        assertTrue(map.planNodes.isEmpty());

        // an empty plan closes back to the list; a drawn one asks for its name first, and cancel drops it
        click(R.id.plan_new_close);
        AppFlows.frames(main.getWindow().getDecorView());
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.START));
        click(R.id.plan_new);
        AppFlows.frames(main.getWindow().getDecorView());
        tap(A);
        click(R.id.plan_new_close);
        // The name prompt is read as the most recent dialog Robolectric recorded.
        Dialog name = ShadowDialog.getLatestDialog();
        assertTrue(name.isShowing());
        name.findViewById(R.id.plan_name_cancel).performClick();
        assertTrue(map.planNodes.isEmpty());
        assertFalse(AppFlows.shown(map.map_plan_place));
        assertTrue(AppFlows.shown(MainActivity.base_board));
        // The server's plan count is unchanged at 21, so cancel stored no plan.
        assertEquals(21, server.data.getAsJsonArray("plans").size());
    }

    @Test
    public void typedCoordinateIsCheckedThenAddedWhereItsGpsValueLies() {
        startNewPlan();
        click(R.id.home_inset_latlng);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The insert button stays hidden while the dialog is open and is shown again once a
        // coordinate is accepted.
        assertFalse(AppFlows.shown(map.home_inset_latlng));

        // The six fields are longitude degrees, minutes and seconds, then latitude degrees,
        // minutes and seconds. A blank field is reported before any range check.
        type(dialog, "116", "23", "24", "39", "54", "");
        assertEquals("请输入完整的坐标！", ShadowToast.getTextOfLatestToast());
        // Each case breaks one field. Longitude degrees of 180 and -180 are both refused, minutes
        // and seconds of 60 are refused, and latitude degrees of 90 are refused.
        rejected(dialog, R.id.inset1, "经度超出范围180～-180,请重新输入！", "180", "23", "24", "39", "54", "36");
        rejected(dialog, R.id.inset1, "经度超出范围180～-180,请重新输入！", "-180", "23", "24", "39", "54", "36");
        rejected(dialog, R.id.inset2, "请重新输入0～59之间的数字！", "116", "60", "24", "39", "54", "36");
        rejected(dialog, R.id.inset3, "请重新输入0～59之间的数字！", "116", "23", "60", "39", "54", "36");
        rejected(dialog, R.id.inset4, "伟度超出范围,请重新输入！", "116", "23", "24", "90", "54", "36");
        rejected(dialog, R.id.inset5, "请重新输入0～59之间的数字！", "116", "23", "24", "39", "60", "36");
        rejected(dialog, R.id.inset6, "请重新输入0～59之间的数字！", "116", "23", "24", "39", "54", "60");
        // Every rejection leaves the plan empty and the dialog open for another try.
        assertTrue(map.planNodes.isEmpty());
        assertTrue(dialog.isShowing());

        // 116°23′24″ E, 39°54′36″ N = (39.91, 116.39) in GPS terms
        type(dialog, "116", "23", "24", "39", "54", "36");
        assertFalse(dialog.isShowing());
        assertTrue(AppFlows.shown(map.home_inset_latlng));
        assertEquals(1, markers().size());
        LatLng node = map.planNodes.getFirst();
        // 116 + 23/60 + 24/3600 = 116.39 and 39 + 54/60 + 36/3600 = 39.91. The node is stored
        // about 0.0013 north and 0.0061 east of that, and CoordinateUtils.toGps brings it back
        // within 0.00001.
        assertEquals(39.91 + 0.0013, node.latitude, 0.0005);
        assertEquals(116.39 + 0.0061, node.longitude, 0.0005);
        LatLng gps = CoordinateUtils.toGps(node.latitude, node.longitude);
        assertEquals(39.91, gps.latitude, 0.00001);
        assertEquals(116.39, gps.longitude, 0.00001);

        // West and south: the minutes and seconds go the way of the degrees (the map shifts nothing there).
        click(R.id.home_inset_latlng);
        // -74, 0, 36 gives -(74 + 36/3600) = -74.01, and -33, 30, 0 gives -(33 + 0.5) = -33.5; the
        // sign of the degrees applies to the whole value.
        type(ShadowDialog.getLatestDialog(), "-74", "0", "36", "-33", "30", "0");
        assertEquals(-33.5, map.planNodes.getLast().latitude, 0.00001);
        assertEquals(-74.01, map.planNodes.getLast().longitude, 0.00001);
    }

    private static void type(Dialog dialog, String... values) {
        // The field order matches the order of type's arguments; fewer than six values would make
        // the loop throw.
        int[] fields = {R.id.inset1, R.id.inset2, R.id.inset3, R.id.inset4, R.id.inset5, R.id.inset6};
        for (int i = 0; i < 6; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.plan_inset_ok).performClick();
    }

    /** Typing these values shows the message and empties and focuses the offending field. */
    private static void rejected(Dialog dialog, int field, String message, String... values) {
        type(dialog, values);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        EditText bad = dialog.findViewById(field);
        assertEquals("", bad.getText().toString());
        // A rejected field is emptied and given focus, so the next typing replaces only that
        // value.
        assertTrue(bad.hasFocus());
    }

    @Test
    public void helpCoversTheScreenUntilTapped() {
        startNewPlan();
        click(R.id.plan_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // A MATCH_PARENT window width makes the help fill the screen.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, help.getWindow().getAttributes().width);
        // The dialog's content root holds one page view, whose first child is the help text.
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("操作手册：点击地图添加航点，点击任意处关闭", ((TextView) page.getChildAt(0)).getText().toString());

        // A tap anywhere on the page dismisses the help.
        page.performClick();
        assertFalse(help.isShowing());
    }
}
