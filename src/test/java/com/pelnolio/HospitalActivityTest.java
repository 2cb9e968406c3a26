/*
 * Drives the hospital card from a map tap to its close button. Each test logs in to the main
 * screen and loads a fixed list of three hospitals into the map controller's shared static list.
 * It then has the map fragment handle a tap on one hospital marker and builds the HospitalActivity
 * from the intent that tap started. The card's six text fields are joined with "|", so one
 * assertion checks the title with its rank, the province, the address, the helipad note and both
 * coordinates. A StubServer runs around every test so the login has something to answer it.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelnolio.beans.Hospital;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AirportMapController;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class HospitalActivityTest {
    /**
     * Three hospitals chosen to cover the display rules: ranks 8, 3 and 0; vstate 1, 0 and 2; and
     * addresses with 市 first, with 省, and with neither.
     */
    private static final String HOSPITALS = "["
            + "{hospitalId:7,hospitalRank:8,gpsLatitude:39.913818,gpsLongitude:116.363625,cityId:1,vstate:1,"
            + "hospitalName:'北京协和医院／东院',address:'北京市东城区帅府园1号'},"
            + "{hospitalId:8,hospitalRank:3,gpsLatitude:39.5,gpsLongitude:116.7,cityId:2,vstate:0,"
            + "hospitalName:'廊坊市人民医院/新院',address:'河北省廊坊市新华路31号'},"
            + "{hospitalId:9,hospitalRank:0,gpsLatitude:40.1,gpsLongitude:116.2,cityId:3,vstate:2,"
            + "hospitalName:'昌平卫生院',address:'昌平区回龙观'}]";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the hospital marker "Y<id>" as the map's marker listener does, with the map's hospital list loaded. */
    private static HospitalActivity tapHospital(MainActivity main, int id) throws Exception {
        // The static list is replaced on every call, so each tap resolves against exactly these
        // three hospitals and not whatever the login loaded.
        AirportMapController.hospitals = new Hospital().parseList(new JSONArray(HOSPITALS));
        HomeMapFragment map = (HomeMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // handleHospitalData is private, so it is reached by reflection; the marker title it is
        // given is "Y" followed by the hospital id, for example "Y7".
        Method method = HomeMapFragment.class.getDeclaredMethod("handleHospitalData", String.class);
        method.setAccessible(true);
        method.invoke(map, "Y" + id);
        // The handler only starts an intent, so the card is built here from that intent to make
        // its views readable.
        Intent intent = AppFlows.awaitStarted(HospitalActivity.class);
        return Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
    }

    private static String shown(HospitalActivity card) {
        return String.join("|", AirportActivityTest.text(card, R.id.info_title), AirportActivityTest.text(card, R.id.info_view_city_name),
                AirportActivityTest.text(card, R.id.info_view_address), AirportActivityTest.text(card, R.id.info_view_state),
                AirportActivityTest.text(card, R.id.info_view_lat), AirportActivityTest.text(card, R.id.info_view_long));
    }

    @Test
    public void hospitalCardShowsTheTappedHospitalAndCloses() throws Exception {
        HospitalActivity card = tapHospital(AppFlows.loginToMain("pilot", "123456"), 7);
        // Hospital 7 has rank 8, an address cut at 市 giving 北京市, and vstate 1, so it is the one
        // case with the helipad note.
        assertEquals("北京协和医院(三级甲等)|北京市|北京市东城区帅府园1号|*此医院有停机坪|纬度：  N39.913818|经度：  E116.363625", shown(card));
        card.findViewById(R.id.info_view_close).performClick();
        assertTrue(card.isFinishing());
    }

    /** Rank names, the province cut at the first 省 (else 市), and the helipad note only for vstate 1. */
    @Test
    public void rankProvinceAndHelipadRules() throws Exception {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        assertEquals("廊坊市人民医院(一级丙等)|河北省|河北省廊坊市新华路31号|*此医院没有停机坪|纬度：  N39.500000|经度：  E116.700000",
                shown(tapHospital(main, 8)));
        // Hospital 9 has rank 0 and an address with neither 省 nor 市, so the title carries no rank
        // and the province field is empty.
        assertEquals("昌平卫生院||昌平区回龙观|*此医院没有停机坪|纬度：  N40.100000|经度：  E116.200000",
                shown(tapHospital(main, 9)));
    }
}
