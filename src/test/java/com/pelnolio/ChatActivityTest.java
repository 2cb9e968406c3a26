/*
 * Each test starts StubServer, logs in as pilot, taps the im button on the main screen and builds
 * FriendsActivity from the intent that tap started. openChat then taps a conversation row and
 * builds ChatActivity from the next started intent, returning its controller. The tests check the
 * chat page's history, sending and receiving messages, and going back. They also check how the
 * open page handles a second tap on the same or on another conversation, and that a system-message
 * broadcast opens SystemMessageActivity with its url. The server and friends fields are set again
 * for each test and shared only within it.
 */
package com.pelnolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.ChatActivity;
import com.hyphenate.easeui.ui.SystemMessageActivity;
import com.pelnolio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 76: a conversation tapped in the messages list opens its chat page. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private StubServer server;
    /**
     * Set in setUp; openChat and tapWhileOpen click rows of its conversation list.
     */
    private FriendsActivity friends;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // loginToMain returns only after login has started MainActivity; awaitStarted then passes
        // over other starts until the FriendsActivity intent appears.
        AppFlows.loginToMain("pilot", "123456").findViewById(R.id.im).performClick();
        friends = Robolectric.buildActivity(FriendsActivity.class, AppFlows.awaitStarted(FriendsActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the conversation with the account and returns the started chat page's controller. */
    private ActivityController<ChatActivity> openChat(String account) {
        ListView list = friends.findViewById(R.id.ease_conversation_list);
        // In Robolectric the ListView has no row views until populateItems builds them from the
        // adapter, and a click by text needs those rows.
        Shadows.shadowOf(list).populateItems();
        // Clicks the first row whose text contains the account, so if one account name contained
        // another, the earlier row would be chosen.
        Shadows.shadowOf(list).clickFirstItemContainingText(account);
        // The controller, not the activity, is returned so that tapWhileOpen can later hand the
        // same page a new intent.
        return Robolectric.buildActivity(ChatActivity.class, AppFlows.awaitStarted(ChatActivity.class)).setup();
    }

    /** The messages as shown, oldest first. */
    private static List<String> messages(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        Shadows.shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must contain a chat_row_content TextView; a row without one makes
            // findViewById return null and getText throw.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.chat_row_content)).getText().toString());
        }
        return texts;
    }

    @Test
    public void chatShowsTheConversationSendsTypedTextAndBackCloses() {
        // The receiver is registered before the chat opens, so the com.im.unreadNum broadcast sent
        // while the page opens is collected.
        List<String> unreadNum = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unreadNum.add(intent.getAction());
            }
        }, new IntentFilter("com.im.unreadNum"));
        ChatActivity chat = openChat("tower001").get();
        // Opening the conversation sends exactly one unread-count broadcast.
        assertEquals(1, unreadNum.size());
        // The page asks for the camera and microphone when it is created, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                Shadows.shadowOf(chat).getLastRequestedPermission().requestedPermissions);
        assertEquals("tower001", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        List<String> shown = messages(chat);
        // The expected tower001 history for pilot, oldest first; the list is kept as the running
        // expectation for the sends below.
        assertEquals(List.of("今日飞行计划已批复", "收到,10点起飞", "起飞前请报告"), shown);

        EditText input = chat.findViewById(R.id.chat_input);
        // Send with an empty input adds nothing to the list.
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(shown, messages(chat));
        input.setText("已到跑道头");
        chat.findViewById(R.id.chat_send).performClick();
        shown.add("已到跑道头");
        assertEquals(shown, messages(chat));
        // After a send the input is cleared, and the conversation's last message in EMClient
        // carries the sent text.
        assertEquals("", input.getText().toString());
        assertEquals("已到跑道头", EMClient.getInstance().chatManager().getConversation("tower001")
                .getLastMessage().getBody().getMessage());

        // A message delivered through the chat manager while the page is open is appended to the
        // page's list without reopening it.
        EMClient.getInstance().chatManager().deliver("tower001", "可以起飞");
        shown.add("可以起飞");
        assertEquals(shown, messages(chat));

        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    /** Taps the conversation in the list again while the chat page is open; the host hands it the intent. */
    private void tapWhileOpen(String account, ActivityController<ChatActivity> controller) {
        // No populateItems call is needed here, because openChat already built this list's rows.
        Shadows.shadowOf((ListView) friends.findViewById(R.id.ease_conversation_list)).clickFirstItemContainingText(account);
        // newIntent hands the started intent to the page that is already running instead of
        // building a second one.
        controller.newIntent(AppFlows.awaitStarted(ChatActivity.class));
    }

    @Test
    public void anotherConversationRestartsThePageAndTheSameOneKeepsIt() {
        ActivityController<ChatActivity> controller = openChat("tower001");
        tapWhileOpen("tower001", controller);
        assertFalse(controller.get().isFinishing());

        tapWhileOpen("dispatch001", controller);
        // For a different account the open page finishes itself and a fresh ChatActivity is
        // started, whose userId extra names the new account.
        assertTrue(controller.get().isFinishing());
        assertEquals("dispatch001", AppFlows.awaitStarted(ChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void systemMessageOpensItsPageWithTheUrl() {
        ChatActivity chat = openChat("dispatch001").get();
        // The open chat page reacts to this local broadcast by starting SystemMessageActivity with
        // the same url extra.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(
                new Intent("webiew.system.message").putExtra("url", "http://files.example/files/notice.html"));
        Intent page = AppFlows.awaitStarted(SystemMessageActivity.class);
        assertEquals("http://files.example/files/notice.html", page.getStringExtra("url"));
        SystemMessageActivity system = Robolectric.buildActivity(SystemMessageActivity.class, page).setup().get();
        WebView web = system.findViewById(R.id.system_message_web);
        // The page's WebView loads exactly the url it was given.
        assertEquals("http://files.example/files/notice.html", Shadows.shadowOf(web).getLastLoadedUrl());
        system.findViewById(R.id.system_message_back).performClick();
        assertTrue(system.isFinishing());
    }
}
