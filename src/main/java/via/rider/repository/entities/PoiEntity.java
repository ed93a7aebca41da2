/*
 * Stores a point of interest as a Room row keyed by poiId, holding display text, coordinates, map
 * flags, colours, a link, two tap actions and a walking time. Room fills it through the
 * no-argument constructor and setters, while app code can use the all-fields constructor.
 * getLatLng and getLocation wrap the stored coordinates in map and location types without adding
 * columns. equals compares every stored field, whereas hashCode uses only poiId.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.location.PoiType;
import via.rider.repository.convertors.StationTypeConverter;

@Entity
public class PoiEntity {

    private String title;
    private double latitude;
    private double longitude;
    private String description;
    private String shortDescription;
    private String detailedIdentifier;
    @NonNull
    @PrimaryKey
    private String poiId;
    /**
     * The type column is written and read through StationTypeConverter, because Room cannot store
     * PoiType directly.
     */
    @TypeConverters(StationTypeConverter.class)
    private PoiType mPoiType;
    /**
     * These four flags are columns and all take part in equals, so toggling isFavorite makes an
     * entity unequal to its earlier copy even though both keep the same hash code.
     */
    private boolean isFavorite;
    private boolean isOnMap;
    private boolean isTextOnMap;
    private boolean isManuallySelected;
    private String mainColor;
    private String secondaryColor;
    private String linkTitle;
    private String linkUrl;
    private long walkingTimeToWlp;
    private String actionOnDropoffTap;
    private String actionOnPickupTap;

    public PoiEntity() {
        // Empty constructor is needed by room.
    }

    /**
     * The parameter order differs from the field order: linkTitle and linkUrl come before
     * mainColor and secondaryColor, and walkingTimeToWlp comes last. Many neighbouring parameters
     * are Strings, so swapping two of them still compiles and silently stores values in the wrong
     * columns.
     */
    @Ignore
    public PoiEntity(String title, double latitude, double longitude, String description, String shortDescription,
                     String detailedIdentifier, @NonNull String poiId, PoiType poiType, boolean isFavorite,
                     boolean isOnMap, boolean isTextOnMap, boolean isManuallySelected, String linkTitle, String linkUrl,
                     String mainColor, String secondaryColor, String actionOnDropoffTap,
                     String actionOnPickupTap, long walkingTimeToWlp) {

        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.shortDescription = shortDescription;
        this.detailedIdentifier = detailedIdentifier;
        this.poiId = poiId;
        this.mPoiType = poiType;
        this.isFavorite = isFavorite;
        this.isOnMap = isOnMap;
        this.isTextOnMap = isTextOnMap;
        this.isManuallySelected = isManuallySelected;
        this.mainColor = mainColor;
        this.secondaryColor = secondaryColor;
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        this.walkingTimeToWlp = walkingTimeToWlp;
        this.actionOnDropoffTap = actionOnDropoffTap;
        this.actionOnPickupTap = actionOnPickupTap;
    }

    public String getActionOnDropoffTap() {
        return actionOnDropoffTap;
    }

    public String getActionOnPickupTap() {
        return actionOnPickupTap;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedIdentifier() {
        return detailedIdentifier;
    }

    @Ignore
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Like getLatLng, this creates a fresh Location on each call from the same two stored doubles,
     * so changes to the returned object do not reach the entity.
     */
    @Ignore
    public Location getLocation() {
        return new Location(latitude, longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getPoiId() {
        return poiId;
    }

    public PoiType getPoiType() {
        return mPoiType;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTitle() {
        return title;
    }

    public long getWalkingTimeToWlp() {
        return walkingTimeToWlp;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isManuallySelected() {
        return isManuallySelected;
    }

    public boolean isOnMap() {
        return isOnMap;
    }

    public boolean isTextOnMap() {
        return isTextOnMap;
    }

    public void setActionOnDropoffTap(String actionOnDropoffTap) {
        this.actionOnDropoffTap = actionOnDropoffTap;
    }

    public void setActionOnPickupTap(String actionOnPickupTap) {
        this.actionOnPickupTap = actionOnPickupTap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailedIdentifier(String detailedIdentifier) {
        this.detailedIdentifier = detailedIdentifier;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public void setManuallySelected(boolean manuallySelected) {
        isManuallySelected = manuallySelected;
    }

    public void setOnMap(boolean onMap) {
        isOnMap = onMap;
    }

    /**
     * poiId is the primary key. equals calls poiId.equals directly, so an entity whose poiId is
     * set to null throws NullPointerException when it is the receiver of equals.
     */
    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiType(PoiType poiType) {
        this.mPoiType = poiType;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setTextOnMap(boolean textOnMap) {
        isTextOnMap = textOnMap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWalkingTimeToWlp(long walkingTimeToWlp) {
        this.walkingTimeToWlp = walkingTimeToWlp;
    }

    /**
     * Hashes only poiId, which equals always compares, so equal entities share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(poiId);
    }

    @Ignore
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        // instanceof also rejects null, so equals(null) returns false without reaching the field
        // reads.
        if (!(obj instanceof PoiEntity)) {
            return false;
        }

        PoiEntity poiEntity = (PoiEntity) obj;

        if (!Objects.equals(this.title, poiEntity.title)) {
            return false;
        }
        if (!Objects.equals(this.detailedIdentifier, poiEntity.detailedIdentifier)) {
            return false;
        }
        // Doubles are compared with !=. Under Java rules a NaN coordinate never equals itself,
        // while 0.0 and -0.0 compare equal.
        if (this.latitude != poiEntity.latitude) {
            return false;
        }
        if (this.longitude != poiEntity.longitude) {
            return false;
        }
        if (!Objects.equals(this.shortDescription, poiEntity.shortDescription)) {
            return false;
        }
        if (!Objects.equals(this.description, poiEntity.description)) {
            return false;
        }
        // Only the receiver's poiId is dereferenced. A null poiId on the other entity gives false,
        // while a null poiId on this entity throws.
        if (!this.poiId.equals(poiEntity.poiId)) {
            return false;
        }

        if (this.isOnMap != poiEntity.isOnMap) {
            return false;
        }

        if (this.isTextOnMap != poiEntity.isTextOnMap) {
            return false;
        }

        if (this.isFavorite != poiEntity.isFavorite) {
            return false;
        }

        if (this.isManuallySelected != poiEntity.isManuallySelected) {
            return false;
        }

        if (!Objects.equals(this.mainColor, poiEntity.mainColor)) {
            return false;
        }

        if (!Objects.equals(this.secondaryColor, poiEntity.secondaryColor)) {
            return false;
        }

        if (!Objects.equals(this.linkTitle, poiEntity.linkTitle)) {
            return false;
        }

        if (!Objects.equals(this.linkUrl, poiEntity.linkUrl)) {
            return false;
        }

        if (this.walkingTimeToWlp != poiEntity.walkingTimeToWlp) {
            return false;
        }

        if (!Objects.equals(this.actionOnDropoffTap, poiEntity.actionOnDropoffTap)) {
            return false;
        }

        if (!Objects.equals(this.actionOnPickupTap, poiEntity.actionOnPickupTap)) {
            return false;
        }

        // The type is compared by reference with !=, not with equals, so only the identical
        // PoiType instance matches.
        if (this.mPoiType != poiEntity.mPoiType) {
            return false;
        }

        return true;
    }
}
