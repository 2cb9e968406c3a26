/*
 * Hosts the chat SDK's conversation list fragment and opens ChatActivity for a tapped
 * conversation, passing the conversation id as the "userId" extra. The activity registers itself
 * as a message listener in onCreate and removes itself in onDestroy. Of the listener callbacks,
 * only onMessageReceived acts, by refreshing the list; the rest are empty.
 */
package com.pelnolio;

import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.ChatActivity;
import com.hyphenate.easeui.ui.ConversationListFragment;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.List;

public class FriendsActivity extends BaseActivity implements EMMessageListener {

	private ConversationListFragment easeConversationListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		easeConversationListFragment = new ConversationListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, easeConversationListFragment).commit();
		// Registered only after easeConversationListFragment is assigned, because
		// onMessageReceived calls refresh on it.
		EMClient.getInstance().chatManager().addMessageListener(this);
		easeConversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
			@Override
			public void onListItemClicked(EMConversation conversation) {
				FriendsActivity.this.startActivity(new Intent(FriendsActivity.this, ChatActivity.class).putExtra("userId", conversation.conversationId()));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the SDK from calling back into this activity after it is destroyed.
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	@Override
	public void onMessageReceived(List<EMMessage> list) {
		// Any incoming message refreshes the whole list, whatever the content of the received
		// list.
		easeConversationListFragment.refresh();
	}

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
