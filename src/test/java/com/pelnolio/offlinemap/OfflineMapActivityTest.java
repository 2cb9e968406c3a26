/*
 * Robolectric tests of the offline map screen. Most tests swap the AMap offline manager for
 * ShadowOfflineMapManager: setUp fills its static province list, and tests read its recorded
 * requests and call the loadedListener and downloadListener it captured, playing the map SDK's
 * side. One test runs the real SDK instead and reads the city list the SDK loads itself. Host-side
 * helpers build data, change city states, report downloads and change the network; user-side
 * helpers open the screen, search, expand and read rows. Every shadowed test must call open, which
 * checks the progress dialog and fires the verify callback, before reading a list.
 */
package com.pelnolio.offlinemap;

import static com.pelnolio.AppFlows.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.pelnolio.AppFlows;
import com.pelnolio.MainActivity;
import com.pelnolio.R;
import com.pelnolio.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amap.api.maps.offlinemap", qualifiers = "h1280dp")
public class OfflineMapActivityTest {
    /**
     * The base package row shows its name and its note on two lines.
     */
    private static final String BASE = "全国基础包\n基础必备包，请勿删除！";
    /** The rows the shadow's list shows: base map, municipalities and Hong Kong and Macau, then the provinces. */
    private static final List<String> ROWS = Arrays.asList(BASE, "北京", "上海", "天津", "重庆", "香港", "澳门", "河北省", "广东省");
    private OfflineMapActivity activity;

    @Before
    public void setUp() {
        // The shadow keeps its data and listeners in static fields, so they are cleared before
        // each test fills them again.
        ShadowOfflineMapManager.reset();
        // The map maker's list in its own order: the provinces, then the one-city entries.
        province("河北省", city("石家庄", "sjz", "shijiazhuang", 5_500_000), city("保定", "bd", "baoding", 10_485_760));
        province("广东省", city("广州", "gz", "guangzhou", 10_485_760), city("深圳", "sz", "shenzhen", 10_485_760));
        // The one-city entries are added in a scrambled order; ROWS expects the screen to put them
        // in its own order, and the 全国概要图 entry appears there only as the base package row.
        String[][] single = {{"澳门", "am", "aomen"}, {"重庆", "cq", "chongqing"}, {"北京", "bj", "beijing"},
                {"全国概要图", "qggyt", "quanguogaiyaotu"}, {"天津", "tj", "tianjin"}, {"香港", "xg", "xianggang"},
                {"上海", "sh", "shanghai"}};
        for (String[] c : single) {
            // Each one-city entry is a province whose single city has the same name.
            province(c[0], city(c[0], c[1], c[2], 10_485_760));
        }
        // Wi-Fi is reported by default, so downloads start without the mobile-data question.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void meTabOpensTheCityListWithBaseMapAndMunicipalitiesFirst() throws Exception {
        // The server is needed only for logging in and reaching the screen; it is stopped in
        // finally even when that fails, since the list itself comes from the shadow.
        StubServer server = StubServer.start();
        try {
            MainActivity main = AppFlows.loginToMain("pilot", "123456");
            main.findViewById(R.id.home_setting).performClick();
            main.findViewById(R.id.offline_map).performClick();
            open(AppFlows.awaitStarted(OfflineMapActivity.class));
        } finally {
            server.stop();
        }
        assertEquals(ROWS, labels(cities()));
        assertEquals("10.0 M", text(row(cities(), "北京"), R.id.undownload_size));
        assertTrue(shown(row(cities(), "北京").findViewById(R.id.undownload_download)));

        expand("河北省");
        List<String> labels = labels(cities());
        // The expanded province shows its header, a second row with the province name that
        // downloads the whole province, then its cities.
        assertEquals(Arrays.asList("河北省", "河北省", "石家庄", "保定", "广东省"), labels.subList(7, 12));
        assertEquals("5.24 M", text(row(cities(), "石家庄"), R.id.undownload_size));
    }

    /** The SDK read its list before the screen set its loaded listener, so it never calls back. */
    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void aListReadBeforeTheListenerIsSetShowsOnceWithoutTheCallback() {
        // Built without open, so the list is read before any verify callback is fired.
        activity = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        idle();
        assertEquals(ROWS, labels(cities()));
        // The progress dialog has already closed without the callback.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A late callback from the SDK builds nothing twice.
        ShadowOfflineMapManager.loadedListener.onVerifyComplete();
        idle();
        assertEquals(ROWS, labels(cities()));
    }

    /** No shadow: the map SDK reads its own city list from the assets its jar brings. */
    @Test
    public void theRealSdksOwnListReachesTheScreen() {
        activity = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        // Polls because the real SDK's list shows up only after setup, and one child alone would
        // be just the base row.
        AppFlows.await(() -> cities() != null && cities().getChildCount() > 1);
        assertEquals(Arrays.asList(BASE, "北京市", "上海市", "天津市", "重庆市", "香港特别行政区", "澳门特别行政区", "安徽省"),
                labels(cities()).subList(0, 8));
        expand("安徽省");
        List<String> labels = labels(cities());
        // After the header comes the whole-province row, then the cities.
        int anhui = labels.indexOf("安徽省");
        assertEquals(Arrays.asList("安徽省", "合肥市", "芜湖市"), labels.subList(anhui + 1, anhui + 4));
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void searchTurnsChineseIntoPinyinAndMatchesNameInitialsOrPinyin() {
        open(null);
        search("广州");
        assertEquals(Arrays.asList("广州"), labels(cities()));
        // Initials match the jianpin.
        search("sz");
        assertEquals(Arrays.asList("深圳"), labels(cities()));
        // Matching on pinyin ignores case.
        search("BAO");
        assertEquals(Arrays.asList("保定"), labels(cities()));
        // A single Chinese character is turned into pinyin and matched against the cities' pinyin.
        search("京");
        assertEquals(Arrays.asList("北京"), labels(cities()));
        // Digits or symbols find nothing, and the last results stay.
        search("b1");
        assertEquals(Arrays.asList("北京"), labels(cities()));
        // Clearing the text brings back all nine collapsed rows.
        search("");
        assertEquals(9, labels(cities()).size());
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void downloadOnWifiStartsAtOnceAndTheBadgeCountsCities() {
        open(null);
        View beijing = row(cities(), "北京");
        beijing.findViewById(R.id.undownload_download).performClick();
        assertEquals(Arrays.asList("city 北京"), ShadowOfflineMapManager.requests);
        assertFalse(shown(beijing.findViewById(R.id.undownload_download)));
        assertTrue(shown(beijing.findViewById(R.id.undownload_downloading)));
        // The badge counts cities being downloaded.
        assertEquals("1", badge().getText().toString());

        expand("河北省");
        // The row just after the header is the whole-province row, so this requests all of Hebei,
        // adding its two cities to the badge: 1 + 2 = 3.
        cities().getChildAt(labels(cities()).indexOf("河北省") + 1).findViewById(R.id.undownload_download).performClick();
        assertEquals("province 河北省", ShadowOfflineMapManager.requests.get(1));
        assertEquals("3", badge().getText().toString());

        // The SDK reports each city as it finishes.
        host("石家庄", OfflineMapStatus.SUCCESS, 100);
        host("北京", OfflineMapStatus.SUCCESS, 100);
        // Two of the three cities have finished, leaving 1.
        assertEquals("1", badge().getText().toString());
        assertTrue(shown(row(cities(), "北京").findViewById(R.id.item_downloaded_city)));
        assertTrue(shown(row(cities(), "石家庄").findViewById(R.id.item_downloaded_city)));
        host("保定", OfflineMapStatus.SUCCESS, 100);
        // With nothing left the badge is hidden, not set to 0.
        assertFalse(shown(badge()));
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void mobileDataAsksBeforeDownloadingAndNoNetworkOnlyWarns() {
        open(null);
        network(-1);
        row(cities(), "北京").findViewById(R.id.undownload_download).performClick();
        // No network gives only a toast; the one shown dialog is still the progress dialog from
        // open.
        assertEquals("无网络连接！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        network(ConnectivityManager.TYPE_MOBILE);
        row(cities(), "北京").findViewById(R.id.undownload_download).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您正在使用流量进行地图下载，由此将会产生额外的资费，是否仍然进行下载？", text(ask.findViewById(R.id.del_title), 0));
        // Cancelling the mobile-data question sends no request.
        ask.findViewById(R.id.del_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(ShadowOfflineMapManager.requests.isEmpty());

        row(cities(), "北京").findViewById(R.id.undownload_download).performClick();
        // Confirming sends the request and the badge counts the city.
        ShadowDialog.getLatestDialog().findViewById(R.id.del_ok).performClick();
        assertEquals(Arrays.asList("city 北京"), ShadowOfflineMapManager.requests);
        assertEquals("1", badge().getText().toString());
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void downloadedTabShowsEachStateAndPausesAndResumes() {
        // States are set before open so the screen reads them when it first builds its lists.
        state("北京", OfflineMapStatus.LOADING, 37);
        state("上海", OfflineMapStatus.PAUSE, 50);
        state("重庆", OfflineMapStatus.WAITING, 0);
        state("石家庄", OfflineMapStatus.SUCCESS, 100);
        open(null);
        activity.findViewById(R.id.downloaded_list_text).performClick();
        idle();
        AbsListView loaded = activity.findViewById(R.id.download_map_list);
        // The order is waiting, loading, paused, finished, not the order the states were set in.
        assertEquals(Arrays.asList("重庆", "北京", "上海", "石家庄"), labels(loaded));
        assertFalse(shown(activity.findViewById(R.id.alert_no_cache)));

        View beijing = row(loaded, "北京");
        assertEquals("已缓存37%", text(beijing, R.id.item_downloading_progress));
        // Sizes are cut, not rounded, to two decimals.
        assertEquals("3.69M/10.0 M", text(beijing, R.id.item_downloading_size));
        assertEquals(37, ((ProgressBar) beijing.findViewById(R.id.progressBar3)).getProgress());
        assertTrue(shown(beijing.findViewById(R.id.item_downloading_stop)));
        assertTrue(shown(row(loaded, "上海").findViewById(R.id.item_downloading_start)));
        assertEquals("5.0M/10.0 M", text(row(loaded, "上海"), R.id.item_downloading_size));
        // A waiting city shows only its total size.
        assertEquals("10.0 M", text(row(loaded, "重庆"), R.id.item_downloading_size));
        assertTrue(shown(row(loaded, "石家庄").findViewById(R.id.item_downloaded)));
        assertEquals("5.24 M", text(row(loaded, "石家庄"), R.id.item_downloaded_size));

        beijing.findViewById(R.id.item_downloading_stop).performClick();
        assertTrue(shown(beijing.findViewById(R.id.item_downloading_start)));
        assertFalse(shown(beijing.findViewById(R.id.item_downloading_stop)));
        beijing.findViewById(R.id.item_downloading_start).performClick();
        assertTrue(shown(beijing.findViewById(R.id.item_downloading_stop)));
        // Pausing sends a single "pause" request with no city; resuming requests the city again.
        assertEquals(Arrays.asList("pause", "city 北京"), ShadowOfflineMapManager.requests);

        // The SDK reports progress, then a network failure: the list follows, and the download pauses.
        host("北京", OfflineMapStatus.LOADING, 80);
        assertEquals("已缓存80%", text(row(loaded, "北京"), R.id.item_downloading_progress));
        // The failure is reported without changing the city's state first; the screen shows a
        // toast and asks for a pause, the third request.
        ShadowOfflineMapManager.downloadListener.onDownload(OfflineMapStatus.EXCEPTION_NETWORK_LOADING, 80, "北京");
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals("pause", ShadowOfflineMapManager.requests.get(2));
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void deleteAsksForConfirmationFirst() {
        state("北京", OfflineMapStatus.LOADING, 37);
        state("重庆", OfflineMapStatus.UNZIP, 100);
        state("天津", OfflineMapStatus.SUCCESS, 100);
        open(null);
        // A city that is not downloaded has nothing to delete.
        row(cities(), "上海").performLongClick();
        activity.findViewById(R.id.downloaded_list_text).performClick();
        idle();
        AbsListView loaded = activity.findViewById(R.id.download_map_list);
        // Nor does one that is being unzipped.
        row(loaded, "重庆").findViewById(R.id.item_downloading_remove).performClick();
        // Neither the not-downloaded city nor the unzipping one opened a dialog; the one shown is
        // still the progress dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        row(loaded, "北京").findViewById(R.id.item_downloading_remove).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认删除离线地图？", text(ask.findViewById(R.id.del_title), 0));
        ask.findViewById(R.id.del_cancel).performClick();
        // Cancelling the question removes nothing.
        assertTrue(ShadowOfflineMapManager.requests.isEmpty());

        row(loaded, "天津").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_ok).performClick();
        assertEquals(Arrays.asList("remove 天津"), ShadowOfflineMapManager.requests);

        // The SDK removes the files and reports back.
        state("天津", OfflineMapStatus.CHECKUPDATES, 0);
        ShadowOfflineMapManager.downloadListener.onRemove(true, "天津", "");
        idle();
        // The removed city leaves the list; the unzipping and loading cities stay.
        assertEquals(Arrays.asList("重庆", "北京"), labels(loaded));
    }

    @Test
    @Config(shadows = ShadowOfflineMapManager.class)
    public void tabsFollowTapsAndSwipesAndBackCloses() {
        open(null);
        TextView list = activity.findViewById(R.id.download_list_text);
        TextView loaded = activity.findViewById(R.id.downloaded_list_text);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.content_viewpage);
        int blue = activity.getResources().getColor(R.color.blue2);
        loaded.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(blue, loaded.getCurrentTextColor());
        assertEquals(Color.WHITE, list.getCurrentTextColor());
        // No city has a download state in this test, so the empty-list alert shows.
        assertTrue(shown(activity.findViewById(R.id.alert_no_cache)));

        // Setting the page directly stands for a swipe; the tab colours must follow the pager, not
        // only taps.
        pager.setCurrentItem(0);
        idle();
        assertEquals(blue, list.getCurrentTextColor());
        assertEquals(Color.WHITE, loaded.getCurrentTextColor());

        activity.findViewById(R.id.back_image_view).performClick();
        assertTrue(activity.isFinishing());
    }

    // --- the host's side ---

    private static OfflineMapCity city(String name, String jianpin, String pinyin, long size) {
        // Builds a city with the name, initials, pinyin and byte size the screen shows and
        // searches on.
        OfflineMapCity city = new OfflineMapCity();
        city.setCity(name);
        city.setJianpin(jianpin);
        city.setPinyin(pinyin);
        city.setSize(size);
        return city;
    }

    private static void province(String name, OfflineMapCity... cities) {
        OfflineMapProvince province = new OfflineMapProvince();
        province.setProvinceName(name);
        // The cities are copied into an ArrayList so that the list stored in the province can be
        // changed later.
        province.setCityList(new ArrayList<>(Arrays.asList(cities)));
        ShadowOfflineMapManager.provinces.add(province);
    }

    private static OfflineMapCity find(String name) {
        // Searches every province's cities, one-city entries included, and returns the first with
        // that name.
        for (OfflineMapProvince province : ShadowOfflineMapManager.provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity().equals(name)) {
                    return city;
                }
            }
        }
        // A misspelt name fails the test here instead of returning null.
        throw new AssertionError(name);
    }

    private static void state(String name, int state, int percent) {
        // The screen reads these fields from the same city objects the shadow hands out, so
        // changing them is how a test moves a city to another state.
        find(name).setState(state);
        find(name).setCompleteCode(percent);
    }

    /** Sets the city's state as the SDK does and calls the download listener the app gave it. */
    private static void host(String name, int state, int percent) {
        state(name, state, percent);
        // Calls the listener with the same status, percent and name the SDK would, after the state
        // change, then lets the screen redraw.
        ShadowOfflineMapManager.downloadListener.onDownload(state, percent, name);
        idle();
    }

    /** The network the system reports (-1: none), broadcast to the app's receiver. */
    private static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other type is reported as a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The app learns of the change only from this broadcast, so reading the manager alone
        // would not update the screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    // --- the user's side ---

    /** Starts the screen; the SDK shows its list once it has verified it. */
    private void open(Intent intent) {
        // A null intent builds the screen with its default intent.
        activity = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must be the latest one, showing the list-loading message, before the
        // list arrives.
        assertEquals("正在获取离线城市列表", shadowOf((ProgressDialog) progress).getMessage().toString());
        // Only this callback makes the screen build its lists from the shadow's provinces.
        ShadowOfflineMapManager.loadedListener.onVerifyComplete();
        idle();
        assertFalse(progress.isShowing());
    }

    private static void idle() {
        // Advances the main looper by 100 ms, so tasks posted with short delays also run, not only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ExpandableListView cities() {
        return activity.findViewById(R.id.province_download_list);
    }

    private TextView badge() {
        return activity.findViewById(R.id.download_count);
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.search_city)).setText(text);
        idle();
    }

    private void expand(String province) {
        ExpandableListView list = cities();
        // The header's index among the children is passed as both position and id.
        int position = labels(list).indexOf(province);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static List<String> labels(AbsListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(label(list.getChildAt(i)));
        }
        return labels;
    }

    private static View row(AbsListView list, String label) {
        // An unknown label gives index -1 and so no row, and the caller fails when it looks
        // inside.
        return list.getChildAt(labels(list).indexOf(label));
    }

    /** The name a row shows: a province header's text, or the visible name of a city row. */
    private static String label(View row) {
        // Province headers are plain text views.
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        View name = row.findViewById(R.id.name);
        // A city row has two name views; whichever is visible is taken as the row's name.
        return text(shown(name) ? name : row.findViewById(R.id.name2), 0);
    }

    private static String text(View view, int id) {
        // An id of 0 means the given view is itself the text view.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }
}
