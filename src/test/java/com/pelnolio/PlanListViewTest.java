/*
 * Exercises the route-plan drawer against the StubServer's plan data. It covers the first page of
 * twenty plans, paging at the end of the list, the two sort buttons, and opening a plan on the map
 * to edit and save it. It also covers creating a plan, deleting by swipe or in manage mode, and
 * choosing the route in use. Every test logs in through openPlans, and results are checked on
 * screen with rows built from the adapter and in the server's JSON through stored(). The list's
 * and the map's listeners are reached with AppFlows.registered, so scroll ends and map taps can be
 * raised directly.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The route-plan drawer: the user's plans from the stand-in, paging, sorting, opening, saving, deleting, in use. */
@RunWith(RobolectricTestRunner.class)
public class PlanListViewTest {
    private StubServer server;
    private MainActivity main;
    private HomeMapFragment map;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in, waits for the plan list the drawer loads, and opens the drawer with the map's route-plan button. */
    private void openPlans(String account, String password) {
        main = AppFlows.loginToMain(account, password);
        // The fragment's static instance is taken after login, so the helpers act on the fragment
        // created by that login.
        map = HomeMapFragment.instance;
        list = main.findViewById(R.id.plan_list);
        // The drawer loads its list by itself after login; waiting for either rows or the empty
        // cover keeps tests for users without plans from hanging.
        AppFlows.await(() -> list.getAdapter().getCount() > 0 || AppFlows.shown(main.findViewById(R.id.alert_cover)));
        main.findViewById(R.id.home_navigation_plan).performClick();
        AppFlows.frames(main.getWindow().getDecorView());
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.START));
    }

    /** Row i as the list shows it when scrolled there. */
    private View row(int i) {
        // Builds a fresh view from the adapter with no recycled view, so a row outside the visible
        // area can be read, for example row(19).
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The list tells its scroll listener that the fling ended (at the bottom, where the tests scrolled it). */
    private void flingEnds() {
        // Raises SCROLL_STATE_IDLE on the list's own scroll listener; callers scroll to the last
        // row first so that the listener sees the end of the list.
        AppFlows.registered(list, AbsListView.OnScrollListener.class).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void tapMap(double lat, double lng) {
        // Calls the click listener the fragment registered on its map, as a tap at that latitude
        // and longitude would.
        AppFlows.registered(map.map, AMap.OnMapClickListener.class).onMapClick(new LatLng(lat, lng));
    }

    private static void awaitToast(String text) {
        AppFlows.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The pilot's plans as the stand-in holds them. */
    private List<JsonObject> stored() {
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement plan : server.data.getAsJsonArray("plans")) {
            // Member 101 is the pilot's uid from login; plans belonging to other members are left
            // out.
            if (plan.getAsJsonObject().get("memberId").getAsLong() == 101) {
                plans.add(plan.getAsJsonObject());
            }
        }
        return plans;
    }

    private JsonObject stored(String name) {
        // Returns null when none of the pilot's plans has that routeName, which the deletion tests
        // rely on.
        return stored().stream().filter(plan -> plan.get("routeName").getAsString().equals(name)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private int planMarkers() {
        // planMarkers is private to the fragment, so its size is read by reflection.
        return ((List<Object>) AppFlows.field(map, "planMarkers")).size();
    }

    @Test
    public void drawerListsTheUsersNewestPlansWithDistanceAndDate() {
        openPlans("pilot", "123456");

        assertTrue(AppFlows.shown(main.findViewById(R.id.plan_panel)));
        assertFalse(AppFlows.shown(main.findViewById(R.id.control_panel)));
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("密云-八达岭 14", text(row(0), R.id.item_plan_name));
        // Plan 14's totalDistance of 74754.8 m becomes 74754.8 / 1000 = 74.7548, which is shown
        // with two decimals as 74.75.
        assertEquals("距离：74.75Km", text(row(0), R.id.item_plan_distance));
        assertEquals("2024-03-21", text(row(0), R.id.item_plan_date));
        assertEquals("八达岭-首都 06", text(row(1), R.id.item_plan_name));
        assertFalse(AppFlows.shown(main.findViewById(R.id.alert_cover)));
    }

    @Test
    public void aUserWithoutPlansSeesTheEmptyCover() {
        openPlans("viewer", "654321");

        assertEquals(0, list.getAdapter().getCount());
        assertEquals("暂无航线", text(main.getWindow().getDecorView(), R.id.alert_cover));
        // the map's side buttons: no control panel for a plain viewer, settings open and close
        assertFalse(AppFlows.shown(main.findViewById(R.id.control_image)));
        click(R.id.home_setting);
        assertTrue(AppFlows.shown(main.findViewById(R.id.settings_panel)));
        click(R.id.home_setting);
        assertFalse(AppFlows.shown(main.findViewById(R.id.settings_panel)));
    }

    @Test
    public void reachingTheEndLoadsTheRest() throws Exception {
        openPlans("pilot", "123456");
        // Scrolling to row 19 puts the last loaded row on screen, so the later fling end counts as
        // reaching the end.
        list.setSelection(19);
        AppFlows.await(() -> list.getLastVisiblePosition() == 19);

        // in manage mode the end of the list loads nothing, and the load it began ends
        click(R.id.plan_view_manager);
        flingEnds();
        assertEquals(20, list.getAdapter().getCount());
        click(R.id.plan_view_manager);
        Thread.sleep(5000); // the list keeps five seconds between loads

        flingEnds();

        // The next page brings the one remaining plan, 八达岭-首都 01, as row 20.
        AppFlows.await(() -> list.getAdapter().getCount() == 21);
        assertEquals("八达岭-首都 01", text(row(20), R.id.item_plan_name));
    }

    @Test
    public void sortButtonsAlternateAscendingAndDescending() {
        openPlans("pilot", "123456");

        // The first tap on a sort button sorts ascending, with dates from 2024-03-02 and distances
        // from 43.26 km; a second tap on the same button reverses the order.
        click(R.id.plan_sort_data);
        assertEquals("2024-03-02", text(row(0), R.id.item_plan_date));
        assertSorted(R.id.item_plan_date, 1);
        click(R.id.plan_sort_data);
        assertEquals("2024-03-21", text(row(0), R.id.item_plan_date));
        assertSorted(R.id.item_plan_date, -1);

        click(R.id.plan_sort_distance);
        assertEquals("距离：43.26Km", text(row(0), R.id.item_plan_distance));
        assertSorted(R.id.item_plan_distance, 1);
        click(R.id.plan_sort_distance);
        assertSorted(R.id.item_plan_distance, -1);
        // the other button starts again at ascending
        click(R.id.plan_sort_data);
        assertSorted(R.id.item_plan_date, 1);
        // Sorting only reorders; no further rows are loaded.
        assertEquals(20, list.getAdapter().getCount());
    }

    /**
     * Checks each adjacent pair: direction 1 needs before <= after and -1 needs before >= after.
     * Distances are stripped of "距离：" and "Km" and compared as numbers, so 9.50 ranks below 43.26.
     * Dates compare as yyyy-MM-dd strings, whose text order is date order.
     */
    private void assertSorted(int field, int direction) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            String before = text(row(i - 1), field).replace("距离：", "").replace("Km", "");
            String after = text(row(i), field).replace("距离：", "").replace("Km", "");
            int order = field == R.id.item_plan_distance
                    ? Double.compare(Double.parseDouble(before), Double.parseDouble(after)) : before.compareTo(after);
            assertTrue("row " + i, order * direction <= 0);
        }
    }

    @Test
    public void openedPlanIsEditedOnTheMapAndItsChangeStored() {
        openPlans("pilot", "123456");
        // Tapping a row's content closes the drawer and shows the plan view-only: its three nodes
        // and markers are drawn, and map taps add nothing until 编辑 is pressed.
        row(0).findViewById(R.id.item_plan_content).performClick();
        AppFlows.frames(main.getWindow().getDecorView());
        assertFalse(MainActivity.drawer.isDrawerVisible(Gravity.START));

        assertTrue(AppFlows.shown(map.plan_edit_place));
        assertFalse(AppFlows.shown(MainActivity.base_board));
        assertEquals(3, map.planNodes.size());
        assertEquals(3, planMarkers());
        tapMap(40.30, 116.20);
        assertEquals("taps before 编辑 add nothing", 3, map.planNodes.size());

        // In edit mode a map tap appends a node, and saving asks for confirmation before sending
        // the changed track.
        click(R.id.plan_edit);
        assertTrue(AppFlows.shown(map.map_plan_place));
        tapMap(40.30, 116.20);
        click(R.id.plan_save);
        clickIn(ShadowDialog.getLatestDialog(), R.id.modification_ok);
        awaitToast("修改计划航线成功！");

        JsonObject plan = stored("密云-八达岭 14");
        // Three nodes plus the tapped one make four tracks; the stored total is no longer 74754.8
        // m, and the row shows the new total in km as AppConfig formats it.
        assertEquals(4, plan.getAsJsonArray("tracks").size());
        assertNotEquals(74754.8, plan.get("totalDistance").getAsDouble(), 1);
        assertEquals("距离：" + AppConfig.formatDecimal(plan.get("totalDistance").getAsDouble() / 1000) + "Km",
                text(row(0), R.id.item_plan_distance));
        assertTrue(AppFlows.shown(map.plan_edit_place));
    }

    @Test
    public void cancelledOrRefusedChangesRestoreTheSavedRoute() {
        openPlans("pilot", "123456");
        row(0).findViewById(R.id.item_plan_content).performClick();
        // A copy is taken before editing so the restored route can be compared node by node.
        LinkedList<LatLng> saved = new LinkedList<>(map.planNodes);
        click(R.id.plan_edit);
        tapMap(40.30, 116.20);
        click(R.id.plan_new_close);
        // Closing with an unsaved change asks what to do; cancel drops the tapped node, and the
        // three markers remain.
        clickIn(ShadowDialog.getLatestDialog(), R.id.modification_cancel);
        assertEquals(saved, map.planNodes);
        assertEquals(3, planMarkers());

        // meanwhile the plan was deleted elsewhere: the stand-in refuses the update
        server.data.getAsJsonArray("plans").remove(stored("密云-八达岭 14"));
        // Edit, undo one node with revoke, then save; the refused update restores the saved nodes
        // and keeps the plan open.
        click(R.id.plan_edit);
        click(R.id.plan_revoke);
        click(R.id.plan_save);
        clickIn(ShadowDialog.getLatestDialog(), R.id.modification_ok);
        awaitToast("修改计划航线失败！");
        assertEquals(saved, map.planNodes);
        assertTrue(AppFlows.shown(map.plan_edit_place));
    }

    @Test
    public void newPlanIsSavedAsGpsUnderTheDefaultNameAndComesBackWhereDrawn() {
        openPlans("pilot", "123456");
        click(R.id.plan_new);
        assertTrue(AppFlows.shown(map.map_plan_place));
        tapMap(39.90, 116.40);
        tapMap(40.00, 116.40);
        tapMap(40.00, 116.50);
        click(R.id.plan_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("计划航线21", ((EditText) dialog.findViewById(R.id.plan_inset_name)).getText().toString());
        clickIn(dialog, R.id.plan_name_ok);
        awaitToast("保存成功");

        // After saving, the map leaves plan mode: the plan tools hide, the route button and base
        // board return, and map taps draw no markers.
        assertFalse(AppFlows.shown(map.map_plan_place));
        assertTrue(AppFlows.shown(map.home_navigation_plan));
        assertTrue(AppFlows.shown(MainActivity.base_board));
        tapMap(40.10, 116.60);
        assertEquals("the map is out of plan mode", 0, planMarkers());

        JsonObject plan = stored("计划航线21");
        // 11.12 km north, then 8.53 km east
        assertEquals(19650, plan.get("totalDistance").getAsDouble(), 30);
        // The first track has orderBy "0" and holds the first tapped point converted to GPS.
        JsonObject first = plan.getAsJsonArray("tracks").get(0).getAsJsonObject();
        assertEquals("0", first.get("orderBy").getAsString());
        // WGS-84 lies some 140 m south and 520 m west of the map's GCJ-02 near Beijing
        assertEquals(39.90 - 0.0013, first.get("gpsLatitude").getAsDouble(), 0.0005);
        assertEquals(116.40 - 0.0061, first.get("gpsLongitude").getAsDouble(), 0.0005);

        // The new plan comes back first in the reloaded list; opening it converts the stored GPS
        // points back, and they match the tapped points to five decimals.
        AppFlows.await(() -> "计划航线21".equals(text(row(0), R.id.item_plan_name)));
        row(0).findViewById(R.id.item_plan_content).performClick();
        assertEquals(3, map.planNodes.size());
        LatLng[] drawn = {new LatLng(39.90, 116.40), new LatLng(40.00, 116.40), new LatLng(40.00, 116.50)};
        for (int i = 0; i < 3; i++) {
            assertEquals(drawn[i].latitude, map.planNodes.get(i).latitude, 0.00001);
            assertEquals(drawn[i].longitude, map.planNodes.get(i).longitude, 0.00001);
        }
    }

    @Test
    public void newPlanNameMustBeGivenAndUnique() {
        openPlans("pilot", "123456");
        click(R.id.plan_new);
        tapMap(39.90, 116.40);
        click(R.id.plan_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.plan_inset_name);

        // A blank name is refused on the device. A name already in the loaded list is refused too,
        // the field is reset to the suggested name, and the dialog stays open.
        name.setText("  ");
        clickIn(dialog, R.id.plan_name_ok);
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        name.setText("八达岭-首都 06");
        clickIn(dialog, R.id.plan_name_ok);
        assertEquals("此航线已存在！！", ShadowToast.getTextOfLatestToast());
        assertEquals("计划航线21", name.getText().toString());
        assertTrue(dialog.isShowing());

        // not among the loaded plans, but the stand-in has it
        name.setText("八达岭-首都 01");
        clickIn(dialog, R.id.plan_name_ok);
        awaitToast("保存失败");
        // The server's refusal closes the dialog and leaves plan mode without saving, so the pilot
        // still has 21 plans and no nodes are drawn.
        assertFalse(dialog.isShowing());
        assertFalse(AppFlows.shown(map.map_plan_place));
        assertEquals(21, stored().size());
        assertTrue(map.planNodes.isEmpty());
    }

    @Test
    public void swipedRowIsDeletedAfterConfirming() {
        openPlans("pilot", "123456");
        // getChildAt(0) is the first row's on-screen view, which lies under the swipe dispatched
        // to the list; a view built by row(0) would receive no touches.
        View first = list.getChildAt(0);
        swipeLeft(first);
        View delete = first.findViewById(R.id.item_plan_del);
        // Once the row is swiped open, the delete button's left edge meets the content's right
        // edge.
        assertEquals("the delete button is uncovered", delete.getLeft(), first.findViewById(R.id.item_plan_content).getRight());
        delete.performClick();
        clickIn(ShadowDialog.getLatestDialog(), R.id.del_plan_ok);
        awaitToast("计划航线删除成功！");

        // The server no longer has plan 14 and the pilot has 20 left; the reloaded list starts at
        // 06 and reaches 01 as row 19.
        assertEquals(null, stored("密云-八达岭 14"));
        assertEquals(20, stored().size());
        AppFlows.await(() -> "八达岭-首都 06".equals(text(row(0), R.id.item_plan_name)));
        assertEquals("八达岭-首都 01", text(row(19), R.id.item_plan_name));
    }

    /** Drags the row leftwards with a finger, as the user does. */
    private void swipeLeft(View row) {
        // Starts 20 px in from the row's right edge at its vertical middle, then makes ten moves
        // of 30 px each, 20 ms apart, and lifts 300 px left of the start at 220 ms.
        float x = row.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Drawing frames lets the row settle in its open position before its buttons are measured.
        AppFlows.frames(main.getWindow().getDecorView());
    }

    @Test
    public void manageModeDeletesTheCheckedPlans() {
        openPlans("pilot", "123456");
        // Manage mode shows the selection bar and per-row check boxes and hides the new-plan
        // button; deleting with nothing checked only shows a toast.
        click(R.id.plan_view_manager);
        assertTrue(AppFlows.shown(main.findViewById(R.id.plan_select_bord)));
        assertFalse(AppFlows.shown(main.findViewById(R.id.plan_new)));
        click(R.id.plan_del_all);
        assertEquals("没有选择要删除的航线！", ShadowToast.getTextOfLatestToast());

        assertTrue(AppFlows.shown(row(0).findViewById(R.id.plan_choose)));
        // The select-all button checks every row down to row 19, and a second tap unchecks them
        // all.
        click(R.id.plan_all);
        assertTrue(((CompoundButton) row(19).findViewById(R.id.plan_choose)).isChecked());
        click(R.id.plan_all);
        assertFalse(((CompoundButton) row(0).findViewById(R.id.plan_choose)).isChecked());
        // Rows 0 and 2 are plans 14 and 19, the two removed below, which leaves the pilot with 19.
        row(0).findViewById(R.id.plan_choose).performClick();
        row(2).findViewById(R.id.plan_choose).performClick();
        assertTrue(((CompoundButton) row(2).findViewById(R.id.plan_choose)).isChecked());
        click(R.id.plan_del_all);
        clickIn(ShadowDialog.getLatestDialog(), R.id.del_all_plan_ok);
        awaitToast("计划航线删除成功！");

        assertEquals(19, stored().size());
        assertEquals(null, stored("密云-八达岭 14"));
        assertEquals(null, stored("密云-八达岭 19"));
        AppFlows.await(() -> list.getAdapter().getCount() == 19);
    }

    @Test
    public void oneRouteIsInUseAndClosingThePanelDrawsIt() {
        openPlans("pilot", "123456");
        // The in-use toggles act as a single choice: checking row 0 after row 1 leaves row 1
        // unchecked.
        row(1).findViewById(R.id.item_plan_use).performClick();
        row(0).findViewById(R.id.item_plan_use).performClick();
        assertTrue(((CompoundButton) row(0).findViewById(R.id.item_plan_use)).isChecked());
        assertFalse(((CompoundButton) row(1).findViewById(R.id.item_plan_use)).isChecked());

        // the opened plan's own toggle shows it is not the one in use, and takes it over
        row(1).findViewById(R.id.item_plan_content).performClick();
        assertFalse(map.plan_edit_use.isChecked());
        // Turning on the opened plan's toggle makes it the route in use; closing the editor
        // returns to the open drawer with no nodes drawn.
        map.plan_edit_use.performClick();
        click(R.id.plan_edit_close);
        AppFlows.frames(main.getWindow().getDecorView());
        assertTrue(MainActivity.drawer.isDrawerOpen(Gravity.START));
        assertFalse(AppFlows.shown(map.plan_edit_place));
        assertTrue(map.planNodes.isEmpty());
        assertTrue(((CompoundButton) row(1).findViewById(R.id.item_plan_use)).isChecked());
        assertFalse(((CompoundButton) row(0).findViewById(R.id.item_plan_use)).isChecked());

        // opening another plan keeps the route in use; the in-use plan's own toggle turned off clears it
        row(0).findViewById(R.id.item_plan_content).performClick();
        assertFalse(map.plan_edit_use.isChecked());
        click(R.id.plan_edit_close);
        assertTrue(((CompoundButton) row(1).findViewById(R.id.item_plan_use)).isChecked());
        row(1).findViewById(R.id.item_plan_content).performClick();
        map.plan_edit_use.performClick();
        assertFalse(((CompoundButton) row(1).findViewById(R.id.item_plan_use)).isChecked());
        // The toggle is turned back on, so plan 06 is still the route in use when the panel
        // closes.
        map.plan_edit_use.performClick();
        click(R.id.plan_edit_close);
        AppFlows.frames(main.getWindow().getDecorView());

        // Closing the panel draws the route in use on the map with three markers, starting near
        // latitude 40.36, and map taps add no nodes.
        click(R.id.plan_view_close);
        AppFlows.frames(main.getWindow().getDecorView());
        assertFalse(MainActivity.drawer.isDrawerVisible(Gravity.START));
        assertTrue(AppFlows.shown(MainActivity.base_board));
        assertTrue(AppFlows.shown(map.home_navigation_plan));
        // 八达岭-首都 06 starts at 八达岭
        assertEquals(3, planMarkers());
        assertEquals(40.36, map.planNodes.getFirst().latitude, 0.01);
        tapMap(40.10, 116.60);
        assertEquals(3, map.planNodes.size());
    }

    @Test
    public void aFailedReloadSaysSoAndLeavesTheListEmpty() throws Exception {
        openPlans("pilot", "123456");
        // With the server stopped, reaching the end starts a reload that fails; the failure toast
        // appears and the adapter ends up empty.
        server.stop();
        list.setSelection(19);
        AppFlows.await(() -> list.getLastVisiblePosition() == 19);
        flingEnds();

        awaitToast("列表获取失败");
        assertEquals(0, list.getAdapter().getCount());
        // A new server is assigned to the field so that tearDown has one to stop.
        server = StubServer.start();
    }
}
