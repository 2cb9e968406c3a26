/*
 * Robolectric UI tests of an enterprise's fleet dialog. openFleet logs in, opens the control panel
 * with ShowDetailPanelTest's helpers, taps the enterprise and waits for the rows. The tests check
 * that each row maps the state and type codes to display text, that tapping a row expands and
 * collapses it, and that choosing a state in the second dialog sends a controlAircraft request and
 * updates the row. openFleet and row are package-visible static so other tests can reuse them.
 */
package com.pelnolio.views;

import static com.pelnolio.views.ShowDetailPanelTest.awaitDialog;
import static com.pelnolio.views.ShowDetailPanelTest.openPanel;
import static com.pelnolio.views.ShowDetailPanelTest.record;
import static com.pelnolio.views.ShowDetailPanelTest.ticked;
import static com.pelnolio.views.ShowDetailPanelTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolio.AppFlows;
import com.pelnolio.MainActivity;
import com.pelnolio.R;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyAricraftDialogTest {
    /**
     * Each test starts its own stub server, and openFleet logs in against it.
     */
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
    public void enterpriseShowsItsFleetWithStateAndTypeTexts() {
        Dialog fleet = openFleet("北方通用航空有限公司", 4);
        withText(fleet.getWindow().getDecorView(), "北方通用航空有限公司");
        withText(fleet.getWindow().getDecorView(), "该企业在平台注册飞机共计4架，为了给您提供更好的服务，请及时更新您的飞机。");
        assertRow(row(fleet, "B-7101"), "贝尔407", "八达岭通用机场", "待命", "直升机");
        assertRow(row(fleet, "B-7102"), "彩虹-4", "朝阳直升机场", "任务中", "固定翼（无人机）");
        assertRow(row(fleet, "京A-E1203"), "依维柯救护车", "八达岭通用机场", "保养", "救护车");
        assertRow(row(fleet, "京A-E1204"), "牵引车", "平谷起降点", "维修", "救援车");

        View row = row(fleet, "B-7101");
        // Each tap on the row toggles its bottom_state section: the first tap shows it and the
        // second hides it.
        row.findViewById(R.id.aircraft_layout).performClick();
        assertTrue(AppFlows.shown(row.findViewById(R.id.bottom_state)));
        row.findViewById(R.id.aircraft_layout).performClick();
        assertFalse(AppFlows.shown(row.findViewById(R.id.bottom_state)));
    }

    @Test
    public void aircraftStateIsReadAndChanged() {
        Dialog fleet = openFleet("北方通用航空有限公司", 4);
        View row = row(fleet, "B-7102");
        row.findViewById(R.id.aircraft_layout).performClick();
        // current_state sits in the expanded section, which is why the row is tapped first.
        row.findViewById(R.id.current_state).performClick();
        Dialog states = awaitDialog(fleet);
        assertTrue(AppFlows.shown(ticked(states, "任务中")));
        assertFalse(AppFlows.shown(ticked(states, "待命")));

        ((View) withText(states.getWindow().getDecorView(), "维修").getParent()).performClick();
        AppFlows.await(() -> !states.isShowing());
        // Choosing that option sent state 4 for aircraft 3002, as recorded by the stub server.
        assertEquals(4, record(server, "controlAircraft", "aircraftId", "3002").get("state").getAsInt());
        // frames redraws on every poll, and the row is looked up again each time because the
        // ListView may have rebound or replaced the row view.
        AppFlows.await(() -> {
            AppFlows.frames(fleet.getWindow().getDecorView());
            return "维修".equals(((TextView) row(fleet, "B-7102").findViewById(R.id.state)).getText().toString());
        });
        // The count stays at 4, so the state change updated the row instead of adding one.
        assertEquals(4, ((ListView) fleet.findViewById(R.id.listview_aircraft)).getCount());
    }

    /** Opens the control panel and taps the enterprise; the fleet dialog once its rows are there. */
    static Dialog openFleet(String enterprise, int aircraft) {
        MainActivity main = openPanel(AppFlows.loginToMain("pilot", "123456"), 2, 2);
        ((View) withText(main.findViewById(R.id.aircraft_listview), enterprise).getParent()).performClick();
        Dialog fleet = awaitDialog(null);
        ListView list = fleet.findViewById(R.id.listview_aircraft);
        // The adapter count is waited for first, then frames lays out the rows so that find and
        // findViewById can reach them.
        AppFlows.await(() -> list.getCount() == aircraft);
        AppFlows.frames(fleet.getWindow().getDecorView());
        return fleet;
    }

    /** The fleet row showing this registration, scrolling the list to it as the user does. */
    static View row(Dialog fleet, String registration) {
        ListView list = fleet.findViewById(R.id.listview_aircraft);
        View view = null;
        // ListView only creates views for visible rows, so each position is scrolled into view in
        // turn until the registration's text view is found.
        for (int position = 0; view == null && position < list.getCount(); position++) {
            list.setSelection(position);
            AppFlows.frames(fleet.getWindow().getDecorView());
            view = ShowDetailPanelTest.find(list, registration);
        }
        // Climbs from the matching text view up to the list's direct child, which is the row view
        // that the row assertions read from.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void assertRow(View row, String model, String airport, String state, String type) {
        assertEquals(model, ((TextView) row.findViewById(R.id.modelName)).getText().toString());
        assertEquals(airport, ((TextView) row.findViewById(R.id.airportName)).getText().toString());
        assertEquals(state, ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals(type, ((TextView) row.findViewById(R.id.aircraftType)).getText().toString());
    }
}
