/*
 * Carries email and password sign-in details with a city id and an optional location. It goes
 * through ServiceRequest with client details but without a caller identity, and each getter names
 * one JSON key.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.TimestampedLocation;

public class LoginRequest extends ServiceRequest {

    private String email;
    private String password;
    /**
     * NON_NULL lets the location key be left out when no location was given.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private TimestampedLocation latLng;
    private Long cityId;


    @JsonCreator
    public LoginRequest(@JsonProperty("email") String email,
                        @JsonProperty("password") String password,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientInfo client,
                        @JsonProperty("location") LatLng latLng) {
        super(client);
        this.email = email;
        this.password = password;
        this.cityId = cityId;
        // A null LatLng stays null instead of being wrapped, which is what lets the NON_NULL rule
        // above drop the key.
        this.latLng = latLng == null ? null : new TimestampedLocation(latLng);
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty(value = "email")
    public String getEmail() {
        return email;
    }

    @JsonProperty(value = "location")
    public TimestampedLocation getLatLng() {
        return latLng;
    }

    @JsonProperty(value = "password")
    public String getPassword() {
        return password;
    }
}
