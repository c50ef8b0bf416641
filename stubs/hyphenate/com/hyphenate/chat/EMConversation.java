// Stand-in for the Hyphenate chat SDK, keeping conversations on the device.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages live in memory; getAllMessages returns a copy.
 */
public class EMConversation {
    private final String id;
    final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
