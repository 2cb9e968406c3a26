package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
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
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AirportMapController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The map screen: own position, camera controls, taps on what the map shows, the cached base layer (jobs 8, 9, 11, 12, 85). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapHost.class, MapHost.Scale.class}, instrumentedPackages = "com.amap.api.maps")
public class HomeMapFragmentTest {
    private StubServer server;
    private MainActivity main;
    private HomeMapFragment map;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        main = AppFlows.loginToMain("pilot", "123456");
        map = (HomeMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static AMapLocation fix(double lat, double lng, float accuracy, int status) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setGpsAccuracyStatus(status);
        return location;
    }

    private int signal() {
        return Shadows.shadowOf(main.findViewById(R.id.gps_sign).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static AbstractCameraUpdateMessage lastCameraMove() {
        return MapHost.cameraUpdates.get(MapHost.cameraUpdates.size() - 1);
    }

    @Test
    public void fixMovesOwnMarkerShowsAccuracyAndCameraFollowsButtons() {
        map.onLocationChanged(fix(40.0, 116.4, 12.34f, 1));
        AppFlows.await(() -> true);
        assertEquals("误差：12.34m", text(R.id.main_sign));
        assertEquals(R.mipmap.new_sign_1, signal());
        assertEquals(new LatLng(40.0, 116.4), AirportMapController.localMarker.getPosition());
        assertEquals(15f, lastCameraMove().zoom, 0);
        assertEquals(new LatLng(40.0, 116.4), lastCameraMove().cameraPosition.target);

        map.onLocationChanged(fix(40.001, 116.4, 30f, -1));
        AppFlows.await(() -> true);
        assertEquals(R.mipmap.new_sign_3, signal());
        assertEquals(new LatLng(40.001, 116.4), AirportMapController.localMarker.getPosition());
        map.onLocationChanged(fix(0, 0, 0f, 1));
        AppFlows.await(() -> true);
        assertEquals("0.0m", text(R.id.main_sign));
        assertEquals(R.mipmap.new_sign_0, signal());

        MapHost.moveCamera(new LatLng(40.0, 116.4), 10);
        assertEquals("20KM", text(R.id.scaleRuleText));
        main.findViewById(R.id.main_plus).performClick();
        assertEquals(11f, lastCameraMove().zoom, 0);
        main.findViewById(R.id.main_minus).performClick();
        assertEquals(9f, lastCameraMove().zoom, 0);
        int moves = MapHost.cameraUpdates.size();
        main.findViewById(R.id.main_dw).performClick();
        assertEquals(moves + 1, MapHost.cameraUpdates.size());
        assertEquals(CameraUpdateFactory.changeLatLng(new LatLng(40.001, 116.4)).getCameraUpdateFactoryDelegate().geoPoint,
                lastCameraMove().geoPoint);
    }

    @Test
    public void tapsOpenHospitalCardAndListClusteredAirports() throws Exception {
        AppFlows.runStartedServices();
        AppFlows.await(() -> AirportMapController.ports.size() == 5 && AirportMapController.hospitals.size() == 2);
        AMap.OnMarkerClickListener taps = AppFlows.registered(AirportMapController.aMap, AMap.OnMarkerClickListener.class);

        main.findViewById(R.id.setting_hospital).performClick();
        MapHost.moveCamera(new LatLng(39.9125, 116.4166), 13);
        Marker hospital = hospitalMarker();
        taps.onMarkerClick(hospital);
        AppFlows.awaitStarted(HospitalActivity.class);
        assertEquals("北京协和医院", HospitalActivity.hospital.name);

        MapHost.moveCamera(new LatLng(40.1, 116.5), 7);
        Marker cluster = AirportMapController.airportMarkerList.stream()
                .filter(m -> !m.isRemoved() && m.getSnippet() == null).findFirst().get();
        taps.onMarkerClick(cluster);
        MapHost.finishCameraMove();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView ports = list.findViewById(R.id.layout_port_list_phone);
        assertTrue(ports.getAdapter().getCount() > 1);
    }

    @Test
    public void baseLayerServesCachedTilesAndNothingOffline() {
        TileProvider tiles = AppFlows.registered(map.baseOverlay, CachedTileProvider.class);
        CacheManager.getInstance().getDaoSession().getTileBeanDao().insertOrReplace(new TileBean("3a5a7", 1, new byte[]{1, 2}));
        // the SDK's Tile.obtain hands back a pooled tile, so only that one is served from the cache is seen here
        assertNotNull(tiles.getTile(3, 5, 7));
        AppConfig.networkAvailable = false;
        assertNull(tiles.getTile(4, 5, 7));
    }

    @SuppressWarnings("unchecked")
    private static Marker hospitalMarker() {
        return ((java.util.List<Marker>) AppFlows.field(AirportMapController.getInstance(), "hospitalMarkers")).stream()
                .filter(m -> "北京协和医院".equals(m.getTitle())).findFirst().get();
    }
}
