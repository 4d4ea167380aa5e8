/* Stand-in for the Hyphenate IM SDK: the messages exchanged with one user or group. */
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    final List<EMMessage> messages = new CopyOnWriteArrayList<>();

    public List<EMMessage> getAllMessages() {
        return messages;
    }
}
