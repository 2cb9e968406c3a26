/*
 * Tests the Me tab of the settings panel; setUp logs in through a StubServer and opens the panel.
 * It covers the profile text, the about dialog, the offline-map and history screens, cache
 * clearing, password change, and the update check. Most actions show a dialog, so the latest
 * ShadowDialog is read after each tap. Results that follow a server call are awaited through their
 * toasts. The password and version tests edit or stop the server's JSON data to produce each
 * answer.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnolio.beans.TileBean;
import com.pelnolio.greendao.gen.TileBeanDao;
import com.pelnolio.offlinemap.OfflineMapActivity;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.CacheManager;
import com.pelnolio.utils.PasswordUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The Me tab in the settings panel (jobs 51-57): profile, about, screens, cache, password, update check. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        main = AppFlows.loginToMain("pilot", "123456");
        main.findViewById(R.id.home_setting).performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static View content(Dialog dialog) {
        // The dialog's own layout is the first child of its content frame; clicking it is how a
        // tap on the about screen is made.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Polls until the given text is the latest toast, for results that arrive only after a server
     * call.
     */
    private void awaitToast(String text) {
        AppFlows.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsNicknameOfTheChatAccountAndVersion() {
        assertTrue(AppFlows.shown(main.findViewById(R.id.settings_panel)));
        TextView nick = main.findViewById(R.id.nike_name);
        // The nickname arrives asynchronously, so it is awaited; the version label is already set.
        AppFlows.await(() -> "飞行员小王".equals(nick.getText().toString()));
        assertEquals("· V 1.0", ((TextView) main.findViewById(R.id.version_num)).getText().toString());
    }

    @Test
    public void aboutShowsFullScreenAndATapClosesIt() {
        tap(R.id.me_about);
        Dialog about = dialog();
        assertTrue(about.isShowing());
        // A width of MATCH_PARENT is what makes the about dialog fill the screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, about.getWindow().getAttributes().width);
        content(about).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void offlineMapsOpensItsScreen() {
        tap(R.id.offline_map);
        AppFlows.awaitStarted(OfflineMapActivity.class);
    }

    @Test
    public void flightHistoryOpensItsScreen() {
        tap(R.id.me_history);
        AppFlows.awaitStarted(HistoryListActivity.class);
    }

    /**
     * Seeds two tiles so that a clear has something to remove; insertOrReplace keeps the call from
     * failing if the same keys are already present.
     */
    private static TileBeanDao tiles() {
        TileBeanDao dao = CacheManager.getInstance().getDaoSession().getTileBeanDao();
        dao.insertOrReplace(new TileBean("3a5a7", 1, new byte[]{1, 2, 3}));
        dao.insertOrReplace(new TileBean("3a6a7", 1, new byte[]{4}));
        return dao;
    }

    @Test
    public void smartClearEmptiesTheTileCacheAndItsNoticeClosesAfterTwoSeconds() {
        TileBeanDao dao = tiles();
        tap(R.id.me_clear);
        dialog().findViewById(R.id.smart_clear).performClick();
        Dialog notice = dialog();
        assertTrue(notice.isShowing());
        // Clearing finishes off the main thread, so the empty count is awaited; the notice closes
        // itself after two seconds of main-looper time.
        AppFlows.await(() -> dao.count() == 0);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(notice.isShowing());
    }

    @Test
    public void clearAllAsksFirstAndCancelKeepsTheCache() {
        TileBeanDao dao = tiles();
        tap(R.id.me_clear);
        Dialog clear = dialog();
        clear.findViewById(R.id.clear_all_cache).performClick();
        Dialog alert = dialog();
        alert.findViewById(R.id.clear_all_cancel).performClick();
        assertFalse(alert.isShowing());
        // Half a second of looper time lets any delayed work run, so the count of 2 shows that
        // cancel really left both tiles.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, dao.count());

        clear.findViewById(R.id.clear_all_cache).performClick();
        alert = dialog();
        alert.findViewById(R.id.clear_all_ok).performClick();
        assertFalse(alert.isShowing());
        AppFlows.await(() -> dao.count() == 0);
        clear.findViewById(R.id.me_clear_back).performClick();
        assertFalse(clear.isShowing());
    }

    /**
     * Fills the three password fields on the latest dialog and presses OK, returning that dialog
     * so the caller can check whether it closed.
     */
    private Dialog typePasswords(String old, String new1, String new2) {
        Dialog change = dialog();
        ((EditText) change.findViewById(R.id.pwd_old)).setText(old);
        ((EditText) change.findViewById(R.id.pwd_new)).setText(new1);
        ((EditText) change.findViewById(R.id.pwd_new2)).setText(new2);
        change.findViewById(R.id.me_revise_pwd_ok).performClick();
        return change;
    }

    /**
     * The first user's stored password in the server data, which is compared against
     * PasswordUtils.hash rather than plain text.
     */
    private String storedPassword() {
        return server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void changedPasswordIsStoredAndThenLogsIn() {
        tap(R.id.me_revise_pwd);
        // The new password is typed with spaces around it and still matches the confirmation, so
        // surrounding spaces are dropped before comparing and hashing.
        Dialog change = typePasswords("123456", " abcdef ", "abcdef");
        awaitToast("密码修改成功");
        assertFalse(change.isShowing());
        assertEquals(PasswordUtils.hash("abcdef"), storedPassword());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppFlows.typeAndLogin(login, "pilot", "abcdef");
        AppFlows.awaitStarted(MainActivity.class);
    }

    @Test
    public void passwordChecksStopBeforeTheCallAndAWrongOldPasswordFails() {
        tap(R.id.me_revise_pwd);
        // Each of these four inputs is refused on the device with its own toast: the old password
        // " 12345 ", a new password shorter than six characters, an empty confirmation, and a
        // confirmation that differs.
        typePasswords(" 12345 ", "abcdef", "abcdef");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        typePasswords("123456", "abcde", "abcdef");
        assertEquals("请输入6位以上新密码", ShadowToast.getTextOfLatestToast());
        typePasswords("123456", "abcdef", "");
        assertEquals("请输入6位以上新密码", ShadowToast.getTextOfLatestToast());
        typePasswords("123456", "abcdef", "abcdeg");
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());

        // A wrong old password reaches the server and is refused; the dialog stays open and the
        // stored hash is still that of 123456.
        Dialog change = typePasswords("654321", "abcdef", "abcdef");
        awaitToast("密码修改失败");
        assertTrue(change.isShowing());
        assertEquals(PasswordUtils.hash("123456"), storedPassword());

        // With the server down, a valid request fails with the network message.
        server.stop();
        typePasswords("123456", "abcdef", "abcdef");
        awaitToast("密码修改失败,请检查网络1");
    }

    @Test
    public void newerVersionOffersTheUpdateAndBackDoesNotCloseIt() {
        // The current latest dialog is remembered so that the wait below ends only when the update
        // dialog has appeared.
        Dialog before = dialog();
        tap(R.id.change_version);
        AppFlows.await(() -> dialog() != before);
        Dialog update = dialog();
        assertEquals("1.1", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("1. 新增离线地图\n2. 修复已知问题", ((TextView) update.findViewById(R.id.tv_update)).getText().toString());
        assertTrue(AppFlows.shown(update.findViewById(R.id.cancel)));
        // Both back down and back up are sent; the update dialog stays open, and its cancel button
        // is what closes it.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(update.isShowing());
        update.findViewById(R.id.cancel).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void versionAnswersForcedNewestAndFailure() throws Exception {
        // Adding this record with isForce 1 makes the offered update forced: there is no cancel
        // button and back is ignored.
        JsonObject forced = new JsonObject();
        forced.addProperty("appId", "1");
        forced.addProperty("versionNo", "1.0.5");
        forced.addProperty("isForce", 1);
        forced.addProperty("versionDes", "安全更新");
        forced.addProperty("fullpath", "http://files.example/files/pelnolio-1.1.apk");
        server.data.getAsJsonArray("appVersions").add(forced);
        Dialog before = dialog();
        tap(R.id.change_version);
        AppFlows.await(() -> dialog() != before);
        Dialog must = dialog();
        assertEquals("1.1", ((TextView) must.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(null, must.findViewById(R.id.cancel));
        must.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        must.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(must.isShowing());
        // 确定 with storage allowed: UpdataService opens the download screen with its forced bar, no 取消
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        must.findViewById(R.id.sure).performClick();
        // The tap on 确定 starts the update service; running the started services lets it open the
        // download screen, which is then built from its intent.
        AppFlows.runStartedServices();
        Activity_DownApk down = Robolectric.buildActivity(Activity_DownApk.class, AppFlows.awaitStarted(Activity_DownApk.class)).setup().get();
        AppFlows.await(() -> AppFlows.shown(down.findViewById(R.id.must_tag)));
        assertFalse(AppFlows.shown(down.findViewById(R.id.tag)));
        must.dismiss();

        // Removing the forced record and then the entry at index 1 leaves no newer version, so the
        // check answers with the already-newest toast.
        server.data.getAsJsonArray("appVersions").remove(forced);
        server.data.getAsJsonArray("appVersions").remove(1);
        tap(R.id.change_version);
        awaitToast("您的应用已经是最新版本");

        // With the server stopped, the check fails with the network message.
        server.stop();
        tap(R.id.change_version);
        awaitToast("版本检测失败,请检查网络!");
    }
}
