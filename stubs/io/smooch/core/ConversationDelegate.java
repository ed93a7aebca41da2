// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

import java.util.List;

public interface ConversationDelegate {
    void onMessagesReceived(Conversation conversation, List<Message> messages);

    void onMessagesReset(Conversation conversation, List<Message> messages);

    void onSmoochConnectionStatusChanged(SmoochConnectionStatus status);

    void onSmoochHidden();
}
