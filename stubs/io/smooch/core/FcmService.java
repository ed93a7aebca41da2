// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves. No server is reached: init succeeds and the conversation is kept in memory.
package io.smooch.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import org.json.JSONObject;

public class FcmService {
    /**
     * Push messages meant for the chat are handed here. As the SDK does, a chat push
     * ("smoochNotification") is shown as a notification of its message's author and text.
     */
    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
        if (data == null || !"true".equals(data.get("smoochNotification")) || data.get("message") == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(data.get("message"));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("smooch", "Chat", NotificationManager.IMPORTANCE_HIGH));
            manager.notify(message.optString("_id").hashCode(), new NotificationCompat.Builder(context, "smooch")
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(message.optString("name"))
                    .setContentText(message.optString("text"))
                    .setAutoCancel(true)
                    .build());
        } catch (org.json.JSONException e) {
            // not a chat message: nothing to show
        }
    }
}
