/*
 * Shows one chat conversation and sends typed text to the partner through the chat SDK's EMClient
 * singleton. onCreateView reads the partner id, wires the list adapter to messageRow, registers
 * this fragment as a message listener and loads the conversation; onDestroyView unregisters it.
 * Sending and incoming partner messages both end in refreshMessages, which reloads the whole
 * conversation instead of appending. Incoming callbacks post their work to the UI thread before
 * touching views.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.pelnolio.adapter.EpinBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat with the account in the "userId" argument: its messages, oldest first, and an input line
 * whose text is sent to that account.
 */
public class ChatFragment extends Fragment implements EMMessageListener {

    /**
     * Partner id from the arguments; it is also the conversation key and the sender filter in
     * onMessageReceived.
     */
    private String toChatUsername;
    private ListView messageListView;
    private EditText inputText;
    private final EpinBaseAdapter adapter = new EpinBaseAdapter();
    /**
     * Month-day hour:minute, for example 03-07 14:05, with no year.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The fragment must be created with arguments, since getArguments() is dereferenced
        // directly here.
        toChatUsername = getArguments().getString("userId");
        ((TextView) view.findViewById(R.id.chat_title)).setText(toChatUsername);
        view.findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        messageListView = (ListView) view.findViewById(R.id.chat_message_list);
        // Each row is built by messageRow from the EMMessage at that position.
        adapter.setListener(new EpinBaseAdapter.ItemViewCreator<EMMessage>() {
            @Override
            public View createItemView(int position, View convertView, ViewGroup parent, EMMessage message) {
                return messageRow(convertView, parent, message);
            }
        });
        messageListView.setAdapter(adapter);
        inputText = (EditText) view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(inputText.getText().toString());
            }
        });
        // Registered only after the list and adapter exist, because every matching callback
        // reloads the list.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refreshMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it this fragment would keep getting
        // callbacks after its views are gone.
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /**
     * Sends the text to the chat partner; an empty text is not sent.
     */
    private void sendTextMessage(String content) {
        // Covers both null and an empty string; whitespace-only text is still sent.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMClient.getInstance().chatManager().sendMessage(message);
        // Only a FAIL status right after sendMessage keeps the text in the input for another try;
        // any other status clears the input and reloads the list.
        if (message.status() == EMMessage.Status.FAIL) {
            Toast.makeText(getActivity(), "消息发送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        inputText.setText("");
        refreshMessages();
    }

    /**
     * Reloads the conversation's messages and marks them read.
     */
    private void refreshMessages() {
        adapter.refresh();
        // Null when no conversation with this partner exists yet, which leaves the list empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        List<EMMessage> messages = new ArrayList<>();
        if (conversation != null) {
            // Every reload marks the conversation read, so messages that arrive while the chat is
            // open are marked read as soon as they are shown.
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.setData(messages, 1);
        if (!messages.isEmpty()) {
            // Scrolls to the newest message; with 12 messages this selects index 11.
            messageListView.setSelection(messages.size() - 1);
        }
    }

    /**
     * One message: own messages on the right, the partner's on the left.
     */
    private View messageRow(View convertView, ViewGroup parent, EMMessage message) {
        // Reuses a recycled row when the list offers one and inflates only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        }
        // Only SEND counts as sent; every other direction is laid out as received.
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        ((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
        ((TextView) convertView.findViewById(R.id.chat_row_time)).setText(timeFormat.format(new Date(message.getMsgTime())));
        TextView content = (TextView) convertView.findViewById(R.id.chat_row_content);
        content.setText(message.getBody().getMessage());
        // Sent and received rows get different background colors.
        content.setBackgroundColor(sent ? 0xFFA0E75A : 0xFFFFFFFF);
        return convertView;
    }

    /**
     * Back leaves the chat page.
     */
    public void onBackPressed() {
        // Finishes the hosting activity, so the whole screen closes, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        for (EMMessage message : list) {
            // One reload shows the whole batch, so the first message from the partner schedules it
            // and the method returns; messages from other senders are ignored.
            if (toChatUsername.equals(message.getFrom())) {
                // A detached fragment has no activity, and such a callback is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, because the fragment can be removed
                            // between posting and running.
                            if (isAdded()) {
                                refreshMessages();
                            }
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * This and the callbacks below are part of EMMessageListener but do nothing here.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
