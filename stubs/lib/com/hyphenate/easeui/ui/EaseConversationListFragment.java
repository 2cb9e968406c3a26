// Stand-in for com.hyphenate.easeui.ui.EaseConversationListFragment of the EaseUI library (not
// served): lists the logged-in account's conversations from the chat SDK, newest first, each with
// the other account's name, the last message, its time and the unread count. Its layouts are
// src/main/res/layout/ease_fragment_conversation_list.xml and ease_row_chat_history.xml.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    protected final List<EMConversation> conversationList = new ArrayList<>();
    protected ListView conversationListView;
    private ConversationAdapter adapter;
    private EaseConversationListItemClickListener listItemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conversationListView = (ListView) view.findViewById(R.id.ease_conversation_list);
        conversationListView.setEmptyView(view.findViewById(R.id.ease_conversation_empty));
        adapter = new ConversationAdapter();
        conversationListView.setAdapter(adapter);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversationList.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        conversationListView = null;
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        listItemClickListener = listener;
    }

    /**
     * Reloads the list from the chat SDK; callable from any thread (it runs on the main thread).
     */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadConversationList();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadConversationList();
                }
            });
        }
    }

    private void loadConversationList() {
        if (adapter == null) {
            // Not shown yet (or any more); onResume loads it.
            return;
        }
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        conversationList.clear();
        conversationList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
            }
            EMConversation conversation = getItem(position);
            EMMessage last = conversation.getLastMessage();
            // Each row shows the bare conversation id as the name, the raw text body as the
            // message and the time always as month-day hour:minute. EaseUI's own rows differ: they
            // show the user's nickname (or the group name) through EaseUserUtils, a digest of any
            // message type with smileys, and a DateUtils timestamp whose form depends on how old
            // the message is.
            int unread = conversation.getUnreadMsgCount();
            ((TextView) convertView.findViewById(R.id.ease_conversation_name)).setText(conversation.conversationId());
            ((TextView) convertView.findViewById(R.id.ease_conversation_message)).setText(last.getBody().getMessage());
            ((TextView) convertView.findViewById(R.id.ease_conversation_time)).setText(timeFormat.format(new Date(last.getMsgTime())));
            TextView unreadView = (TextView) convertView.findViewById(R.id.ease_conversation_unread);
            unreadView.setText(String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
