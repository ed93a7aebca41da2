// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

import java.util.List;

public abstract class ConversationDelegateAdapter implements ConversationDelegate {
    @Override
    public void onMessagesReceived(Conversation conversation, List<Message> messages) {
    }

    @Override
    public void onMessagesReset(Conversation conversation, List<Message> messages) {
    }

    @Override
    public void onSmoochConnectionStatusChanged(SmoochConnectionStatus status) {
    }

    @Override
    public void onSmoochHidden() {
    }
}
