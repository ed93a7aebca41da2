// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class Conversation {
    private final String id;
    private String displayName;
    private String description;
    private String iconUrl;
    private final Map<String, Object> metadata = new HashMap<>();

    Conversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    void update(String displayName, String description, String iconUrl, Map<String, Object> metadata) {
        if (displayName != null) this.displayName = displayName;
        if (description != null) this.description = description;
        if (iconUrl != null) this.iconUrl = iconUrl;
        if (metadata != null) this.metadata.putAll(metadata);
    }
}
