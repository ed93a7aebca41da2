// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

import android.app.Application;

import java.util.Map;
import java.util.UUID;

public final class Smooch {
    private static InitializationStatus initializationStatus = InitializationStatus.UNKNOWN;
    private static Settings settings;
    private static String firebaseToken;
    private static Conversation conversation;
    private static MessageModifierDelegate messageModifierDelegate;
    private static ConversationDelegate conversationDelegate;

    private Smooch() {
    }

    /**
     * No server is reached here: the callback runs at once on the calling thread, with 200 when
     * the settings carry an integration id and 400 otherwise, while the real SDK initializes over
     * the network.
     */
    public static synchronized void init(Application application, Settings settings, SmoochCallback<InitializationStatus> callback) {
        Smooch.settings = settings;
        initializationStatus = settings != null && settings.getIntegrationId() != null
                ? InitializationStatus.SUCCESS : InitializationStatus.ERROR;
        if (initializationStatus == InitializationStatus.SUCCESS && conversation == null) {
            conversation = new Conversation(UUID.randomUUID().toString());
        }
        if (callback != null) {
            callback.run(new SmoochCallback.Response<>(initializationStatus == InitializationStatus.SUCCESS ? 200 : 400,
                    initializationStatus == InitializationStatus.SUCCESS ? null : "Invalid settings", initializationStatus));
        }
    }

    public static synchronized InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static synchronized void setFirebaseCloudMessagingToken(String token) {
        firebaseToken = token;
    }

    public static synchronized Conversation getConversation() {
        return conversation;
    }

    public static synchronized void setMessageModifierDelegate(MessageModifierDelegate delegate) {
        messageModifierDelegate = delegate;
    }

    public static synchronized void setConversationDelegate(ConversationDelegate delegate) {
        conversationDelegate = delegate;
    }

    /**
     * Only the one in-memory conversation is updated here, and any other id gets a 404 without a
     * server request.
     */
    public static void updateConversationById(String conversationId, String displayName, String description,
                                              String iconUrl, Map<String, Object> metadata,
                                              SmoochCallback<Conversation> callback) {
        Conversation target;
        synchronized (Smooch.class) {
            target = conversation != null && conversation.getId().equals(conversationId) ? conversation : null;
            if (target != null) {
                target.update(displayName, description, iconUrl, metadata);
            }
        }
        if (callback != null) {
            callback.run(target != null
                    ? new SmoochCallback.Response<>(200, null, target)
                    : new SmoochCallback.Response<>(404, "Conversation not found", null));
        }
    }
}
