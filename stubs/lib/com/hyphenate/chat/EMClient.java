// Stand-in for com.hyphenate.chat.EMClient of the Hyphenate (Easemob) chat SDK, which is not served:
// the client of the chat and sign-in service. The service side lives here in memory: its accounts
// and their conversations are seeded by init(Context) from the data file
// stubs/lib/com/hyphenate/chat/conversations.json, read by that path relative to the working
// directory (the project root when Maven runs the tests). The callbacks run on the calling thread.
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EMClient {
    static final String DATA_FILE = "stubs/lib/com/hyphenate/chat/conversations.json";

    // The service's error codes for a failed login.
    private static final int INVALID_USER_NAME = 101;
    private static final int INVALID_PASSWORD = 102;
    private static final int USER_ALREADY_LOGIN = 200;
    private static final int USER_AUTHENTICATION_FAILED = 202;
    private static final int USER_NOT_FOUND = 204;

    private static EMClient instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private boolean initialized;
    private String currentUser;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * Loads the service's accounts and messages from the data file, once.
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        File file = new File(DATA_FILE);
        try {
            JSONObject data = new JSONObject(readText(file));
            JSONArray users = data.optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                passwords.put(user.getString("username"), user.getString("password"));
            }
            JSONArray messages = data.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                store(new EMMessage(m.getString("from"), m.getString("to"), m.getString("text"),
                        m.getLong("time"), EMMessage.Direct.SEND, false, EMMessage.Status.SUCCESS),
                        !m.optBoolean("read", false));
            }
        } catch (Exception e) {
            Log.w("EMClient", "chat data not loaded from " + file.getAbsolutePath() + ": " + e);
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        int code;
        String error;
        synchronized (this) {
            if (username == null || username.isEmpty()) {
                code = INVALID_USER_NAME;
                error = "Invalid user name";
            } else if (password == null || password.isEmpty()) {
                code = INVALID_PASSWORD;
                error = "Invalid password";
            } else if (currentUser != null) {
                code = USER_ALREADY_LOGIN;
                error = "User is already login";
            } else if (!passwords.containsKey(username)) {
                code = USER_NOT_FOUND;
                error = "User dosn't exist";
            } else if (!passwords.get(username).equals(password)) {
                code = USER_AUTHENTICATION_FAILED;
                error = "Username or password is wrong";
            } else {
                code = 0;
                error = null;
                currentUser = username;
            }
        }
        if (code == 0) {
            chatManager.unload();
            callback.onSuccess();
        } else {
            callback.onError(code, error);
        }
    }

    /**
     * Signs the account out; unbindToken would stop push notifications, of which there are none here.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        chatManager.unload();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isConnected() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * The service's conversations of account, by the other account's name.
     */
    synchronized Map<String, EMConversation> conversationsOf(String account) {
        Map<String, EMConversation> map = conversations.get(account);
        if (map == null) {
            map = new HashMap<>();
            conversations.put(account, map);
        }
        return map;
    }

    synchronized EMConversation conversation(String account, String with) {
        Map<String, EMConversation> map = conversationsOf(account);
        EMConversation conversation = map.get(with);
        if (conversation == null) {
            conversation = new EMConversation(with);
            map.put(with, conversation);
        }
        return conversation;
    }

    /**
     * Files a sent message in the sender's conversation with the recipient and a received copy in
     * the recipient's conversation with the sender.
     */
    synchronized void store(EMMessage sent, boolean unread) {
        String from = sent.getFrom();
        String to = sent.getTo();
        conversation(from, to).appendMessage(sent);
        if (!from.equals(to)) {
            conversation(to, from).appendMessage(new EMMessage(from, to, sent.getBody().getMessage(),
                    sent.getMsgTime(), EMMessage.Direct.RECEIVE, unread, EMMessage.Status.SUCCESS));
        }
    }
}
