/*
 * Builds the ClientInfo attached to frontend requests. It combines device details (client type,
 * app version, OS, package name, manufacturer, model, OS release, Android id, kiosk mode) with a
 * timestamp in seconds and whether location services are on. The Android id is cached in a static
 * field shared by all instances. Version lookups read the app's own package info.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import via.rider.frontend.entity.clientinfo.AppInfo;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.clientinfo.ClientOs;
import via.rider.frontend.entity.clientinfo.ClientTimestamp;
import via.rider.frontend.entity.clientinfo.ClientType;
import via.rider.frontend.entity.clientinfo.DeviceInfo;
import via.rider.infra.utils.LocationUtils;
import via.rider.managers.PlatformConfigManager;

public class ClientInfoFactory {

    private Context context;

    public ClientInfoFactory(Context context) {
        this.context = context;
    }

    /**
     * Once a non-null id is read, it is kept for the life of the process and Settings is not
     * queried again. If all three reads return null, null is returned and the next call tries
     * again.
     */
    private static String cachedAndroidId;
    public static String getAndroidId(Context context) {
        int tries = 0;
        while (cachedAndroidId == null && tries < 3) {
            cachedAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            tries++;
        }
        return cachedAndroidId;
    }

    private DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo =
                new DeviceInfo(ClientType.RIDER, buildAppInfo(context), ClientOs.ANDROID, context.getPackageName(), Build.MANUFACTURER,
                        Build.MODEL, Build.VERSION.RELEASE, getAndroidId(this.context), PlatformConfigManager.KioskModeHelper.isKioskModeEnabled());
        return deviceInfo;
    }

    private AppInfo buildAppInfo(Context context) {
        return new AppInfo(ClientInfoFactory.getVersionName(this.context), ClientInfoFactory.getVersionCode(context));
    }

    /**
     * Failing to find the app's own package is turned into an unchecked IllegalStateException
     * instead of a checked exception.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return Integer.toString(packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The timestamp is epoch milliseconds divided by 1000 as a double, so 1500 ms becomes 1.5
     * seconds. The fraction keeps millisecond precision.
     */
    public ClientInfo buildClientInfo() {
        ClientInfo clientInfo = new ClientInfo(buildDeviceInfo(this.context), new ClientTimestamp((double) (System.currentTimeMillis()) / 1000.0, LocationUtils
                .isLocationServicesEnabled(this.context)));
        return clientInfo;
    }

}
