// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

public class ConversationDetails {
    private final String conversationId;

    public ConversationDetails(String conversationId) {
        this.conversationId = conversationId;
    }

}
