/*
 * Notified on a route change with a non-null HeadingLocation plus current and previous LatLng,
 * either possibly null.
 */
package via.rider.callbacks.walking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.HeadingLocation;

public interface MapRouteListener {
    void onRouteChanged(@NonNull HeadingLocation location, @Nullable LatLng latLng, @Nullable LatLng prevLatLng);
}
