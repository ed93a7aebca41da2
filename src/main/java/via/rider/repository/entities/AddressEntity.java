/*
 * Stores search-result addresses as Room rows and converts between them and
 * android.location.Address. The @Ignore constructor copies the kept fields out of an Address, and
 * toAddress builds a new Address from them. Only the feature name, the first address line, the
 * coordinates and the place id extra survive the round trip. Room loads rows through the no-arg
 * constructor and the setters.
 */
package via.rider.repository.entities;

import android.location.Address;
import android.os.Bundle;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Locale;

import via.rider.model.AddressType;

/**
 * Room table of addresses found by a search, so the list can be shown again; the address type is
 * the AddressType ordinal (0 pickup, 1 dropoff).
 */
@Entity
public class AddressEntity {

    /**
     * Bundle key under which the place id travels in an Address's extras. Both the constructor and
     * toAddress read or write with it, so it must match the key used by whoever fills those
     * extras.
     */
    private static final String PLACE_ID_EXTRA =
            "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID";

    /**
     * Room assigns the id on insert; a new, unsaved entity holds 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Holds an AddressType ordinal, so reordering the AddressType constants would change the
     * meaning of rows already stored.
     */
    private int addressType;
    private String featureName;
    private String addressLine;
    private double latitude;
    private double longitude;
    private String placeId;

    public AddressEntity() {
    }

    @Ignore
    public AddressEntity(Address address, AddressType addressType) {
        this.addressType = addressType.ordinal();
        this.featureName = address.getFeatureName();
        this.addressLine = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
        // placeId is null when there are no extras or when the key is absent from them.
        this.placeId = address.getExtras() != null ? address.getExtras().getString(PLACE_ID_EXTRA) : null;
    }

    /**
     * The stored address as an Address again, with the place id in its extras.
     */
    public Address toAddress() {
        // Uses the device locale at read time, not the locale the original Address had.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(featureName);
        // A null line is skipped, so the rebuilt Address has no address lines.
        if (addressLine != null) {
            address.setAddressLine(0, addressLine);
        }
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Extras are attached only when a place id was stored; otherwise the Address gets none.
        if (placeId != null) {
            Bundle extras = new Bundle();
            extras.putString(PLACE_ID_EXTRA, placeId);
            address.setExtras(extras);
        }
        return address;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
