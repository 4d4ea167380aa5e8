/* Stand-in for the Hyphenate IM SDK: keeps messages per conversation in memory and tells the listeners. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final CopyOnWriteArrayList<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    /** The conversation with a user (or a group), created when first asked for. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.computeIfAbsent(id, key -> new EMConversation());
    }

    /** Sending stores the message in the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        getConversation(message.getTo()).messages.add(message);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Delivers messages that arrive for this user: stored per sender (per group for group messages), then passed to every listener. */
    public void receiveMessages(List<EMMessage> messages) {
        for (EMMessage m : messages) {
            getConversation(m.getChatType() == EMMessage.ChatType.GroupChat ? m.getTo() : m.getFrom()).messages.add(m);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }
}
