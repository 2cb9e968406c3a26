// Stand-in for com.hyphenate.chat.EMChatManager of the Hyphenate (Easemob) chat SDK, which is not
// served: the logged-in account's conversations and the message listeners.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    // The logged-in account's conversations once loaded; null until then.
    private Map<String, EMConversation> loaded;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Brings the logged-in account's conversations into memory (none when nobody is logged in).
     */
    public synchronized void loadAllConversations() {
        String user = client.getCurrentUser();
        loaded = user == null ? new HashMap<String, EMConversation>() : client.conversationsOf(user);
    }

    /**
     * The logged-in account's conversations by the other account's name, loading them if needed.
     */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> map;
        synchronized (this) {
            if (loaded == null) {
                loadAllConversations();
            }
            map = loaded;
        }
        synchronized (client) {
            return new HashMap<>(map);
        }
    }

    /**
     * The logged-in account's conversation with username, or null when they have none.
     */
    public EMConversation getConversation(String username) {
        return getAllConversations().get(username);
    }

    /**
     * Hands the message to the service, which stores it for both accounts; the listeners are told
     * of its new status. Without a logged-in account it fails.
     */
    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null) {
            message.setStatus(EMMessage.Status.FAIL);
        } else {
            message.setFrom(user);
            message.setMsgTime(System.currentTimeMillis());
            message.setStatus(EMMessage.Status.SUCCESS);
            client.store(message, true);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageChanged(message, message.status());
        }
    }

    /**
     * The service's side of a text that another account sends to the logged-in one, as its push
     * brings it (no SDK call): stored for both accounts, and the listeners told it was received.
     */
    public void deliver(String from, String text) {
        client.store(new EMMessage(from, client.getCurrentUser(), text, System.currentTimeMillis(),
                EMMessage.Direct.SEND, false, EMMessage.Status.SUCCESS), true);
        List<EMMessage> received = Collections.singletonList(getConversation(from).getLastMessage());
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(received);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    synchronized void unload() {
        loaded = null;
    }
}
