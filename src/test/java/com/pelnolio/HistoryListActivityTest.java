/*
 * Drives the flight history screen against a stub server. A user logs in and opens history from
 * the settings panel. The tests then check the default list of finished tasks, the switch between
 * its two tabs, and the record screen that a row opens. They also check the range screen that the
 * confirm button opens and the start and end date pickers. Expected dates come from
 * AppConfig.getDateDaysAgo, so they follow the current day rather than fixed strings. openHistory,
 * row and text are static and package-visible.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Flight history: the default list, its tabs, the date pickers and a chosen range. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and opens the history from the Me tab in the settings panel. */
    static HistoryListActivity openHistory(String account, String password) {
        MainActivity main = AppFlows.loginToMain(account, password);
        main.findViewById(R.id.home_setting).performClick();
        main.findViewById(R.id.me_history).performClick();
        // Robolectric only records the start, so the history screen is built here from the intent
        // that the menu click produced.
        return Robolectric.buildActivity(HistoryListActivity.class, AppFlows.awaitStarted(HistoryListActivity.class)).setup().get();
    }

    /** The row views of a list, laid out as the list shows them. */
    static View row(ListView list, int position) {
        // populateItems lays out the adapter's rows as child views; without it getChildAt has
        // nothing to return.
        Shadows.shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultListShowsFinishedTasksAndOpensRecord() {
        HistoryListActivity history = openHistory("pilot", "123456");
        ListView list = history.findViewById(R.id.list_history);
        // The list fills only after the server answers, so the test waits for a non-zero count
        // before asserting the exact count.
        AppFlows.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        // recent_record shows lately_layout and hides history_layout; history_record further down
        // reverses this.
        history.findViewById(R.id.recent_record).performClick();
        assertTrue(AppFlows.shown(history.findViewById(R.id.lately_layout)));
        assertFalse(AppFlows.shown(history.findViewById(R.id.history_layout)));
        View row = row(list, 0);
        assertEquals(AppConfig.getDateDaysAgo(3), text(row, R.id.item_date));
        assertEquals("B-7185", text(row, R.id.item_bh));
        assertEquals("00:02:00", text(row, R.id.item_time));

        Shadows.shadowOf(list).performItemClick(0);
        Intent record = AppFlows.awaitStarted(RecordShowActivity.class);
        assertEquals(9001, record.getIntExtra("taskId", 0));
        assertEquals("B-7185", record.getStringExtra("aircraftNumber"));
        // Start and end are 120000 ms apart, which is two minutes, matching the 00:02:00 shown in
        // the row and in the alltime extra.
        assertEquals(120000, record.getLongExtra("endtime", 0) - record.getLongExtra("starttime", 0));
        assertEquals("00:02:00", record.getStringExtra("alltime"));
        assertEquals(AppConfig.getDateDaysAgo(3), record.getStringExtra("data"));

        history.findViewById(R.id.history_record).performClick();
        assertTrue(AppFlows.shown(history.findViewById(R.id.history_layout)));
        assertFalse(AppFlows.shown(history.findViewById(R.id.lately_layout)));
    }

    @Test
    public void chosenRangeListsItsTasks() {
        HistoryListActivity history = openHistory("pilot", "123456");
        // Confirming without touching the pickers sends the defaults, 60 and 30 days ago, as
        // startDate and endDate.
        history.findViewById(R.id.sure_button).performClick();
        Intent range = AppFlows.awaitStarted(LateyHistoryActivity.class);
        assertEquals(AppConfig.getDateDaysAgo(60), range.getStringExtra("startDate"));
        assertEquals(AppConfig.getDateDaysAgo(30), range.getStringExtra("endDate"));

        LateyHistoryActivity latey = Robolectric.buildActivity(LateyHistoryActivity.class, range).setup().get();
        // The range line joins start and end with " 至 " and is read through the decor view.
        assertEquals(AppConfig.getDateDaysAgo(60) + " 至 " + AppConfig.getDateDaysAgo(30),
                text(latey.getWindow().getDecorView(), R.id.search_date_textview));
        ListView list = latey.findViewById(R.id.list_latey_history);
        AppFlows.await(() -> list.getAdapter().getCount() > 0);
        assertEquals("B-10GH", text(row(list, 0), R.id.item_bh));
        assertEquals("00:10:00", text(row(list, 0), R.id.item_time));
        Shadows.shadowOf(list).performItemClick(0);
        // Rows of the range list also open the record screen, here for task 9002.
        assertEquals(9002, AppFlows.awaitStarted(RecordShowActivity.class).getIntExtra("taskId", 0));

        latey.findViewById(R.id.history_back).performClick();
        assertTrue(latey.isFinishing());
    }

    @Test
    public void userWithoutTasksIsTold() {
        // This account has no tasks; the test passes only once the empty-history toast appears, so
        // the await itself is the assertion.
        openHistory("viewer", "654321");
        AppFlows.await(() -> "没有轨迹数据!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the field's picker, turns the wheels to the date and confirms; returns the field's text. */
    private static String pick(TextView field, Calendar date) {
        field.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The picker holds three NumberPicker wheels: year, month and day. The month wheel counts
        // from one, so one is added to Calendar's zero-based month.
        android.view.ViewGroup wheels = content.findViewById(R.id.date_picker1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(date.get(Calendar.YEAR));
        ((NumberPicker) wheels.getChildAt(1)).setValue(date.get(Calendar.MONTH) + 1);
        ((NumberPicker) wheels.getChildAt(2)).setValue(date.get(Calendar.DAY_OF_MONTH));
        content.findViewById(R.id.sure_textview).performClick();
        // Confirming closes the popup, and the returned text is what the screen wrote back after
        // applying its own range rules.
        assertFalse(popup.isShowing());
        return field.getText().toString();
    }

    /** Today moved by the given days, on a day every month has. */
    private static Calendar day(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        // Clamping to 28 keeps the day valid whatever month the wheels end on; a shifted date on
        // the 31st is set to the 28th.
        date.set(Calendar.DAY_OF_MONTH, Math.min(28, date.get(Calendar.DAY_OF_MONTH)));
        return date;
    }

    private static String shown(Calendar date) {
        // Month and day have no leading zeros, so May is written 5 and not 05; the field shows
        // this form when the picked date is kept.
        return date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void datePickersKeepStartBeforeEndAndEndWithinThirtyDays() {
        HistoryListActivity history = openHistory("pilot", "123456");
        TextView start = history.findViewById(R.id.star_data);
        TextView end = history.findViewById(R.id.end_data);
        assertEquals(AppConfig.getDateDaysAgo(60), start.getText().toString());
        assertEquals(AppConfig.getDateDaysAgo(30), end.getText().toString());

        // A start 50 days back lies before the end of 30 days ago, so it is kept as picked.
        assertEquals(shown(day(-50)), pick(start, day(-50)));
        // A start after the end becomes the end; an end before the start becomes the start.
        assertEquals(AppConfig.getDateDaysAgo(30), pick(start, day(-10)));
        assertEquals(AppConfig.getDateDaysAgo(30), pick(end, day(-45)));
        // The end was just set to the start, 30 days ago. An end 5 days back is after that start
        // and not in the future, so it stays as picked.
        assertEquals(shown(day(-5)), pick(end, day(-5)));
        // An end more than 30 days ahead is capped there.
        assertEquals(AppConfig.getDateString(30), pick(end, day(45)));
    }
}
