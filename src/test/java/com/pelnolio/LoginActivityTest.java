/*
 * Tests the login screen against a StubServer that is started fresh for each test. It covers a
 * successful login, the saved-account picker and the remember toggle, the double-back exit, the
 * runtime permission round trip, and each failure toast. setUp builds the activity after the
 * server is up. The picker test rebuilds it after rewriting the account table, because the form is
 * filled from saved accounts when the activity is created.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.ListPopupWindow;
import android.view.KeyEvent;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.beans.Account;
import com.pelnolio.data.SharedPrefs;
import com.pelnolio.greendao.gen.AccountDao;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginStoresAccountAndChatUserAndOpensMainScreen() {
        // Remember is switched on before logging in so the account is saved together with its
        // password, which is checked below by loading the "pilot" row.
        login.findViewById(R.id.login_remember_pwd).performClick();
        AppFlows.typeAndLogin(login, "pilot", "123456");
        AppFlows.awaitStarted(MainActivity.class);

        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        // The uid 101 comes from the server's user record and is the member id that the plan tests
        // filter by.
        assertEquals("101", LoginManager.currentUser.getUid());
        Account saved = CacheManager.getInstance().getDaoSession().getAccountDao().load("pilot");
        assertEquals("123456", saved.getPwd());
        // Logging in also signs in to chat: the IM account name is kept in the "aopoUser"
        // preferences under imAccount, and the chat client is left connected.
        assertEquals("pilot001", SharedPrefs.getInstance("aopoUser").getString("imAccount", ""));
        assertTrue(EMClient.getInstance().isConnected());
        assertTrue(login.isFinishing());
    }

    /**
     * Reads the drawable resource that the remember toggle's left icon was created from; this is
     * how its on and off states are told apart.
     */
    private int rememberIcon() {
        TextView remember = login.findViewById(R.id.login_remember_pwd);
        return Shadows.shadowOf(remember.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void savedAccountsFillTheFormRememberTogglesAndClearEmptiesIt() {
        AccountDao accounts = CacheManager.getInstance().getDaoSession().getAccountDao();
        // Clearing first makes the two inserted accounts the whole list; because pilot is stored
        // with an empty password, the form shows it with remember off.
        accounts.deleteAll();
        accounts.insert(new Account("viewer", "654321"));
        accounts.insert(new Account("pilot", ""));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("pilot", text(R.id.account));
        assertEquals("", text(R.id.password));
        assertEquals(R.mipmap.login_unchoose, rememberIcon());

        login.findViewById(R.id.spin).performClick();
        // The popup is private and is read by reflection; picking row 0 fills in viewer with its
        // password and turns remember on.
        ListPopupWindow saved = (ListPopupWindow) AppFlows.field(login, "popupWindow");
        assertEquals(2, saved.getListView().getCount());
        saved.performItemClick(0);
        assertEquals("viewer", text(R.id.account));
        assertEquals("654321", text(R.id.password));
        assertEquals(R.mipmap.login_choose, rememberIcon());

        login.findViewById(R.id.login_remember_pwd).performClick();
        assertEquals(R.mipmap.login_unchoose, rememberIcon());
        login.findViewById(R.id.del).performClick();
        assertEquals("", text(R.id.account) + text(R.id.password));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The current security manager is kept so finally can restore it. The replacement allows
        // everything but turns System.exit into a SecurityException carrying the status, so the
        // test sees the exit without the JVM stopping.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first back press only warns and leaves the activity running; the second, within
            // two seconds, finishes it and calls System.exit(0).
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(login.isFinishing());
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
            assertTrue(login.isFinishing());
        } finally {
            System.setSecurityManager(system);
        }
    }

    @Test
    public void grantingWhatTheLoginScreenAsksForMakesThePermissionsReady() {
        // The login screen requests its permissions as it is created; the last request is answered
        // here as a user would answer it.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(login).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // a special permission such as WRITE_SETTINGS is never granted through a runtime request
            boolean special = Manifest.permission.WRITE_SETTINGS.equals(request.requestedPermissions[i]);
            // Every permission except WRITE_SETTINGS is marked granted both in the result array
            // and on the application shadow, so a later permission check agrees with the result.
            results[i] = special ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (!special) {
                Shadows.shadowOf(login.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The flag turns true even though WRITE_SETTINGS was reported as denied.
        assertTrue(AppState.permissionsReady);
    }

    @Test
    public void eachFailureShowsItsMessage() {
        // Unknown-account and wrong-password toasts follow a server answer and so are awaited; a
        // blank password is rejected before any call, so its toast is already there.
        AppFlows.typeAndLogin(login, "nobody", "123456");
        AppFlows.await(() -> "账号不存在!".equals(ShadowToast.getTextOfLatestToast()));
        AppFlows.typeAndLogin(login, "pilot", "wrong");
        AppFlows.await(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        AppFlows.typeAndLogin(login, "pilot", " ");
        assertEquals("输入错误!", ShadowToast.getTextOfLatestToast());
        // With the server stopped the request fails at the network level, which gives the
        // network-error toast.
        server.stop();
        AppFlows.typeAndLogin(login, "pilot", "123456");
        AppFlows.await(() -> "登录失败,请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
