// Stand-in for the Play Core in-app update library (com.google.android.play.core), which no reachable registry serves. There is no Play Store here: no update is ever available.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
