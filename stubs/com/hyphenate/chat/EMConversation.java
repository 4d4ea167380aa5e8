/* Stand-in for the Hyphenate IM SDK: the messages exchanged with one user or group. */
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    private final String id;
    final List<EMMessage> messages = new CopyOnWriteArrayList<>();

    EMConversation(String id) {
        this.id = id;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
