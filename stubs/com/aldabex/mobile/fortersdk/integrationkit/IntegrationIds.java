// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Context;
import android.provider.Settings;

public final class IntegrationIds {
    private IntegrationIds() {
    }

    /** The device's Android id, or "failure" when there is none. */
    public static String getIntegrationId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? "failure" : id;
    }

    /** An id kept in the app's preferences, made once. */
    public static String getFallbackId(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("aldabex-ids", Context.MODE_PRIVATE);
        String id = prefs.getString("fallback", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("fallback", id).apply();
        }
        return id;
    }
}
