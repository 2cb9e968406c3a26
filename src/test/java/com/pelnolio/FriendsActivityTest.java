/*
 * Each test starts StubServer, logs in through AppFlows, taps the map's im button and builds
 * FriendsActivity from the intent that tap started. rows() turns the conversation list into text
 * so that whole lists can be compared at once. One test checks the order of the conversations and
 * their unread counts, that a delivered message refreshes the list, and that tapping a row opens
 * the chat. The other logs out and logs in as a second account to check that only that account's
 * conversations are shown.
 */
package com.pelnolio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.ChatActivity;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 75: the map's messages button opens the chat account's conversations; logging out ends the chat session. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The conversation list as shown, one "name|last message|unread" per row. */
    static String rows(ListView list) {
        // Rows exist as child views only after populateItems; each call rebuilds them from the
        // adapter, so later calls read refreshed data.
        Shadows.shadowOf(list).populateItems();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.ease_conversation_unread);
            rows.append(((TextView) row.findViewById(R.id.ease_conversation_name)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.ease_conversation_message)).getText()).append('|')
                    .append(unread.getVisibility() == View.VISIBLE ? unread.getText() : "").append('\n');
        }
        return rows.toString();
    }

    private static ListView openMessages(MainActivity main) {
        main.findViewById(R.id.im).performClick();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                AppFlows.awaitStarted(FriendsActivity.class)).setup().get();
        return friends.findViewById(R.id.ease_conversation_list);
    }

    /** Logs out through the Me tab's exit dialog, which signs the chat account out (DemoHelper.logout). */
    private static void logOut(MainActivity main) {
        main.findViewById(R.id.home_setting).performClick();
        main.findViewById(R.id.me_exit).performClick();
        // The exit button shows the confirm dialog, which is the latest dialog, so its OK button
        // is found there.
        ShadowDialog.getLatestDialog().findViewById(R.id.me_exit_ok).performClick();
        // Waiting for the login screen to start makes sure the logout has finished before the next
        // login.
        AppFlows.awaitStarted(LoginActivity.class);
    }

    @Test
    public void messagesListTheConversationsANewMessageRefreshesAndATapOpensTheChat() {
        ListView list = openMessages(AppFlows.loginToMain("pilot", "123456"));
        assertEquals("tower001|起飞前请报告|1\ndispatch001|加油车已到停机坪|1\n", rows(list));

        EMClient.getInstance().chatManager().deliver("dispatch001", "油已加满");
        // The delivered message moves dispatch001 to the top with that text, and its unread count
        // goes from 1 to 2.
        assertEquals("dispatch001|油已加满|2\ntower001|起飞前请报告|1\n", rows(list));

        // After that reordering, position 1 is tower001, so the chat opens for tower001 and not
        // for dispatch001.
        Shadows.shadowOf(list).performItemClick(1);
        Intent chat = AppFlows.awaitStarted(ChatActivity.class);
        assertEquals("tower001", chat.getStringExtra("userId"));
    }

    @Test
    public void afterLogOutTheNextAccountSeesItsOwnConversations() {
        logOut(AppFlows.loginToMain("pilot", "123456"));
        MainActivity main = AppFlows.loginToMain("viewer", "654321");
        // Only viewer's conversations are listed; pilot001 has no unread messages, so its badge is
        // hidden and its last column is empty.
        assertEquals("dispatch001|下午有雷雨预警|1\npilot001|起飞前请报告|\n", rows(openMessages(main)));
        // Logs viewer out as well, so its chat session has ended before tearDown stops the server.
        logOut(main);
    }
}
