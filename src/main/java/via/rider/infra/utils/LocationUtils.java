/*
 * Tells whether the device can supply a location by asking the system LocationManager about its
 * GPS and network providers.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * True when either the GPS or the network location provider is on.
     */
    public static boolean isLocationServicesEnabled(Context context) {
        // A null context or a missing service gives false.
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either provider alone is enough; the network provider is checked only when GPS is off.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
