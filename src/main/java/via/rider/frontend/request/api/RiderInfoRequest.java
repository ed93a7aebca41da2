/*
 * Sends rider info with a city id, a timestamped location and a sign-up type. It goes through
 * ServiceRequest with client details but no caller identity, and reports WAV multi-city support as
 * true on every request.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.ride.TimestampedLocation;

public class RiderInfoRequest extends ServiceRequest {

    private final boolean mSupportWavMulticity;
    private Long cityId;
    private RiderInfo mRiderInfo;
    private TimestampedLocation mLocationObject;

    /**
     * The same signup_type key is set on both this field and getSignUpType, so the two form one
     * JSON property.
     */
    @JsonProperty(value = "signup_type")
    private String signUpType;

    @JsonCreator
    public RiderInfoRequest(@JsonProperty("rider_info") RiderInfo riderInfo,
                            @JsonProperty("client_details") ClientInfo client,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("location") LatLng latLng,
                            @JsonProperty(value = "signup_type") String signUpType) {
        super(client);
        mSupportWavMulticity = true;
        mRiderInfo = riderInfo;
        this.cityId = cityId;
        // The given LatLng is always wrapped, so the location key is written as a
        // TimestampedLocation object.
        mLocationObject = new TimestampedLocation(latLng);
        this.signUpType = signUpType;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("location")
    public TimestampedLocation getLocationObject() {
        return mLocationObject;
    }

    @JsonProperty("rider_info")
    public RiderInfo getRiderInfo() {
        return mRiderInfo;
    }

    @JsonProperty(value = "signup_type")
    public String getSignUpType() {
        return signUpType;
    }

    /**
     * Returns the literal true, so wav_multi_city_support is true on every request.
     */
    @JsonProperty("wav_multi_city_support")
    public boolean isSupportWavMulticity() {
        return true;
    }
}
