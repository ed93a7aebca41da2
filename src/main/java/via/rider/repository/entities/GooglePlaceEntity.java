/*
 * Caches a place lookup as a Room table row, with the place id as primary key plus name,
 * coordinates and a stored-at timestamp. Room builds rows through the five-argument constructor,
 * and the ignored constructor copies a PlacesResult and stamps it with the current time.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import via.rider.frontend.entity.google.PlacesResult;

@Entity
public class GooglePlaceEntity {

    @NonNull
    @PrimaryKey
    private String placeId;
    private String name;
    private double latitude;
    private double longitude;
    private long updatedAt;

    public GooglePlaceEntity(@NonNull String placeId, String name, double latitude, double longitude, long updatedAt) {
        this.placeId = placeId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.updatedAt = updatedAt;
    }

    /**
     * Reads getGeometry().getLocation() without null checks, so a result lacking geometry or
     * location throws NullPointerException here rather than producing a row without coordinates.
     */
    @Ignore
    public GooglePlaceEntity(@NonNull PlacesResult placesResult) {
        this.setPlaceId(placesResult.getPlaceId());
        this.setName(placesResult.getName());
        this.setLatitude(placesResult.getGeometry().getLocation().getLat());
        this.setLongitude(placesResult.getGeometry().getLocation().getLng());
        // updatedAt holds epoch milliseconds of when this object was built, not a time taken from
        // the place data, so any age check on the cache measures from the moment of construction.
        this.setUpdatedAt(System.currentTimeMillis());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getPlaceId() {
        return placeId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceId(@NonNull String placeId) {
        this.placeId = placeId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
