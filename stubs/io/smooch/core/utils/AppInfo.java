// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
package io.smooch.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
    private final String appName;
    private final String appVersion;

    public AppInfo(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        appName = label != null ? label.toString() : context.getPackageName();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        appVersion = version;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
