/*
 * Extends the ride request with an optional action id under action_id, with the same fields and
 * JSON mapping as RideActionRequest. The action id is left out of the JSON when null.
 */
package via.rider.frontend.request.viaapi.ride;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideActionRequestV2 extends RideRequest2 {
    /**
     * Omitted from serialized output when null, leaving only the base ride fields.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    private String mActionId;

    /**
     * Parameters follow RideRequest2's order, with the action id added last.
     */
    public RideActionRequestV2(@JsonProperty("whos_asking") WhoAmI whosAsking,
                               @JsonProperty("client_details") ClientInfo clientInfo,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("api_version") String apiVersion,
                               @JsonProperty("ride_id") Long rideId,
                               @JsonProperty("action_id") String actionId) {
        super(whosAsking, clientInfo, cityId, apiVersion, rideId);
        mActionId = actionId;
    }

    /**
     * The NON_NULL rule is repeated on the getter so a null action id is not written through
     * either the field or the getter.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }
}
