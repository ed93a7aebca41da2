/*
 * Adds the app name header to each outgoing request.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.utils.AppInfo;

public class AppNameInterceptor extends HeaderInterceptor {
    private final String appName;

    public AppNameInterceptor(AppInfo appInfo) {
        super("x-smooch-appname");
        // The name is captured once here, so the header keeps the value AppInfo returned at
        // construction.
        this.appName = appInfo.getAppName();
    }

    @Nullable
    @Override
    String headerValue() {
        return this.appName;
    }
}
