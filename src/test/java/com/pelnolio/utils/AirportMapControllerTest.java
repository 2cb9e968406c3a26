/*
 * Robolectric test of the map's layers against a stub server. setUp logs in, runs the services
 * that login started, and waits until 5 ports, 2 hospitals and 4 visible airspace overlays are
 * loaded. The test then flips settings switches and checks overlay visibility by index, airport
 * markers at different zoom levels, and hospital markers. It reads private state by reflection:
 * the controller's areaOverlays and hospitalMarkers, and the SDK overlay layer's list.
 */
package com.pelnolio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.pelnolio.AppFlows;
import com.pelnolio.MainActivity;
import com.pelnolio.MapHost;
import com.pelnolio.R;
import com.pelnolio.beans.Port;
import com.pelnolio.server.StubServer;
import com.pelnolio.services.ShowAreaService;

import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The map's layers as the settings toggles show and hide them (jobs 6, 10, 80, 82). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapHost.class, MapHost.Scale.class}, instrumentedPackages = "com.amap.api.maps")
public class AirportMapControllerTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        main = AppFlows.loginToMain("pilot", "123456");
        AppFlows.runStartedServices();
        // All four overlays must be visible before the test starts, so the toggles begin from a
        // known all-on state.
        AppFlows.await(() -> AirportMapController.ports.size() == 5 && AirportMapController.hospitals.size() == 2
                && overlays().size() == 4 && overlays().stream().allMatch(AirportMapControllerTest::visible));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> overlays() {
        // Overlays are in the same order as areas: index i is drawn for areas.get(i), which the
        // type and shape checks below rely on.
        return (List<Object>) AppFlows.field(AirportMapController.getInstance(), "areaOverlays");
    }

    /** What the map holds of airspaces: the SDK's overlay layer keeps them in its list "e". */
    private static int drawnOverlays() {
        // registered finds the object registered on aMap for that interface, and "e" is read by
        // reflection, so both must match the SDK's internals.
        Object layer = AppFlows.registered(AirportMapController.aMap, com.amap.api.maps.interfaces.IGlOverlayLayer.class);
        return ((List<?>) AppFlows.field(layer, "e")).size();
    }

    private static boolean visible(Object overlay) {
        // Any overlay that is not a Circle is cast to Polygon, which covers the only two shapes
        // the airspaces use.
        return overlay instanceof Circle ? ((Circle) overlay).isVisible() : ((Polygon) overlay).isVisible();
    }

    private static List<Marker> shownAirports() {
        // Removed markers stay in airportMarkerList, so only the live ones count as shown.
        return AirportMapController.airportMarkerList.stream().filter(m -> !m.isRemoved()).collect(Collectors.toList());
    }

    // toggle() flips the checked state, which fires the switch's change listener the same way a
    // tap does.
    private void toggle(int id) {
        ((CompoundButton) main.findViewById(id)).toggle();
    }

    @Test
    public void airspacesAirportsAndHospitalsFollowTheirToggles() throws Exception {
        // airspaces by type: two restricted polygons, a prohibited circle, an airport-area circle
        List<Integer> types = AirportMapController.areas.stream().map(a -> a.type).collect(Collectors.toList());
        // By index: 0 and 3 are type 1, 1 is type 2, and 2 is type 3, so each toggle below should
        // hide exactly those indices.
        assertEquals(java.util.Arrays.asList(1, 2, 3, 1), types);
        assertTrue(overlays().get(0) instanceof Polygon);
        assertEquals(8000, ((Circle) overlays().get(2)).getRadius(), 0.1);

        toggle(R.id.setting_prohibited_area);
        AppFlows.await(() -> !visible(overlays().get(1)));
        assertTrue(visible(overlays().get(0)) && visible(overlays().get(2)));
        toggle(R.id.setting_restricted_area);
        AppFlows.await(() -> !visible(overlays().get(0)) && !visible(overlays().get(3)));
        toggle(R.id.setting_airport_area);
        AppFlows.await(() -> !visible(overlays().get(2)));
        // setting_area is flipped twice, with airport-area turned back on between the two flips;
        // afterwards index 2 shows again while index 1 stays hidden, so the per-type choices
        // survive the master switch.
        toggle(R.id.setting_area);
        toggle(R.id.setting_airport_area);
        AppFlows.await(() -> true);
        toggle(R.id.setting_area);
        AppFlows.await(() -> visible(overlays().get(2)) && !visible(overlays().get(1)));

        // A second load, as a new map screen starts one, replaces the airspaces and airports.
        List<Port> firstPorts = new ArrayList<>(AirportMapController.ports);
        // Kept for the identity check below, which tells a replaced list from one that was changed
        // in place.
        List<Object> firstOverlays = overlays();
        int drawn = drawnOverlays();
        main.startService(new Intent(main, ShowAreaService.class));
        AppFlows.runStartedServices();
        List<Port> ports = AirportMapController.ports;
        AppFlows.await(() -> overlays() != firstOverlays && !firstPorts.contains(ports.get(ports.size() - 1)));
        assertEquals(5, ports.size());
        // An unchanged count shows the old overlays were taken off the map; if they had been kept,
        // the 4 would have become 8.
        assertEquals(drawn, drawnOverlays());

        // airports: the five in view around Beijing, with their names; transport ones hidden by their toggle
        MapHost.moveCamera(new LatLng(40.1, 116.5), 10);
        AppFlows.await(() -> shownAirports().size() == 5);
        toggle(R.id.setting_ys);
        AppFlows.await(() -> shownAirports().size() == 4);
        assertTrue(shownAirports().stream().noneMatch(m -> "1002".equals(m.getSnippet())));
        toggle(R.id.setting_airport);
        AppFlows.await(() -> shownAirports().isEmpty());
        // zoomed out, the airports gather into clusters of several
        toggle(R.id.setting_airport);
        // Both switches are restored before zooming out, so any drop below 5 markers comes from
        // clustering alone.
        toggle(R.id.setting_ys);
        MapHost.moveCamera(new LatLng(40.1, 116.5), 7);
        AppFlows.await(() -> shownAirports().size() > 0 && shownAirports().size() < 5);

        // hospitals: only when switched on and zoomed in to 12.5; the filter hides unverified ones
        MapHost.moveCamera(new LatLng(39.92, 116.43), 13);
        // Zoom 13 is above the threshold, but the hospital switch is still off, so no markers
        // exist.
        assertTrue(hospitals().isEmpty());
        toggle(R.id.setting_hospital);
        AppFlows.await(() -> hospitals().size() == 2);
        toggle(R.id.setting_hospital_filter);
        // The filter hides markers rather than removing them: both markers stay in the list and
        // only one is visible.
        AppFlows.await(() -> hospitals().size() == 2 && hospitals().stream().filter(Marker::isVisible).count() == 1);
        assertEquals("北京协和医院", hospitals().stream().filter(Marker::isVisible).findFirst().get().getTitle());
        // Zoom 11 is below 12.5, so the markers are removed outright and the list empties, rather
        // than merely hidden.
        MapHost.moveCamera(new LatLng(39.92, 116.43), 11);
        AppFlows.await(() -> hospitals().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> hospitals() {
        return (List<Marker>) AppFlows.field(AirportMapController.getInstance(), "hospitalMarkers");
    }
}
