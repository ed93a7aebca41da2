/*
 * Forwards location availability and result callbacks to another LocationCallback reachable only
 * through a SoftReference, so registering this wrapper with the location client does not by itself
 * keep the target alive. Once the reference is cleared, updates are silently dropped.
 */
package via.rider.controllers.googlemap;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

public class SafeLocationCallback extends LocationCallback {

    private final SoftReference<LocationCallback> callbackRef;

    public SafeLocationCallback(LocationCallback callback) {
        callbackRef = new SoftReference<>(callback);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // Base behaviour runs first, then the update is forwarded only while the target still
        // exists.
        super.onLocationAvailability(locationAvailability);
        if (callbackRef.get() != null) {
            callbackRef.get().onLocationAvailability(locationAvailability);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        if (callbackRef.get() != null) {
            callbackRef.get().onLocationResult(locationResult);
        }
    }
}
