/*
 * End-to-end Robolectric test of other aircraft on the map. Each test starts a stub server, logs
 * in, gives the map a GPS fix and camera position, and then advances the main looper by one
 * refresh interval to make the tracker start ShowPlaneService. It then checks
 * ShowPlaneService.markers, which is keyed by registration, the label views, and the track point
 * markers that AirportMapController keeps. Between cycles it edits the stub server's live JSON to
 * make one aircraft land and another descend, and it finally flips the settings toggles.
 */
package com.pelnolio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelnolio.AppFlows;
import com.pelnolio.HomeMapFragment;
import com.pelnolio.MainActivity;
import com.pelnolio.MapHost;
import com.pelnolio.R;
import com.pelnolio.beans.MarkerSet;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppState;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Other aircraft in view: a turned marker and a label each, their track points, gone when gone (job 81). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapHost.class, MapHost.Scale.class, MapHost.Views.class}, instrumentedPackages = "com.amap.api.maps")
public class ShowPlaneServiceTest {
    // A fresh server per test, started before any app flow runs and stopped in tearDown.
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        main = AppFlows.loginToMain("pilot", "123456");
        HomeMapFragment map = (HomeMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // The own-aircraft fix at 1000 m is the reference for the relative height shown on labels.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(40.0);
        fix.setLongitude(116.4);
        fix.setAltitude(1000);
        map.onLocationChanged(fix);
        MapHost.moveCamera(new LatLng(40.0, 116.4), 9);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One refresh period passes: the tracker starts the service, which asks for the aircraft in view. */
    private void refreshCycle(java.util.function.BooleanSupplier until) throws Exception {
        // idleFor moves the paused main looper's clock forward by one refresh interval and runs
        // the callbacks due in that window; runStartedServices then runs the services those
        // callbacks started.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppState.refreshInterval));
        AppFlows.runStartedServices();
        AppFlows.await(until);
    }

    private static String label(MarkerSet plane, int id) {
        // Labels are views drawn into the label marker, and MapHost.viewOf gives back the view
        // behind the marker.
        return ((TextView) MapHost.viewOf(plane.labelMarker).findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> trackPoints() {
        // Reads a private field by reflection, so the string must match the field name in
        // AirportMapController.
        return (List<Marker>) AppFlows.field(AirportMapController.getInstance(), "planeMarkers");
    }

    @Test
    public void aircraftInViewShowWithLabelsAndTracksUntilGone() throws Exception {
        refreshCycle(() -> ShowPlaneService.markers.size() == 2);
        MarkerSet plane = ShowPlaneService.markers.get("B-7801");
        assertEquals(new LatLng(40.01, 116.5), plane.iconMarker.getPosition());
        assertEquals(-45f, plane.iconMarker.getRotateAngle(), 0.01);
        assertEquals("B-7801", label(plane, R.id.label_num));
        assertEquals("H:1200", label(plane, R.id.label_h));
        // The relative height is the aircraft's 1200 minus the own fix's 1000, which gives +200.
        assertEquals("+200", label(plane, R.id.label_g));
        assertTrue(ShowPlaneService.markers.containsKey("B-7302"));
        // Removed markers can remain in the list, so only the live ones are counted: four points
        // for one aircraft and two for the other.
        assertEquals(4 + 2, trackPoints().stream().filter(m -> !m.isRemoved()).count());

        // B-7302 has landed and B-7801 descends: one marker left, its label's arrow pointing down
        JsonArray flights = server.data.getAsJsonArray("flights");
        JsonElement landed = null;
        for (JsonElement flight : flights) {
            String number = flight.getAsJsonObject().getAsJsonObject("taskTrackLast").get("aircraftNumber").getAsString();
            if (number.equals("B-7302")) {
                landed = flight;
            } else if (number.equals("B-7801")) {
                flight.getAsJsonObject().getAsJsonObject("taskTrackLast").addProperty("altitude", 1100);
            }
        }
        // Removed after the loop rather than inside it, because changing the array while iterating
        // over it would break the iteration.
        flights.remove(landed);
        refreshCycle(() -> ShowPlaneService.markers.size() == 1);
        // plane is still the MarkerSet taken before this refresh, so these checks show the service
        // updating the existing markers in place.
        View label = MapHost.viewOf(plane.labelMarker);
        assertEquals("H:1100", label(plane, R.id.label_h));
        assertEquals(R.mipmap.marker_bp_down, Shadows.shadowOf(((ImageView) label.findViewById(R.id.label_icon)).getDrawable()).getCreatedFromResId());

        // the track points toggle clears the dots; the aircraft toggle clears the aircraft on the next refresh
        main.findViewById(R.id.setting_points).performClick();
        // The points go away on the click itself, with no refresh, whereas the aircraft need the
        // refreshCycle that follows.
        assertTrue(trackPoints().stream().allMatch(Marker::isRemoved));
        main.findViewById(R.id.setting_plane).performClick();
        refreshCycle(() -> ShowPlaneService.markers.isEmpty());
        assertTrue(plane.iconMarker.isRemoved() && plane.labelMarker.isRemoved());
    }
}
