package via.rider.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GooglePlayServicesUtils {

    /**
     * Returns true if Google Play Services are available
     * @param context context
     * @return true if Google Play Services are available
     */
    public static boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        // Any result other than SUCCESS, including an update being required, counts as
        // unavailable.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
