// Stand-in for com.hyphenate.chat.EMMessage of the Hyphenate (Easemob) chat SDK, which is not
// served: one text message between two accounts, as the chat service stores it.
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private String from;
    private final String to;
    private final EMTextMessageBody body;
    private final Direct direct;
    private long msgTime;
    private boolean unread;
    private Status status;

    EMMessage(String from, String to, String text, long msgTime, Direct direct, boolean unread, Status status) {
        this.from = from;
        this.to = to;
        this.body = new EMTextMessageBody(text);
        this.msgTime = msgTime;
        this.direct = direct;
        this.unread = unread;
        this.status = status;
    }

    /**
     * A text message from the logged-in account to username, not sent yet.
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content,
                System.currentTimeMillis(), Direct.SEND, false, Status.CREATE);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public boolean isUnread() {
        return unread;
    }

    public Status status() {
        return status;
    }

    void setFrom(String from) {
        this.from = from;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    void setStatus(Status status) {
        this.status = status;
    }
}
