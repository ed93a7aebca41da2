/*
 * Carries a ride status code, a rider id and an API version string, with the asker, city and
 * client details held by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideStatusRequest extends BaseRequest2 {

    /**
     * Primitive int status code, stored without any range check.
     */
    private int rideStatus;
    private Long riderId;
    private String apiVersion;

    public RideStatusRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("api_version") String version,
                             @JsonProperty("rider_id") Long riderId,
                             @JsonProperty("ride_status") int rideStatus) {
        super(whosAsking, cityId, clientDetails);
        // None of the three values is validated. riderId and apiVersion may be null, while
        // rideStatus always holds a number.
        this.apiVersion = version;
        this.riderId = riderId;
        this.rideStatus = rideStatus;

    }

    @JsonProperty("api_version")
    public String getApiVersion() {
        return apiVersion;
    }

    @JsonProperty("ride_status")
    public int getRideStatus() {
        return rideStatus;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }
}
