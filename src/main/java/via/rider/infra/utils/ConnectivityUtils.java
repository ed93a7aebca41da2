/*
 * Tells whether the device has a network by asking the system ConnectivityManager for its active
 * network.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    /**
     * True when the device has an active network that is connected or connecting.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        // A missing context or service counts as offline instead of failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts, so this can be true before any data
        // can flow.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
