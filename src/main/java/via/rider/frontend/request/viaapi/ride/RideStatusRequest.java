/*
 * A ride request with no extra fields, which passes every value straight to RideRequest2.
 */
package via.rider.frontend.request.viaapi.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideStatusRequest extends RideRequest2 {

    /**
     * Exposes the base parameters under the same JSON names so Jackson can create this subtype
     * directly.
     */
    @JsonCreator
    public RideStatusRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                             @JsonProperty("client_details") ClientInfo clientInfo,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("api_version") String apiVersion,
                             @JsonProperty("ride_id") Long rideId) {
        // A null rideId is allowed and is left out of the serialized body.
        super(whosAsking, clientInfo, cityId, apiVersion, rideId);
    }

}
