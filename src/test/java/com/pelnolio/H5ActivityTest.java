/*
 * Checks how links to company and operator pages reach the web-page screen. Airport card views
 * start it with a url extra and a name extra. The screen shows the name, loads the url in its web
 * view and finishes on its close button. The list layout rewrites list links before starting the
 * screen. Each test runs against a stub server that setUp starts and tearDown stops.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnolio.server.StubServer;
import com.pelnolio.views.CustomLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own instance.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pops the next activity intent that the Robolectric application shadow recorded; it returns
     * null when no start is pending, which the last assertion of the list test relies on.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void enterpriseLinksOpenTheirPageWhichShowsAndCloses() throws Exception {
        MainActivity main = AppFlows.loginToMain("pilot", "123456");
        AirportActivity general = AirportActivityTest.card(main, "1001");
        general.findViewById(R.id.tyjc_owner).performClick();
        Intent owner = AppFlows.awaitStarted(H5Activity.class);
        assertEquals("http://www.aopa.example/owner-page-501-1.html", owner.getStringExtra("url"));
        assertEquals("八达岭机场投资公司", owner.getStringExtra("name"));

        general.findViewById(R.id.airport_new_tab2).performClick();
        ((ViewGroup) general.findViewById(R.id.companies).findViewById(R.id.content)).getChildAt(1).performClick();
        Intent company = AppFlows.awaitStarted(H5Activity.class);
        assertEquals("http://www.aopa.example/enterprise-detail-504-2.html", company.getStringExtra("url"));
        assertEquals("长城飞行俱乐部", company.getStringExtra("name"));

        // The screen is built from the very intent the row click produced, so it receives the same
        // extras the app sent.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, company).setup().get();
        assertEquals("长城飞行俱乐部", AirportActivityTest.text(page, R.id.company_name));
        WebView web = page.findViewById(R.id.company_web);
        assertEquals("http://www.aopa.example/enterprise-detail-504-2.html", Shadows.shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.company_info_close).performClick();
        // isFinishing is true right after the click, so the close button ends the screen itself.
        assertTrue(page.isFinishing());

        AirportActivity transport = AirportActivityTest.card(main, "1002");
        transport.findViewById(R.id.fbo).performClick();
        assertEquals("http://www.aopa.example/fbo-page-620-1.html", AppFlows.awaitStarted(H5Activity.class).getStringExtra("url"));
        transport.findViewById(R.id.ysjc_operators).performClick();
        assertEquals("首都机场股份公司", AppFlows.awaitStarted(H5Activity.class).getStringExtra("name"));
        // This card gives the ground service view no click listener, so it opens no page.
        assertFalse(transport.findViewById(R.id.ground_service).hasOnClickListeners());
    }

    /** CustomLinearLayout's rule: the character after the third '-' becomes '2'; fewer dashes or no link leave it be. */
    @Test
    public void listLinksReplaceTheCharacterAfterTheThirdDash() {
        // The list under test needs an activity context to start screens from; a blank url and an
        // empty name are enough to build one.
        Intent extras = new Intent().putExtra("url", "about:blank").putExtra("name", "");
        H5Activity host = Robolectric.buildActivity(H5Activity.class, extras).setup().get();
        CustomLinearLayout list = new CustomLinearLayout(host);
        // Entries are name##link. In "x-y-z-1-w-9" the third dash is the one before '1', so that
        // '1' becomes '2'. "a-b-c.html" has only two dashes and stays as it is, and "丙" has no
        // link, so clicking it starts nothing.
        list.addItems(Arrays.asList("甲##http://a.example/x-y-z-1-w-9", "乙##http://a.example/a-b-c.html", "丙"), true);
        ViewGroup rows = list.findViewById(R.id.content);
        rows.getChildAt(0).performClick();
        assertEquals("http://a.example/x-y-z-2-w-9", nextStarted().getStringExtra("url"));
        rows.getChildAt(1).performClick();
        assertEquals("http://a.example/a-b-c.html", nextStarted().getStringExtra("url"));
        rows.getChildAt(2).performClick();
        assertNull(nextStarted());
    }
}
