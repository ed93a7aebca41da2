package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's Google Play services: Robolectric, the app's host here, has no
 * com.google.android.gms package, so GoogleApiAvailability reports them present (registered for all
 * tests in robolectric.properties).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * Reports Play services as present for any context, so the app never stops to show a Play
     * services error dialog.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * The overload with a minimum APK version answers the same, so no version the app asks for
     * leads to an update prompt.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
