/*
 * Robolectric tests of the airport card. After logging in, a test calls the map fragment's private
 * getPortInfoById by reflection with an airport id, then builds the card activity that the reply
 * starts. It checks the header, tabs, detail fields, frequency tables, runway rows and runway
 * panel against the server's records for ids 1001 to 1005. These cover a general and a transport
 * airport, a heliport, a water airport and a take-off point. Static helpers read texts out of
 * views by id and compare a whole group or table at once. The last test replaces airport 1002's
 * runway list in the server data before opening it, to cover code tables and coordinate
 * formatting.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AirportActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for the airport's record the way the map does and opens the card the reply starts. */
    static AirportActivity card(MainActivity main, String airportId) throws Exception {
        // showPort only sends the request. The card exists once the reply has started
        // AirportActivity; its intent is then taken through setup to a resumed, visible state.
        showPort(main, airportId);
        Intent intent = AppFlows.awaitStarted(AirportActivity.class);
        return Robolectric.buildActivity(AirportActivity.class, intent).setup().get();
    }

    static void showPort(MainActivity main, String airportId) throws Exception {
        HomeMapFragment map = (HomeMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // getPortInfoById is private, so it is looked up and opened by reflection. If it is
        // renamed or its parameter changes, this throws NoSuchMethodException.
        Method method = HomeMapFragment.class.getDeclaredMethod("getPortInfoById", String.class);
        method.setAccessible(true);
        method.invoke(map, airportId);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a group's children (their first TextView), in order, joined by "|". */
    static String texts(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child that is not a TextView is taken as a ViewGroup and searched down its first
            // children, depth first. A leaf that is neither a TextView nor a group makes the cast
            // fail.
            TextView text = child instanceof TextView ? (TextView) child : firstText((ViewGroup) child);
            // For example, two children showing 09/27 and 18L/36R give "09/27|18L/36R", and a
            // group with no children gives the empty string.
            sb.append(i == 0 ? "" : "|").append(text.getText());
        }
        return sb.toString();
    }

    private static TextView firstText(ViewGroup group) {
        View child = group.getChildAt(0);
        return child instanceof TextView ? (TextView) child : firstText((ViewGroup) child);
    }

    /** A frequency table's rows, name to value. */
    static Map<String, String> rates(Activity activity, int id) {
        // Each row of the table's content group is read through its rate_name and rate_data views.
        // If a name appears twice, only its last value is kept, and row order is not checked.
        Map<String, String> rows = new HashMap<>();
        ViewGroup content = activity.findViewById(id).findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.rate_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.rate_data)).getText().toString());
        }
        return rows;
    }

    static void assertRates(Activity activity, int id, String... namesAndValues) {
        Map<String, String> expected = new HashMap<>();
        // The arguments alternate name and value. An odd count throws
        // ArrayIndexOutOfBoundsException when the last name is read.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            expected.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Whole maps are compared, so a row shown on screen but not listed in the expected pairs
        // also fails.
        assertEquals(expected, rates(activity, id));
    }

    static void assertTexts(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // The arguments alternate a boxed view id and its expected text; the id is cast back
            // to Integer for the lookup.
            assertEquals(idsAndTexts[i + 1], text(activity, (Integer) idsAndTexts[i]));
        }
    }

    @Test
    public void headerTabsAndBackClosingTheRunwayPanelFirst() throws Exception {
        AirportActivity airport = card(AppFlows.loginToMain("pilot", "123456"), "1001");
        assertEquals("八达岭通用机场 ZBBD/BDL", text(airport, R.id.airport_new_name));
        ViewPager pager = airport.findViewById(R.id.airport_new_content);
        airport.findViewById(R.id.airport_new_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        airport.findViewById(R.id.airport_new_tab1).performClick();
        assertEquals(0, pager.getCurrentItem());

        ((ViewGroup) airport.findViewById(R.id.tyjc_content)).getChildAt(0).performClick();
        View panel = airport.findViewById(R.id.scroll_runway_info);
        assertTrue(AppFlows.shown(panel));
        // The first back press only hides the runway panel and leaves the activity open. The close
        // button then finishes the activity.
        airport.onBackPressed();
        assertFalse(AppFlows.shown(panel));
        assertFalse(airport.isFinishing());
        airport.findViewById(R.id.airport_new_close).performClick();
        assertTrue(airport.isFinishing());
    }

    @Test
    public void generalAirportDetailsComeFromItsRecord() throws Exception {
        AirportActivity airport = card(AppFlows.loginToMain("pilot", "123456"), "1001");
        // Texts are the record's fields as the card formats them: longitude and latitude in
        // degrees, minutes and seconds, and service lists joined by two spaces.
        assertTexts(airport, R.id.tyjc_pic_count, "2", R.id.tyjc_province, "北京市延庆区",
                R.id.tyjc_port_address, "北京市延庆区八达岭镇石峡村", R.id.tyjc_port_class, "跑道机场",
                R.id.tyjc_port_long, "E115°58'49\"", R.id.tyjc_port_lat, "N40°21'36\"",
                R.id.tyjc_port_state, "可起飞可降落", R.id.tyjc_open_time, "800-1800",
                R.id.tyjc_technology_types, "航油加注  气象服务", R.id.tyjc_manager_type, "A2",
                R.id.tyjc_owner, "八达岭机场投资公司", R.id.tyjc_operators, "八达岭通航运营公司",
                R.id.tyjc_message_address, "ZBBDZPZX", R.id.tyjc_tel, "010-69121234",
                R.id.tyjc_range, "半径10公里，真高600米以下", R.id.tyjc_device, "有",
                R.id.tyjc_manager_dq, "民航华北地区管理局", R.id.tyjc_manager_kj, "北部战区空军",
                R.id.tyjc_manager_mh, "北京民航监管局", R.id.tyjc_type, "跑道");
        assertRates(airport, R.id.rates, "机场频率", "122.80", "终端区频率", "125.30", "空军指挥频率", "130.50",
                "ATIS", "127.60", "应急频率", "121.50", "塔台主频", "118.10", "塔台备频", "118.30", "塔台呼号", "八达岭塔台",
                "UNICOM", "122.95", "CTAF", "123.00", "VFR咨询服务", "124.50", "飞行服务站FSS", "126.80", "飞行服务站FSS电话", "010-69125678");
        // The general block shows a single runway row, 09/27.
        assertEquals("09/27", texts(airport.findViewById(R.id.tyjc_content)));
    }

    @Test
    public void transportAirportDetailsComeFromItsRecord() throws Exception {
        AirportActivity airport = card(AppFlows.loginToMain("pilot", "123456"), "1002");
        assertTexts(airport, R.id.airport_new_name, "首都国际机场 ZBAA/PEK", R.id.ysjc_pic_count, "1",
                R.id.ysjc_province, "北京市顺义区", R.id.ysjc_port_address, "北京市顺义区首都机场路",
                R.id.ysjc_port_long, "E116°36'11\"", R.id.ysjc_port_lat, "N40°4'48\"",
                R.id.ysjc_port_state, "可降落不可起飞", R.id.ysjc_open_time, "0-2400",
                R.id.ysjc_owner, "首都机场集团", R.id.ysjc_operators, "首都机场股份公司",
                R.id.ysjc_message_address, "ZBAAYDYX", R.id.ysjc_zip_code, "100621", R.id.ysjc_permission, "公开开放",
                R.id.ysjc_start_time, "2000-01-01", R.id.ysjc_height, "35.0QNH", R.id.ysjc_variation, "6.0˚W",
                R.id.ysjc_manager_center, "华北空管局", R.id.ysjc_device, "ILS/DME", R.id.ysjc_wind, "有",
                R.id.ysjc_line, "左起航落线", R.id.ysjc_light, "II类进近灯光", R.id.ysjc_fee, "3000",
                R.id.ysjc_run, "国际机场", R.id.ysjc_nearby, "天津滨海国际机场  石家庄正定国际机场",
                R.id.ysjc_landing_count, "1600架次/日", R.id.ysjc_oil, "中国航油");
        assertRates(airport, R.id.ysjc_rates, "应急电话", "010-64560119", "UNICOM", "122", "地面管制频率", "121.70",
                "塔台频率", "118.50", "放行许可频率", "121", "预先滑行许可频率", "122", "进场跑道", "36R", "进场频率", "126",
                "离场跑道", "36L", "离场频率", "125", "五边跑道", "01", "五边频率", "124", "数据情报通波频率", "127", "应急频率", "121",
                "站屏管理频率（机位", "123");
        assertEquals("18L/36R", texts(airport.findViewById(R.id.ysjc_content)));
    }

    @Test
    public void heliportWaterAirportAndTakeoffPointShowTheirClassBlock() throws Exception {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        AirportActivity heliport = card(main, "1003");
        assertTexts(heliport, R.id.airport_new_name, "朝阳直升机场 ZBCY", R.id.tyjc_port_class, "直升机场",
                R.id.tyjc_type, "直升机场", R.id.tyjc_port_state, "可起飞不可降落", R.id.tyjc_device, "暂无");
        // For heliports, water airports and take-off points, the block's first child holds the
        // class-specific fields, read here in view order.
        assertEquals("96|96.0m|22.0m|水泥|12.0吨|F1|35.0m|35.0m|1.5˚|屋顶|045|水泥|45.0m|45.0m|草地|G1|10.0m|沥青|A1|20.0m|砾石|2|水泥|100.0m|有|支持",
                texts((ViewGroup) ((ViewGroup) heliport.findViewById(R.id.tyjc_content)).getChildAt(0)));
        // The heliport has a UNICOM value but shows 暂无 for CTAF, the same text used for its
        // missing device.
        assertEquals("123.45|暂无", rates(heliport, R.id.rates).get("UNICOM") + "|" + rates(heliport, R.id.rates).get("CTAF"));

        AirportActivity water = card(main, "1004");
        assertTexts(water, R.id.tyjc_type, "水上机场", R.id.tyjc_manager_type, "A3");
        assertEquals("153|1200.0m × 60.0m|长1500.0m × 宽300.0m × 水深4.0m|长400.0m × 宽40.0m × 水深2.5m|有|浮动码头",
                texts((ViewGroup) ((ViewGroup) water.findViewById(R.id.tyjc_content)).getChildAt(0)));

        AirportActivity point = card(main, "1005");
        assertTexts(point, R.id.tyjc_type, "起降点", R.id.tyjc_port_state, "不可降落不可起飞");
        assertEquals("32|3|草地|5.7吨|60.0m|暂无|目视飞行|08:00-17:00",
                texts((ViewGroup) ((ViewGroup) point.findViewById(R.id.tyjc_content)).getChildAt(0)));
    }

    @Test
    public void runwayPanelShortForGeneralDetailedForTransport() throws Exception {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        AirportActivity general = card(main, "1001");
        ((ViewGroup) general.findViewById(R.id.tyjc_content)).getChildAt(0).performClick();
        // Panel texts combine several fields, such as size as length, width and slope, and
        // direction as bearing plus magnetic variation.
        assertTexts(general, R.id.run_way_number, "跑道09/27", R.id.run_way_title, "八达岭通用机场  跑道09/27",
                R.id.run_way_size, "长800.0m, 宽30.0m, 坡度0.5度", R.id.run_way_material, "沥青",
                R.id.run_way_night, "不支持", R.id.run_way_direction, "磁航向92˚  磁差6˚W", R.id.run_way_method, "目视",
                R.id.run_way_offSize, "150.0m", R.id.run_way_alt, "605.0mQNH", R.id.run_way_alt2, "600.0m真高",
                R.id.temperature, "30.5℃");
        // The panel's own close button hides it, as the back press does in the first test.
        general.findViewById(R.id.run_way_info_close).performClick();
        assertFalse(AppFlows.shown(general.findViewById(R.id.scroll_runway_info)));

        AirportActivity transport = card(main, "1002");
        ((ViewGroup) transport.findViewById(R.id.ysjc_content)).getChildAt(0).performClick();
        assertTexts(transport, R.id.ysjc_way_num, "跑道18L/36R", R.id.ysjc_way_title, "首都国际机场  跑道18L/36R",
                R.id.ysjc_way_size, "长3800.0m, 宽60.0m, 坡度0.1度", R.id.ysjc_way_surface, "道面： 水泥",
                R.id.ysjc_power, "80.0/R/B/W/T", R.id.ysjc_way_light, "高强度", R.id.ysjc_location, "E116°35'14\"  N40°4'48\"",
                R.id.ysjc_way_height, "35.0mQNH", R.id.ysjc_way_line, "左起航落线", R.id.ysjc_way_direction, "磁航向358˚  磁差6˚W",
                R.id.ysjc_way_offsize, "300.0m", R.id.ysjc_way_indicator, "PAPI", R.id.ysjc_way_rvr, "中间段",
                R.id.ysjc_way_light2, "Ⅱ类进近灯光", R.id.ysjc_way_end_light, "红色", R.id.ysjc_way_center_light, "白色",
                R.id.ysjc_way_land_light, "白色", R.id.ysjc_way_enter, "仪表着陆系统ILS II类");
        transport.findViewById(R.id.ysjc_way_close).performClick();
        assertFalse(AppFlows.shown(transport.findViewById(R.id.scroll_runway_info)));
    }

    @Test
    public void servicesTabForGeneralAndTransportAirports() throws Exception {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        AirportActivity general = card(main, "1001");
        general.findViewById(R.id.airport_new_tab2).performClick();
        assertEquals("飞行培训|低空旅游|航空摄影", texts(general.findViewById(R.id.flow_service)));
        // Each of these sections has a content group whose children are compared joined by "|".
        // The lists are paired by index with the ids.
        int[] ids = {R.id.companies, R.id.max_plane_type, R.id.usual_plane, R.id.plane_lib_state, R.id.register_info,
                R.id.weather_service, R.id.fire_control, R.id.oil_service};
        String[] expected = {"京北通用航空公司|长城飞行俱乐部", "运-12", "塞斯纳172", "机库2座，可停放8架", "已备案", "延庆气象台", "3", "暂无"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], texts(general.findViewById(ids[i]).findViewById(R.id.content)));
        }
        // title_name checks the heading shown for the fire_control section.
        assertEquals("消防", ((TextView) general.findViewById(R.id.fire_control).findViewById(R.id.title_name)).getText().toString());

        AirportActivity transport = card(main, "1002");
        // The transport card shows terminal services in its own group and the FBO, ground and
        // rescue providers as single texts.
        assertEquals("贵宾室|行李寄存|餐饮", texts(transport.findViewById(R.id.terminal_services)));
        assertTexts(transport, R.id.fbo, "金鹿公务机FBO", R.id.ground_service, "首都机场地服公司",
                R.id.fire_rescue_service, "首都机场消防救援");
    }

    /** Surface, light, approach and bearing codes and the coordinate format, over runways stored in the stand-in. */
    @Test
    public void runwayCodesAndCoordinatesFollowTheirTables() throws Exception {
        // Three runways cover the ends of the code tables. A uses code 0 for surface and lights
        // and has no bearing fields, so its strength shows as 未知. B uses higher codes with all
        // bearing fields, giving 45.5/F/D/Z/U. C uses surface code 9, past the table, and
        // bearingMethod 0, which adds no letter: 30.0/R/C/X.
        JsonArray runways = JsonParser.parseString("["
                + "{runNumber:'A',runSurfaceType:0,runwayLight:1,approachLights:1,runApproach:15,runLongitude:116.99999,runLatitude:39.5},"
                + "{runNumber:'B',runSurfaceType:3,runwayLight:4,approachLights:4,runApproach:10,bearing:45.5,bearingPavementUnit:2,"
                + "bearingStrength:4,bearingPressure:4,bearingMethod:2,runLongitude:0.0125,runLatitude:-22.25},"
                + "{runNumber:'C',runSurfaceType:9,runwayLight:0,approachLights:0,runApproach:0,bearing:30,bearingPavementUnit:1,"
                + "bearingStrength:3,bearingPressure:2,bearingMethod:0,runLongitude:120.5,runLatitude:30.0001}]").getAsJsonArray();
        // The server data is edited in place before the card is opened, so airport 1002 is served
        // with these three runways instead of its own.
        for (JsonElement record : server.data.getAsJsonArray("airportInfos")) {
            if (record.getAsJsonObject().get("airportId").getAsInt() == 1002) {
                record.getAsJsonObject().add("airportRunInfos", runways);
            }
        }
        AirportActivity airport = card(AppFlows.loginToMain("pilot", "123456"), "1002");
        ViewGroup rows = airport.findViewById(R.id.ysjc_content);
        // Coordinates round to whole seconds. 116.99999 × 3600 = 421199.964, which rounds to
        // 421200 s, giving E117°0'0"; 0.0125° is 45 s. Latitude -22.25 shows as N22°15'0", without
        // its sign.
        String[] expected = {
                "道面： 未知|未知|暂无|无|区域导航RNAV|E117°0'0\"  N39°30'0\"",
                "道面： 草地|45.5/F/D/Z/U|低强度|Ⅲ类进近灯光|甚高频全向信标与测距仪 VOR/DME|E0°0'45\"  N22°15'0\"",
                "道面： 其他|30.0/R/C/X|无|未知|未知|E120°30'0\"  N30°0'0\""};
        for (int i = 0; i < expected.length; i++) {
            // Each click refills the one runway panel, so its texts are read right after each
            // click.
            rows.getChildAt(i).performClick();
            assertEquals(expected[i], String.join("|", text(airport, R.id.ysjc_way_surface), text(airport, R.id.ysjc_power),
                    text(airport, R.id.ysjc_way_light), text(airport, R.id.ysjc_way_light2), text(airport, R.id.ysjc_way_enter),
                    text(airport, R.id.ysjc_location)));
        }
        String[] surfaces = {"未知", "水泥", "沥青", "草地", "砾石", "其他"};
        for (int code = 0; code < surfaces.length; code++) {
            // getSurefaceString is checked for codes 0 to 5 directly. The panel text above shows
            // surface code 9 as 其他.
            assertEquals(surfaces[code], PortInfoFragment.getSurefaceString(code));
        }
    }
}
