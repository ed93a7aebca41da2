// Stand-in for the Lokalise Android SDK (com.lokalise.sdk), which no reachable registry serves.
// No translations are downloaded: the app's own string resources are used as they are.
package com.lokalise.sdk;

import android.content.Context;

public final class Lokalise {
    private static String sdkToken;
    private static String projectId;

    private Lokalise() {
    }

    public static void init(Context context, String sdkToken, String projectId) {
        Lokalise.sdkToken = sdkToken;
        Lokalise.projectId = projectId;
    }

    public static void updateTranslations() {
    }
}
