/*
 * Base body for ride-scoped calls. It adds an API version and an optional ride id to the common
 * user, city and client fields, and subclasses add their own properties on top.
 */
package via.rider.frontend.request.viaapi.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.api.BaseRequest2;

public class RideRequest2 extends BaseRequest2 {
    /**
     * Unlike ride_id, api_version carries no NON_NULL rule of its own, so whether a null is
     * written depends on the mapper's settings.
     */
    private String mApiVersion;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    private Long mRideId;

    /**
     * JSON property names map onto the parameters, so callers and subclasses pass clientInfo
     * before cityId.
     */
    @JsonCreator
    public RideRequest2(@JsonProperty("whos_asking") WhoAmI whosAsking,
                        @JsonProperty("client_details") ClientInfo clientInfo,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("api_version") String apiVersion,
                        @JsonProperty("ride_id") Long rideId) {
        // The argument order flips here, because BaseRequest2 takes cityId before clientInfo.
        super(whosAsking, cityId, clientInfo);
        mApiVersion = apiVersion;
        mRideId = rideId;
    }

    @JsonProperty("api_version")
    public String getApiVersion() {
        return mApiVersion;
    }

    /**
     * A null ride id is left out of the JSON, so one request type can serve calls with or without
     * a ride.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
