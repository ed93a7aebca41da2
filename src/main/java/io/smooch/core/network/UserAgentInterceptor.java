/*
 * Sends a User-Agent header that is built once from app and device details.
 */
package io.smooch.core.network;

import androidx.annotation.Nullable;

import io.smooch.core.utils.AppInfo;
import io.smooch.core.utils.DeviceInfo;

public class UserAgentInterceptor extends HeaderInterceptor {
    private final String userAgent;

    public UserAgentInterceptor(AppInfo appInfo, DeviceInfo deviceInfo) {
        super("User-Agent");
        // Example: app "Chat" version "2.1" on maker "M", model "X", OS "Os" "9" gives "Chat/2.1
        // (M X; Os 9)". Non-ASCII characters are stripped later by the base class.
        this.userAgent = String.format("%s/%s (%s %s; %s %s)", appInfo.getAppName(), appInfo.getAppVersion(),
                deviceInfo.getManufacturer(), deviceInfo.getModel(), deviceInfo.getOsName(), deviceInfo.getOsVersion());
    }

    @Nullable
    @Override
    String headerValue() {
        return this.userAgent;
    }
}
