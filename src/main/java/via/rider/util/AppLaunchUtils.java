package via.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class AppLaunchUtils {

    /**
     * Check if an app is installed and launchable
     *
     * @param context The context to check the app
     * @param packageName   The app package name to check
     * @return {@code true} if the app is launchable, {@code false} otherwise
     */
    public static boolean isAppLaunchable(@NonNull Context context, @NonNull String packageName) {
        // Launchable means the app is installed, enabled and has a launcher intent.
        final PackageManager packageManager = context.getPackageManager();
        boolean isLaunchable = false;

        try {
            if (packageManager.getApplicationInfo(packageName, 0).enabled
                    && packageManager.getLaunchIntentForPackage(packageName) != null) {
                isLaunchable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app is not installed
        }

        return isLaunchable;
    }
}
