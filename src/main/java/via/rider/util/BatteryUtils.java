/*
 * Reads battery and power state from system services through the application instance.
 */
package via.rider.util;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import via.rider.ViaRiderApplication;

public class BatteryUtils {
    /**
     * Returns the charge as a percentage from the capacity property, or null when the battery
     * service can't be obtained.
     */
    public static Integer getBatteryLevel() {
        Integer batteryLevel = null;

        BatteryManager batteryManager = (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);

        if (batteryManager != null) {
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        return batteryLevel;
    }

    public static boolean isCharging(){
        boolean isCharging = false;

        BatteryManager batteryManager = (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);

        // BatteryManager.isCharging exists only from API 23, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCharging = batteryManager.isCharging();
        }

        return isCharging;
    }

    public static boolean isPowerSaveMode() {
        PowerManager powerManager = (PowerManager) ViaRiderApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // Reports whether the system battery saver is on.
        return powerManager.isPowerSaveMode();
    }
}
