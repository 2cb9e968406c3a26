package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.beans.Account;
import com.pelnolio.data.SharedPrefs;
import com.pelnolio.server.StubServer;
import com.pelnolio.utils.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        login.findViewById(R.id.login_remember_pwd).performClick();
        AppFlows.typeAndLogin(login, "pilot", "123456");
        AppFlows.awaitStarted(MainActivity.class);

        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("101", LoginManager.currentUser.getUid());
        Account saved = CacheManager.getInstance().getDaoSession().getAccountDao().load("pilot");
        assertEquals("123456", saved.getPwd());
        assertEquals("pilot001", SharedPrefs.getInstance("aopoUser").getString2("imAccount", ""));
        assertTrue(EMClient.getInstance().isConnected());
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachFailureShowsItsMessage() {
        AppFlows.typeAndLogin(login, "nobody", "123456");
        AppFlows.await(() -> "账号不存在!".equals(ShadowToast.getTextOfLatestToast()));
        AppFlows.typeAndLogin(login, "pilot", "wrong");
        AppFlows.await(() -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
        AppFlows.typeAndLogin(login, "pilot", " ");
        assertEquals("输入错误!", ShadowToast.getTextOfLatestToast());
        server.stop();
        AppFlows.typeAndLogin(login, "pilot", "123456");
        AppFlows.await(() -> "登录失败,请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(login);
    }
}
