/*
 * Holds the details of a ride's vehicle. The annotated constructor reads them from JSON, and they
 * are written back under the same keys. Six fields are plain strings, and the seventh is a
 * UserVisibleLocation for the vehicle's current position. None is checked, so any may be null when
 * its key is missing.
 */
package via.rider.frontend.entity.van;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.location.UserVisibleLocation;

/**
 * The vehicle of a ride: plate, model, photo, QR code and where it is now.
 */
public class VanInfo implements Serializable {

    /**
     * plateNumber and plateNumberStr come from two separate keys, "plate_number" and
     * "plate_number_str", and neither is derived from the other here.
     */
    private final String plateNumber;
    private final String plateNumberStr;
    private final String vanModel;
    private final String vanDescriptionSecond;
    private final String photoUrl;
    /**
     * Kept as the string the server sends; nothing here renders or parses it.
     */
    private final String qrCode;
    /**
     * Set once at construction, so a newer position needs a new VanInfo built from fresh JSON.
     */
    private final UserVisibleLocation currentLocation;

    @JsonCreator
    public VanInfo(@JsonProperty("plate_number") String plateNumber,
                   @JsonProperty("plate_number_str") String plateNumberStr,
                   @JsonProperty("van_model") String vanModel,
                   @JsonProperty("van_description_second") String vanDescriptionSecond,
                   @JsonProperty("photo_url") String photoUrl,
                   @JsonProperty("qr_code") String qrCode,
                   @JsonProperty("current_location") UserVisibleLocation currentLocation) {
        this.plateNumber = plateNumber;
        this.plateNumberStr = plateNumberStr;
        this.vanModel = vanModel;
        this.vanDescriptionSecond = vanDescriptionSecond;
        this.photoUrl = photoUrl;
        this.qrCode = qrCode;
        this.currentLocation = currentLocation;
    }

    @JsonProperty("plate_number")
    public String getPlateNumber() {
        return plateNumber;
    }

    @JsonProperty("plate_number_str")
    public String getPlateNumberStr() {
        return plateNumberStr;
    }

    @JsonProperty("van_model")
    public String getVanModel() {
        return vanModel;
    }

    @JsonProperty("van_description_second")
    public String getVanDescriptionSecond() {
        return vanDescriptionSecond;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return photoUrl;
    }

    @JsonProperty("qr_code")
    public String getQrCode() {
        return qrCode;
    }

    @JsonProperty("current_location")
    public UserVisibleLocation getCurrentLocation() {
        return currentLocation;
    }
}
