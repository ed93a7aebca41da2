/*
 * Holds one service-area polygon from a backend JSON response. Jackson builds it through the
 * annotated constructor, and the annotated getters write the same keys back out. The boundary
 * arrives as a list of the app's own LatLng points. A second list of Google Maps LatLng points is
 * never read from JSON and stays null until setGoogleTypLatLng fills it. Identity rests on the id
 * alone, so two polygons with the same id but different shapes or labels count as one entry in
 * sets and maps.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.RideSupplier;

/**
 * additional Backend response object model.
 */
public class ServicePolygon implements ManualSelectionPolygon {

    private int mId;
    private boolean mIsManualWhitelistSelection;
    private boolean mShowWalkingMap;
    private List<LatLng> mLatLngList;
    private String mLabel;
    private RideSupplier mRideSupplier;
    private int mCityId;
    private boolean mIsAirport;
    private boolean mOverlay;
    private List<com.google.android.gms.maps.model.LatLng> mGoogleTypLatLng;
    private String mStyle;

    /**
     * Maps each JSON key to a field. Under Jackson's default settings an absent key leaves a
     * primitive at 0 or false and an object at null, so label, bounding_latlngs, ride_supplier and
     * style may all be null.
     */
    @JsonCreator
    public ServicePolygon(@JsonProperty("id") int id,
                          @JsonProperty("manual_whitelist_selection") boolean isManualWhitelistSelection,
                          @JsonProperty("show_walking_map") boolean showWalkingMap,
                          @JsonProperty("bounding_latlngs") List<LatLng> latLngList,
                          @JsonProperty("label") String label,
                          @JsonProperty("city_id") int cityId,
                          @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                          @JsonProperty("is_airport") boolean isAirport,
                          @JsonProperty("overlay") boolean overlay,
                          @JsonProperty("style") String style) {
        mId = id;
        mIsManualWhitelistSelection = isManualWhitelistSelection;
        mShowWalkingMap = showWalkingMap;
        mLatLngList = latLngList;
        mLabel = label;
        mCityId = cityId;
        mRideSupplier = rideSupplier;
        mIsAirport = isAirport;
        mOverlay = overlay;
        mStyle = style;
    }

    @JsonProperty("is_airport")
    public boolean isAirport() {
        return mIsAirport;
    }

    @JsonProperty("city_id")
    public int getCityId() {
        return mCityId;
    }

    @JsonIgnore
    public List<com.google.android.gms.maps.model.LatLng> getGoogleTypLatLngList() {
        return mGoogleTypLatLng;
    }

    @JsonProperty("id")
    public int getId() {
        return mId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("bounding_latlngs")
    public List<LatLng> getLatLngList() {
        return mLatLngList;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("style")
    public String getStyle() {
        return mStyle;
    }

    @JsonProperty("manual_whitelist_selection")
    public boolean isManualWhitelistSelection() {
        return mIsManualWhitelistSelection;
    }

    @JsonProperty("overlay")
    public boolean isOverlay() {
        return mOverlay;
    }

    /**
     * Nothing else fills mGoogleTypLatLng, so code that draws with Google Maps types must call
     * this after parsing. The list reference is stored as passed, without a copy.
     */
    public void setGoogleTypLatLng(List<com.google.android.gms.maps.model.LatLng> googleTypLatLng) {
        mGoogleTypLatLng = googleTypLatLng;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setIsManualWhitelistSelection(boolean isManualWhitelistSelection) {
        mIsManualWhitelistSelection = isManualWhitelistSelection;
    }

    /**
     * Carries the same overlay key as the constructor parameter and the getter, and lets the flag
     * change after construction.
     */
    @JsonProperty("overlay")
    public void setOverlay(boolean isOverlay) {
        mOverlay = isOverlay;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    @JsonProperty("show_walking_map")
    public boolean showWalkingMap() {
        return mShowWalkingMap;
    }

    @Override
    public String toString() {
        return "ServicePolygon{" +
               "mId=" +
               mId +
               ", mIsManualWhitelistSelection=" +
               mIsManualWhitelistSelection +
               ", mShowWalkingMap=" +
               mShowWalkingMap +
               ", mLatLngList=" +
               mLatLngList +
               ", mLabel='" +
               mLabel +
               '\'' +
               ", mRideSupplier=" +
               mRideSupplier +
               ", mCityId=" +
               mCityId +
               ", mIsAirport=" +
               mIsAirport +
               ", mOverlay=" +
               mOverlay +
               ", mGoogleTypLatLng=" +
               mGoogleTypLatLng +
               ", mStyle=" +
               mStyle +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        // Compares by mId only: polygons with id 7 labelled A and B are equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServicePolygon)) {
            return false;
        }
        ServicePolygon otherServicePolygon = (ServicePolygon) o;
        return mId == otherServicePolygon.mId;
    }

    @Override
    public int hashCode() {
        // Returning the id itself keeps polygons that are equal under equals (same mId) at the
        // same hash value.
        return mId;
    }
}
