/*
 * Robolectric tests of the recorded-track screen, each run against a StubServer that setUp starts
 * and tearDown stops. setUp logs in through the history list, opens the first record, builds
 * RecordShowActivity from the intent that list started, fires the map-loaded callback the activity
 * registered and waits for the length text, so every test begins with the track already loaded.
 * Tests read the activity's views and, through AppFlows.field, its private marker, polyline and
 * thread fields by name. The replay tests depend on real time passing and idle the main looper so
 * that posted view updates run.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A recorded track: loading once the map is loaded, its length and texts, and the replay. */
@RunWith(RobolectricTestRunner.class)
public class RecordShowActivityTest {
    private StubServer server;
    private ActivityController<RecordShowActivity> controller;
    private RecordShowActivity record;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Logs in with the same account the history tests use, so the server's history for it is
        // what the list shows.
        HistoryListActivity history = HistoryListActivityTest.openHistory("pilot", "123456");
        ListView list = history.findViewById(R.id.list_history);
        // The list fills asynchronously from the server; clicking row 0 before it has rows would
        // open nothing.
        AppFlows.await(() -> list.getAdapter().getCount() > 0);
        history.findViewById(R.id.recent_record).performClick();
        HistoryListActivityTest.row(list, 0);
        Shadows.shadowOf(list).performItemClick(0);
        // awaitStarted hands back the intent the list fired, so the activity built here gets the
        // same extras as the real launch.
        controller = Robolectric.buildActivity(RecordShowActivity.class, AppFlows.awaitStarted(RecordShowActivity.class)).setup();
        record = controller.get();
        // The map-loaded callback the activity registered on its AMap, as the map gives it.
        AMap map = ((MapView) record.findViewById(R.id.map)).getMap();
        AppFlows.registered(map, AMap.OnMapLoadedListener.class).onMapLoaded();
        // The length text stays empty until the track has been loaded and measured, so it serves
        // as the sign that setup is complete.
        AppFlows.await(() -> !text(R.id.move_length).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) record.findViewById(id)).getText().toString();
    }

    /** What the activity drew on its map (AMap draws nothing here). */
    private Marker marker(String field) {
        // The field is read by name from the activity, so renaming the field in RecordShowActivity
        // breaks these tests.
        return (Marker) AppFlows.field(record, field);
    }

    private Polyline line() {
        return (Polyline) AppFlows.field(record, "mGraspPolyline");
    }

    /** Notes the position type and source shown now; always true. */
    private boolean saw(Set<String> seen) {
        // Type and source are joined into one string, and the set keeps each combination once
        // however many polls see it; returning true lets this run first in an await condition on
        // every poll.
        seen.add(text(R.id.location_type) + " " + text(R.id.source_view));
        return true;
    }

    private boolean replayOver() {
        // The end of a replay is taken to be the moment the latitude text turns back to the white
        // colour resource.
        return ((TextView) record.findViewById(R.id.lat_view)).getCurrentTextColor() == record.getResources().getColor(R.color.white);
    }

    @Test
    public void loadedTrackShowsLengthAndTimes() {
        assertEquals("B-7185", text(R.id.aircraft_type));
        assertEquals(AppConfig.getDateDaysAgo(3), text(R.id.move_data));
        assertEquals("09:30:00", text(R.id.start_time));
        assertEquals("09:32:00", text(R.id.end_time));
        // 09:30:00 to 09:32:00 gives the 00:02:00 duration.
        assertEquals("00:02:00", text(R.id.all_time));
        // Five legs of 0.01° northwards.
        assertTrue(text(R.id.move_length), text(R.id.move_length).matches("5\\.5[4-7]\\d*千米"));
        assertEquals("纬度:40.3601", text(R.id.lat_view));
        assertEquals("经度:115.9802", text(R.id.leng_view));
        // The line and markers use the points converted for the map; the texts show them as sent.
        List<LatLng> track = AirportMapController.pathPoints;
        assertEquals(6, track.size());
        // A converted first longitude more than 0.001 away from the sent 115.9802 shows the
        // conversion really happened.
        assertTrue(Math.abs(track.get(0).longitude - 115.9802) > 0.001);
        assertEquals(6, line().getPoints().size());
        assertEquals(track.get(0), marker("mGraspStartMarker").getPosition());
        assertEquals(track.get(5), marker("mGraspEndMarker").getPosition());
        assertEquals(track.get(0), marker("mGraspRoleMarker").getPosition());
        assertEquals(10, ((SeekBar) record.findViewById(R.id.seekBar)).getProgress());

        // Both back controls are clicked, so the assertion only shows that the screen finishes
        // once either has been used.
        record.findViewById(R.id.back).performClick();
        record.findViewById(R.id.move_back).performClick();
        assertTrue(record.isFinishing());
    }

    @Test
    public void replayShowsEveryPointWithItsPositionTypeAndPauses() throws Exception {
        // The interval is the duration spread over the points, divided by the slider (0 counts as 1).
        assertEquals("20000", record.division(120000, 6));
        assertEquals("200", record.division(20000, 100));
        assertEquals("20000", record.division(20000, 0));
        // 120 s over 6 points at slider 100: 200 ms a point.
        ((SeekBar) record.findViewById(R.id.seekBar)).setProgress(100);
        Set<String> seen = new HashSet<>();
        long began = System.currentTimeMillis();
        record.findViewById(R.id.start).performClick();
        // The second point, 40.3601 + 0.01, is waited for while the shown type and source are
        // collected; the next click then pauses.
        AppFlows.await(() -> saw(seen) && text(R.id.lat_view).equals("纬度:40.3701"));
        record.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper();
        String paused = text(R.id.lat_view);
        // 700 ms is more than three 200 ms intervals, so a replay that had not paused would have
        // moved on.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals(paused, text(R.id.lat_view));

        record.findViewById(R.id.start).performClick();
        AppFlows.await(() -> saw(seen) && replayOver());
        // Six points give five 200 ms steps, so a full replay takes at least 1000 ms.
        assertTrue(System.currentTimeMillis() - began >= 5 * 200);
        // The last point is 40.3601 + 5 × 0.01.
        assertEquals("纬度:40.4101", text(R.id.lat_view));
        assertEquals(AirportMapController.pathPoints.get(5), marker("mGraspRoleMarker").getPosition());
        assertEquals(Color.RED, line().getColor());
        assertEquals(6, line().getPoints().size());
        // The first point must show the app source and each later type must have come from the
        // timer at least once during the replay.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("定位方式:app定位 来源:app",
                "定位方式:gps/北斗 来源:计时器", "定位方式:wifi定位 来源:计时器",
                "定位方式:基站定位 来源:计时器", "定位方式:wifi基站混合定位 来源:计时器")));

        // After the end the next start plays from the first point again.
        record.findViewById(R.id.start).performClick();
        AppFlows.await(() -> text(R.id.lat_view).equals("纬度:40.3601"));
    }

    @Test
    public void closingEndsAPausedReplayAndReleasesTheMap() throws Exception {
        record.findViewById(R.id.start).performClick();
        record.findViewById(R.id.start).performClick();
        // The replay thread is taken before the lifecycle ends, since it has to be checked after
        // destroy.
        Thread replay = (Thread) AppFlows.field(record, "thread");
        MapView mapView = record.findViewById(R.id.map);
        controller.pause().stop().destroy();
        // The map view's delegate lets go of its map once the view is destroyed.
        assertNull(AppFlows.field(AppFlows.field(mapView, "a"), "c"));
        // A paused replay must end by itself after destroy; the 3 s join only bounds the wait.
        replay.join(3000);
        assertFalse(replay.isAlive());
    }
}
