package com.hyphenate.easeui.ui;

/**
 * The conversation list of the friends screen: the logged-in chat account's conversations, as
 * EaseConversationListFragment shows them.
 */
public class ConversationListFragment extends EaseConversationListFragment {
}
