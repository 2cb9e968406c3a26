// Stand-in for com.hyphenate.chat.EMTextMessageBody of the Hyphenate (Easemob) chat SDK, which is
// not served: the text carried by a text message. Only text messages exist in this stand-in, so
// EMMessage.getBody() hands this type out directly.
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
