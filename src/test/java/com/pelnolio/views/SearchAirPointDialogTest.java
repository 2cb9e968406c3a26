/*
 * Tests the airport picker opened from an aircraft's row in the fleet dialog: searching by name,
 * picking an airport, and the list of recent picks. A pick sends controlAircraft with the new
 * airportId to the StubServer, closes the picker and updates the row's airport name. Recent picks
 * are kept by SearchHistoryDao in the app's database, which outlives a single test, so every test
 * first clears them through openFleetWithoutPicks. The StubServer is started before each test and
 * stopped after it, and the view helpers come from CompanyAricraftDialogTest and
 * ShowDetailPanelTest.
 */
package com.pelnolio.views;

import static com.pelnolio.views.CompanyAricraftDialogTest.openFleet;
import static com.pelnolio.views.CompanyAricraftDialogTest.row;
import static com.pelnolio.views.ShowDetailPanelTest.awaitDialog;
import static com.pelnolio.views.ShowDetailPanelTest.record;
import static com.pelnolio.views.ShowDetailPanelTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolio.AppFlows;
import com.pelnolio.R;
import com.pelnolio.beans.DataSearchHistory;
import com.pelnolio.data.SearchHistoryDao;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAirPointDialogTest {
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
    public void workAirportIsSearchedByNameAndPickedAndThePickIsRecent() {
        Dialog fleet = openFleetWithoutPicks();
        Dialog search = openSearch(fleet, "B-7101");
        withText(search.getWindow().getDecorView(), "当前工作机场：八达岭通用机场");
        withText(search.getWindow().getDecorView(), "最近查询记录");

        // A query that all four names contain lists every airport, in the order shown.
        assertEquals(Arrays.asList("八达岭通用机场", "首都国际机场", "朝阳直升机场", "密云水上机场"), type(search, "机场", 4));
        withText(search.getWindow().getDecorView(), "匹配结果");
        // A narrower query leaves one match, which is the row tapped next.
        assertEquals(Arrays.asList("朝阳直升机场"), type(search, "直升", 1));
        ((View) withText(search.findViewById(R.id.airport_listview), "朝阳直升机场").getParent()).performClick();
        AppFlows.await(() -> !search.isShowing());
        // The server's controlAircraft record for aircraft 3001 must now carry airportId 1003, the
        // id that airport also has in the server's airports list.
        assertEquals(1003, record(server, "controlAircraft", "aircraftId", "3001").get("airportId").getAsInt());
        AppFlows.await(() -> "朝阳直升机场".equals(((TextView) row(fleet, "B-7101").findViewById(R.id.airportName)).getText().toString()));

        // On reopening, the pick is both the current work airport and the only recent entry,
        // because the history was emptied at the start.
        Dialog again = openSearch(fleet, "B-7101");
        withText(again.getWindow().getDecorView(), "当前工作机场：朝阳直升机场");
        assertEquals(Arrays.asList("朝阳直升机场"), texts(again.findViewById(R.id.airport_history_listview), again));
    }

    @Test
    public void recentPicksAreTheTenNewestNewestFirstAndAPickAgainMovesUp() throws InterruptedException {
        Dialog fleet = openFleetWithoutPicks();
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        // Saves eleven picks with ids 901 to 9011, each a few milliseconds after the one before.
        for (int i = 1; i <= 11; i++) {
            pick(dao, "90" + i, "记录" + i);
        }
        // Saving id 902 again moves it to the top. Trace: newest first is 11 down to 1; 902 jumps
        // ahead, giving 2, 11, 10 … 3; pick 1 falls off the ten. The expected list shows the name
        // from the earlier save.
        pick(dao, "902", "改名");

        Dialog search = openSearch(fleet, "B-7101");
        assertEquals(Arrays.asList("记录2", "记录11", "记录10", "记录9", "记录8", "记录7", "记录6", "记录5", "记录4", "记录3"),
                texts(search.findViewById(R.id.airport_history_listview), search));
    }

    @Test
    public void anotherUserOnTheSameDeviceKeepsPicksOfTheirOwn() throws InterruptedException {
        openFleetWithoutPicks();
        AppFlows.loginToMain("viewer", "654321");
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        // The viewer's own pick must come first in loadRecent after the viewer logs in on the same
        // device.
        pick(dao, "1001", "八达岭通用机场");
        assertEquals("八达岭通用机场", dao.loadRecent().get(0).getAirportName());
    }

    @Test
    public void pickTheServerRefusesShowsTheReasonAndKeepsTheDialog() {
        Dialog fleet = openFleetWithoutPicks();
        Dialog search = openSearch(fleet, "京A-E1204");
        type(search, "首都", 1);
        // Removing controlAircraft record 3004 after the list is shown makes the server refuse the
        // pick that follows.
        server.data.getAsJsonArray("controlAircraft").remove(record(server, "controlAircraft", "aircraftId", "3004"));

        ((View) withText(search.findViewById(R.id.airport_listview), "首都国际机场").getParent()).performClick();
        AppFlows.await(() -> "飞机不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(search.isShowing());
    }

    /** Opens the pilot's first fleet; the tests of this class share the app's one database, so earlier picks are removed. */
    private static Dialog openFleetWithoutPicks() {
        Dialog fleet = openFleet("北方通用航空有限公司", 4);
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        // The loop ends only when loadRecent returns null. Each pass deletes every loaded pick by
        // its airport id, so picks beyond what one load returns are cleared on later passes.
        for (List<DataSearchHistory> old; (old = dao.loadRecent()) != null; ) {
            old.forEach(history -> dao.delete(history.getAirportId()));
        }
        return fleet;
    }

    /** Expands the aircraft's row and taps its work airport; the picker once shown. */
    private static Dialog openSearch(Dialog fleet, String registration) {
        View row = row(fleet, registration);
        // The row is expanded first so that its current_airport_name can be tapped.
        row.findViewById(R.id.aircraft_layout).performClick();
        row.findViewById(R.id.current_airport_name).performClick();
        // The fleet dialog is passed so that it is not taken for the new picker while that one is
        // still opening.
        return awaitDialog(fleet);
    }

    /** Types the query and returns the names listed once count matches have come. */
    private static List<String> type(Dialog search, String query, int count) {
        ListView list = search.findViewById(R.id.airport_listview);
        ((EditText) search.findViewById(R.id.search_edit)).setText(query);
        AppFlows.await(() -> list.getCount() == count);
        return texts(list, search);
    }

    /** The names a list shows, scrolled through from the top as the user does. */
    private static List<String> texts(ListView list, Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getCount(); position++) {
            // A ListView only holds views for its visible rows, so each position is scrolled into
            // view and laid out before its child is read.
            list.setSelection(position);
            AppFlows.frames(dialog.getWindow().getDecorView());
            // Child indexes count from the first visible row, so the position is shifted by
            // getFirstVisiblePosition.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            texts.add(((TextView) row.findViewById(R.id.acraft_text)).getText().toString());
        }
        return texts;
    }

    /** One saved pick, a second after the one before. */
    private static void pick(SearchHistoryDao dao, String airportId, String name) throws InterruptedException {
        // picks are ordered by System.currentTimeMillis() at saving, so each is saved a little later
        Thread.sleep(5);
        DataSearchHistory history = new DataSearchHistory();
        history.setAirportId(airportId);
        history.setAirportName(name);
        // save must report success, or the ordering that the tests check is not set up.
        assertTrue(dao.save(history));
    }
}
