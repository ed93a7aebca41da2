/*
 * Keeps one process-wide pair of Google location types, one for the pickup address and one for the
 * dropoff, taken from address results and read back per address type; setting the pickup also
 * clears the dropoff.
 */
package via.rider;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.google.Geometry;
import via.rider.model.AddressType;
import via.rider.util.address.finder.AddressResult;

public class LocationTypeHolder {
    private static LocationTypeHolder instance;
    private Geometry.GoogleLocationType pickupLocationType;
    private Geometry.GoogleLocationType dropoffLocationType;

    public static LocationTypeHolder getInstance() {
        if (instance == null) {
            instance = new LocationTypeHolder();
        }
        return instance;
    }

    private LocationTypeHolder() {}

    public void clearLocationType(AddressType addressType) {
        setLocationType(addressType, null);
    }

    public Geometry.GoogleLocationType getLocationType(AddressType addressType) {
        switch (addressType) {
            case PICKUP:
                return pickupLocationType;
            case DROPOFF:
                return dropoffLocationType;
            // Any other address type reads as null, and setLocationType ignores it.
            default:
                return null;
        }
    }

    public void setLocationType(AddressType addressType,
                                @Nullable AddressResult addressResult) {
        final Geometry.GoogleLocationType googleLocationType =
                addressResult != null ? addressResult.getAddress().getLocationType() : null;
        switch (addressType) {
            case PICKUP:
                pickupLocationType = googleLocationType;
                // Setting a pickup, even to null, drops the stored dropoff type, so a dropoff type
                // survives only if it was set after the current pickup.
                dropoffLocationType = null;
                break;
            case DROPOFF:
                dropoffLocationType = googleLocationType;
                break;
        }
    }
}
