/*
 * Exercises the main map fragment with the MapHost shadows in place of the map view and its scale,
 * with the map SDK package instrumented. setUp logs in through the stub server, builds
 * MainActivity through a controller kept for lifecycle calls, and finds the fragment in its
 * container. Location fixes go straight to onLocationChanged, and the main looper is idled so
 * their effects land. Camera moves are read from the list that MapHost records. Flight-task tests
 * start a run from the base board, feed fixes to grow the trail, advance the looper by the upload
 * interval and read what the stub server stored.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.TileProvider;
import com.pelnolio.beans.TileBean;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.CacheManager;
import com.pelnolio.views.CachedTileProvider;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.Mode;
import com.pelnolio.utils.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The map screen: own position, camera controls, taps on what the map shows, the cached base layer
 * (jobs 8, 9, 11, 12, 85); flight tasks: start on the board, telemetry, upload, stop and auto-cancel
 * (jobs 14-17, 79).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapHost.class, MapHost.Scale.class}, instrumentedPackages = "com.amap.api.maps")
public class HomeMapFragmentTest {
    private StubServer server;
    // Kept so the closing test can drive MainActivity through pause, stop and destroy.
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HomeMapFragment map;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Login goes through the real login screen, and MainActivity is then built from the intent
        // that login started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppFlows.typeAndLogin(login, "pilot", "123456");
        controller = Robolectric.buildActivity(MainActivity.class, AppFlows.awaitStarted(MainActivity.class)).setup();
        main = controller.get();
        // The fragment is looked up in map_container so tests can call its listener methods
        // directly.
        map = (HomeMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Sets the accuracy and the GPS accuracy status that the accuracy text and signal icon follow.
    // (12.34, 1) shows sign_1, (30, -1) shows sign_3, and (0, 1) shows sign_0.
    static AMapLocation fix(double lat, double lng, float accuracy, int status) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setGpsAccuracyStatus(status);
        return location;
    }

    private int signal() {
        // The signal is identified by the resource id that the gps_sign background was created
        // from.
        return Shadows.shadowOf(main.findViewById(R.id.gps_sign).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static AbstractCameraUpdateMessage lastCameraMove() {
        // Returns the newest camera update MapHost recorded, and throws if none has been recorded
        // yet.
        return MapHost.cameraUpdates.get(MapHost.cameraUpdates.size() - 1);
    }

    @Test
    public void fixMovesOwnMarkerShowsAccuracyAndCameraFollowsButtons() {
        map.onLocationChanged(fix(40.0, 116.4, 12.34f, 1));
        // The condition is already true, so await is used here only for its waiting step before
        // the view checks.
        AppFlows.await(() -> true);
        assertEquals("误差：12.34m", text(R.id.main_sign));
        assertEquals(R.mipmap.new_sign_1, signal());
        assertEquals(new LatLng(40.0, 116.4), AirportMapController.localMarker.getPosition());
        // The first fix centres the camera on itself at zoom 15.
        assertEquals(15f, lastCameraMove().zoom, 0);
        assertEquals(new LatLng(40.0, 116.4), lastCameraMove().cameraPosition.target);

        map.onLocationChanged(fix(40.001, 116.4, 30f, -1));
        AppFlows.await(() -> true);
        assertEquals(R.mipmap.new_sign_3, signal());
        assertEquals(new LatLng(40.001, 116.4), AirportMapController.localMarker.getPosition());
        // With accuracy 0 the text drops its prefix and reads 0.0m.
        map.onLocationChanged(fix(0, 0, 0f, 1));
        AppFlows.await(() -> true);
        assertEquals("0.0m", text(R.id.main_sign));
        assertEquals(R.mipmap.new_sign_0, signal());

        // MapHost puts the camera at zoom 10, where the scale reads 20KM. The recorded updates do
        // not move the camera, so plus asks for 11 and minus for 9, each one step from 10.
        MapHost.moveCamera(new LatLng(40.0, 116.4), 10);
        assertEquals("20KM", text(R.id.scaleRuleText));
        main.findViewById(R.id.main_plus).performClick();
        assertEquals(11f, lastCameraMove().zoom, 0);
        main.findViewById(R.id.main_minus).performClick();
        assertEquals(9f, lastCameraMove().zoom, 0);
        int moves = MapHost.cameraUpdates.size();
        main.findViewById(R.id.main_dw).performClick();
        // Locate adds exactly one camera update, aimed at 40.001 rather than at the later (0, 0)
        // fix.
        assertEquals(moves + 1, MapHost.cameraUpdates.size());
        // The expected point is built with the SDK's own factory, so both sides are in its
        // internal geo-point form.
        assertEquals(CameraUpdateFactory.changeLatLng(new LatLng(40.001, 116.4)).getCameraUpdateFactoryDelegate().geoPoint,
                lastCameraMove().geoPoint);
    }

    @Test
    public void tapsOpenHospitalCardAndListClusteredAirports() throws Exception {
        // Runs the services MainActivity started so airports and hospitals load; the test waits
        // until 5 airports and 2 hospitals are held.
        AppFlows.runStartedServices();
        AppFlows.await(() -> AirportMapController.ports.size() == 5 && AirportMapController.hospitals.size() == 2);
        AMap.OnMarkerClickListener taps = AppFlows.registered(AirportMapController.aMap, AMap.OnMarkerClickListener.class);

        // Hospitals are switched on and the camera is moved to zoom 13 near the hospital before
        // its marker is tapped.
        main.findViewById(R.id.setting_hospital).performClick();
        MapHost.moveCamera(new LatLng(39.9125, 116.4166), 13);
        Marker hospital = hospitalMarker();
        taps.onMarkerClick(hospital);
        AppFlows.awaitStarted(HospitalActivity.class);
        assertEquals("北京协和医院", HospitalActivity.hospital.name);

        // At zoom 7 the airports are drawn with clusters; the cluster is picked as a marker that
        // is not removed and has no snippet.
        MapHost.moveCamera(new LatLng(40.1, 116.5), 7);
        Marker cluster = AirportMapController.airportMarkerList.stream()
                .filter(m -> !m.isRemoved() && m.getSnippet() == null).findFirst().get();
        taps.onMarkerClick(cluster);
        // The cluster tap moves the camera, and the list dialog is only looked at after
        // finishCameraMove ends that move.
        MapHost.finishCameraMove();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView ports = list.findViewById(R.id.layout_port_list_phone);
        assertTrue(ports.getAdapter().getCount() > 1);
        View first = ports.getAdapter().getView(0, null, ports);
        String name = ((TextView) first.findViewById(R.id.item_port_name)).getText().toString().trim();
        // Clicking a row opens that airport's screen and closes the list.
        first.performClick();
        AppFlows.awaitStarted(AirportActivity.class);
        assertEquals(name, AirportActivity.airport.airportBase.airportName);
        assertFalse(list.isShowing());
    }

    @Test
    public void baseLayerServesCachedTilesAndNothingOffline() {
        // The provider registered on baseOverlay is the cached one under test.
        TileProvider tiles = AppFlows.registered(map.baseOverlay, CachedTileProvider.class);
        // One tile row is stored first, so getTile(3, 5, 7) finds a tile.
        CacheManager.getInstance().getDaoSession().getTileBeanDao().insertOrReplace(new TileBean("3a5a7", 1, new byte[]{1, 2}));
        // the SDK's Tile.obtain hands back a pooled tile, so only that one is served from the cache is seen here
        assertNotNull(tiles.getTile(3, 5, 7));
        AppConfig.networkAvailable = false;
        // With networkAvailable false, a tile not in the cache yields null.
        assertNull(tiles.getTile(4, 5, 7));
    }

    @SuppressWarnings("unchecked")
    private static Marker hospitalMarker() {
        // hospitalMarkers is read by name, and the marker titled 北京协和医院 is picked.
        return ((java.util.List<Marker>) AppFlows.field(AirportMapController.getInstance(), "hospitalMarkers")).stream()
                .filter(m -> "北京协和医院".equals(m.getTitle())).findFirst().get();
    }

    private void tapStart(String aircraftNumber) {
        ((EditText) main.findViewById(R.id.base_aircraft_number)).setText(aircraftNumber);
        main.findViewById(R.id.base_start).performClick();
    }

    private JsonObject storedTask(int taskId) {
        // Scans while holding the server object's monitor, the same lock the test takes when it
        // edits the task list. It returns a deep copy so later server writes cannot change what is
        // asserted, and null when no task has that id.
        synchronized (server) {
            for (JsonElement task : server.data.getAsJsonArray("flightTasks")) {
                if (task.getAsJsonObject().get("taskId").getAsInt() == taskId) {
                    return task.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    /** A RUN fix handed to the listener the app registered with the location client, as the host does. */
    private void runFix(double lat, double lng, double altitude, float speed) {
        AMapLocation location = fix(lat, lng, 5f, 1);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        map.onLocationChanged(location);
        // Idling the main looper runs the work posted for the fix before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private int startRun() {
        tapStart("B-7185");
        // Start is done once the mode is RUN, and the new task id is then read from AppState.
        AppFlows.await(() -> AirportMapController.mode == Mode.RUN);
        return AppState.taskId;
    }

    private void fixAndAwaitTrail(double lat, double lng, double altitude, float speed, int trailSize) {
        runFix(lat, lng, altitude, speed);
        // The trail is written asynchronously, so the helper waits for the given size instead of
        // checking it at once.
        AppFlows.await(() -> AirportMapController.getInstance().trail.size() == trailSize);
    }

    @Test
    public void startTaskShowsTelemetryAndUploadsPoints() {
        int taskId = startRun();
        assertEquals("开启飞行任务!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppFlows.shown(main.findViewById(R.id.main_place_run)));
        assertFalse(AppFlows.shown(MainActivity.base_board));
        JsonObject task = storedTask(taskId);
        assertEquals(1, task.get("state").getAsInt());
        assertEquals(101, task.get("uid").getAsInt());

        // The first fix only seeds the position, and the next two each add a trail leg, bringing
        // the trail to 1 and then 2.
        runFix(40.0, 116.0, 100, 0);
        fixAndAwaitTrail(40.0, 116.1, 300, 10, 1);
        fixAndAwaitTrail(40.1, 116.1, 1234.4, 20, 2);
        assertEquals("B-7185", text(R.id.main_top_num));
        // Altitude 1234.4 is shown without decimals, and speed 20 m/s × 3.6 gives 72 km/h.
        assertEquals("1234m", text(R.id.main_run_altitude));
        assertEquals("72km/h", text(R.id.main_run_speed));
        assertEquals("经度：116.100000", text(R.id.gps_info_long));
        assertEquals("纬度：40.100000", text(R.id.gps_info_lan));
        assertEquals("气压：--", text(R.id.gps_info_press));
        Matcher left = Pattern.compile("([\\d.]+)km\\s+(\\d+)min").matcher(text(R.id.main_run_left));
        assertTrue(text(R.id.main_run_left), left.matches());
        double km = Double.parseDouble(left.group(1));
        // 11.1 km is the length of the last leg, 0.1 degree of latitude from 40.0 to 40.1. The
        // minutes are 60 × 11.1 / 72 ≈ 9.25, which rounds to 9.
        assertEquals(11.1, km, 0.1);
        // Minutes to cover the distance at 20 m/s (72 km/h).
        assertEquals(Math.round(60 * km / 72), Long.parseLong(left.group(2)));
        // The own aircraft's marker and the camera follow the trail.
        LatLng last = new LatLng(40.1, 116.1);
        AppFlows.await(() -> {
            Marker self = (Marker) AppFlows.field(AirportMapController.getInstance(), "selfMarker");
            return self != null && self.getPosition().equals(last);
        });
        // The newest camera update is aimed at the last fix.
        assertEquals(CameraUpdateFactory.changeLatLng(last).getCameraUpdateFactoryDelegate().geoPoint, lastCameraMove().geoPoint);
        // Tapping the own aircraft shows its trail line, tapping again hides it (job 13).
        Marker self = (Marker) AppFlows.field(AirportMapController.getInstance(), "selfMarker");
        AMap.OnMarkerClickListener taps = AppFlows.registered(AirportMapController.aMap, AMap.OnMarkerClickListener.class);
        // The trail line starts hidden, and each tap on the own marker flips it.
        assertFalse(AirportMapController.getInstance().pathLine.isVisible());
        taps.onMarkerClick(self);
        assertTrue(AirportMapController.getInstance().pathLine.isVisible());
        taps.onMarkerClick(self);
        assertFalse(AirportMapController.getInstance().pathLine.isVisible());

        // The uploads of one send tick hold every fix after the first.
        ShadowLooper.idleMainLooper(AppState.uploadInterval, TimeUnit.MILLISECONDS);
        AppFlows.await(() -> storedTask(taskId).getAsJsonArray("points").size() == 2);
        // Index 1 is the 40.1 fix, sent with its altitude as the whole number 1234.
        JsonObject point = storedTask(taskId).getAsJsonArray("points").get(1).getAsJsonObject();
        assertEquals("40.1", point.get("cnLatitude").getAsString());
        assertEquals("1234", point.get("altitude").getAsString());
        assertEquals("11", point.get("aircraft_type").getAsString());
        // The run began moments earlier, so totalTime is still below 60.
        assertTrue(point.get("totalTime").getAsLong() < 60);
        // gpsLatitude is more than 0.0005 away from 40.1, so it is not a copy of cnLatitude.
        assertTrue(Math.abs(point.get("gpsLatitude").getAsDouble() - 40.1) > 0.0005);
    }

    @Test
    public void speedZeroShowsNoTimeAndPlanPanelKeepsRunBoard() {
        startRun();
        runFix(40.0, 116.0, 100, 0);
        fixAndAwaitTrail(40.0, 116.1, 300, 10, 1);
        // At zero speed no time estimate can be made, so the minutes read --, while the distance
        // is still shown.
        runFix(40.05, 116.1, 300, 0);
        assertTrue(text(R.id.main_run_left), text(R.id.main_run_left).endsWith("km --min"));
        assertEquals("0km/h", text(R.id.main_run_speed));

        // Opening and then closing the plan panel during a run keeps the run board shown and the
        // base board hidden.
        main.findViewById(R.id.home_navigation_plan).performClick();
        main.findViewById(R.id.plan_view_close).performClick();
        assertTrue(AppFlows.shown(main.findViewById(R.id.main_place_run)));
        assertFalse(AppFlows.shown(MainActivity.base_board));
    }

    @Test
    public void unknownAircraftStartsNoTask() {
        int tasks = server.data.getAsJsonArray("flightTasks").size();
        tapStart("B-0000");
        // For an unknown aircraft the stored taskId becomes 0, the mode stays START, and the
        // server gains no task.
        AppFlows.await(() -> (int) PrefUtil.get(main, "taskId", -1) == 0);
        assertEquals(Mode.START, AirportMapController.mode);
        assertTrue(AppFlows.shown(MainActivity.base_board));
        assertEquals(tasks, server.data.getAsJsonArray("flightTasks").size());
    }

    @Test
    public void pointsTheServerRefusesAreSentAgain() {
        int taskId = startRun();
        runFix(40.0, 116.0, 100, 0);
        fixAndAwaitTrail(40.0, 116.1, 300, 10, 1);
        fixAndAwaitTrail(40.1, 116.1, 300, 10, 2);
        JsonArray tasks = server.data.getAsJsonArray("flightTasks");
        JsonElement task = tasks.get(tasks.size() - 1);
        synchronized (server) {
            // Without its task the server refuses the points, so the test waits for them to sit in
            // the tracker's pendingPoints. The edit holds the server's lock.
            tasks.remove(task);
        }
        ShadowLooper.idleMainLooper(AppState.uploadInterval, TimeUnit.MILLISECONDS);
        java.util.List<?> pending = (java.util.List<?>) AppFlows.field(AppFlows.field(map, "locationTracker"), "pendingPoints");
        AppFlows.await(() -> pending.size() == 2);
        synchronized (server) {
            // Once the task is back, the next tick sends the held points, and the server ends up
            // with both.
            tasks.add(task);
        }
        ShadowLooper.idleMainLooper(AppState.uploadInterval, TimeUnit.MILLISECONDS);
        AppFlows.await(() -> storedTask(taskId).getAsJsonArray("points").size() == 2);
    }

    @Test
    public void stopEndsTaskAndOpensRecord() {
        int taskId = startRun();
        runFix(40.0, 116.0, 100, 0);
        fixAndAwaitTrail(40.0, 116.1, 300, 10, 1);
        // Stop opens the record screen, sets the server state to 2, clears the stored taskId and
        // returns the mode to START.
        main.findViewById(R.id.main_run_stop).performClick();
        Intent record = AppFlows.awaitStarted(RecordShowActivity.class);
        assertEquals(taskId, record.getIntExtra("taskId", 0));
        assertEquals("B-7185", record.getStringExtra("aircraftNumber"));
        // The run lasted under a minute, so alltime has the form 00:00:ss.
        assertTrue(record.getStringExtra("alltime").matches("00:00:\\d\\d"));
        assertEquals("飞行计划已经结束!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedTask(taskId).get("state").getAsInt());
        assertEquals(0, (int) PrefUtil.get(main, "taskId", -1));
        assertEquals(Mode.START, AirportMapController.mode);
        assertTrue(AppFlows.shown(MainActivity.base_board));
        assertFalse(AppFlows.shown(main.findViewById(R.id.main_place_run)));

        // The next run's first fix only seeds its position: no leg from where the last run ended.
        startRun();
        // The first fix of the new run only sets lastLatLng, so the trail stays empty.
        runFix(41.0, 117.0, 100, 0);
        Object tracker = AppFlows.field(map, "locationTracker");
        AppFlows.await(() -> new LatLng(41.0, 117.0).equals(AppFlows.field(tracker, "lastLatLng")));
        assertTrue(AirportMapController.getInstance().trail.isEmpty());
    }

    @Test
    public void closingTheMapCancelsLeftoverTask() {
        int taskId = startRun();
        // Destroying the activity during a run opens the record screen, sets the task state to 3
        // and clears the stored taskId.
        controller.pause().stop().destroy();
        Intent record = AppFlows.awaitStarted(RecordShowActivity.class);
        assertEquals(taskId, record.getIntExtra("taskId", 0));
        assertEquals(3, storedTask(taskId).get("state").getAsInt());
        assertEquals(0, (int) PrefUtil.get(main, "taskId", -1));
    }
}
