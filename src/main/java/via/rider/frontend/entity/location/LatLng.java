/*
 * Holds a point as two doubles, read and written under the "lat"/"lng" keys, and converts to and
 * from the Google Maps LatLng type. Equality and hashing work on the exact bit patterns of both
 * values.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point on the map as the backend sends and receives it.
 */
public class LatLng implements Serializable {

    private final double lat;
    private final double lng;

    @JsonCreator
    public LatLng(@JsonProperty("lat") double lat,
                  @JsonProperty("lng") double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public static LatLng fromGoogle(com.google.android.gms.maps.model.LatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    @JsonProperty("lat")
    public double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return lng;
    }

    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getGoogleStyleLatLng() {
        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }

    /**
     * @return whether the latitude and longitude lie within their ranges
     */
    @JsonIgnore
    public boolean isValid() {
        // The bounds are inclusive, so (90, 180) passes; NaN fails every comparison and so makes
        // the result false.
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /**
     * The "lat,lng" form used in query parameters.
     */
    public String toQuery() {
        // Locale.US forces a dot as the decimal separator whatever the device locale, and %f keeps
        // six decimals: (32.1, 34.8) gives "32.100000,34.800000".
        return String.format(Locale.US, "%f,%f", lat, lng);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
        // equals consistent with the bit-based hashCode.
        return Double.compare(other.lat, lat) == 0 && Double.compare(other.lng, lng) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lng);
        // Folds the 64-bit mix into an int by XORing its high and low halves.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "LatLng{" + "lat=" + lat + ", lng=" + lng + '}';
    }
}
