package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.viaapi.ride.RideRequest2;

/**
 * Asks for the trip support actions of one ride; carries the ride fields of RideRequest2 and the
 * version of the support actions the client understands.
 */
public class TripSupportActionsBody extends RideRequest2 {

    private final int mVersion;

    /**
     * The first five values go to RideRequest2 unchanged; only the version is kept here.
     */
    public TripSupportActionsBody(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                  @JsonProperty("client_details") ClientInfo clientInfo,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("api_version") String apiVersion,
                                  @JsonProperty("ride_id") Long rideId,
                                  @JsonProperty("v") int version) {
        super(whosAsking, clientInfo, cityId, apiVersion, rideId);
        mVersion = version;
    }

    /**
     * Written under the short key "v"; as a primitive int, a missing value reads back as 0.
     */
    @JsonProperty("v")
    public int getVersion() {
        return mVersion;
    }
}
