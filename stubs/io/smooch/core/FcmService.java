// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

import android.content.Context;

import java.util.Map;

public class FcmService {
    /** Push messages meant for the chat are handed here; with no chat server there is nothing to show. */
    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
    }
}
