/* Stand-in for the Hyphenate (EaseMob) IM SDK: a received text message. */
package com.hyphenate.chat;

import java.util.UUID;

public class EMMessage {
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private final EMTextMessageBody body;

    private EMMessage(String text) {
        body = new EMTextMessageBody(text);
    }

    /** A text message as the IM server hands it to this client. */
    public static EMMessage createReceivedTextMessage(String text) {
        return new EMMessage(text);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }
}
