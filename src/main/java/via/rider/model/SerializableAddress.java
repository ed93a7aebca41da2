package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/**
 * An address the rider used or chose: its location, full description and short name.
 */
public class SerializableAddress implements Serializable {

    /**
     * Changing the fields changes the serialized form that stored copies were written with.
     */
    private final double latitude;
    private final double longitude;
    private final String desc;
    private final String shortName;

    /** For the copies the state machine makes of a saved state (Jackson). */
    private SerializableAddress() {
        // Zero coordinates make getLatLng() return null until real values are set.
        this(0, 0, null, null);
    }

    public SerializableAddress(double latitude, double longitude, String desc) {
        // No short name, so getShortName() and getName() return null.
        this(latitude, longitude, desc, null);
    }

    public SerializableAddress(double latitude, double longitude, String desc, String shortName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.desc = desc;
        this.shortName = shortName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return the location, or null for an address that has none yet (0, 0: a place of the places
     * search before its details are fetched)
     */
    public LatLng getLatLng() {
        // Only both being exactly zero counts as "no location": (0, 5) still gives LatLng(0, 5).
        return latitude == 0 && longitude == 0 ? null : new LatLng(latitude, longitude);
    }

    public String getDesc() {
        return desc;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Same value as getShortName; subclasses can override getName alone.
     */
    public String getShortAddress() {
        return shortName;
    }

    /**
     * The name shown for the address; for a plain address this is its short name.
     */
    public String getName() {
        return shortName;
    }
}
