/*
 * Asks about a proposal by its id, together with a ride status string. Asker, city and client
 * details go to BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ProposalStatusRequest extends BaseRequest2 {

    private final String proposalId;
    private final String rideStatus;

    @JsonCreator
    public ProposalStatusRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("client_details") ClientInfo clientDetails,
                                 @JsonProperty("proposal_id") String proposalId,
                                 @JsonProperty("ride_status") String rideStatus) {
        super(whosAsking, cityId, clientDetails);

        this.proposalId = proposalId;
        this.rideStatus = rideStatus;

        // Sets the supported features to these two names once the parent is built. The list from
        // Arrays.asList is fixed-size, so adding to it later throws UnsupportedOperationException.
        setSupportedFeatures(Arrays.asList(
                "PUBLIC_TRANSPORT_BUY_TICKET",
                "INTERMODAL_SECOND_LEG"
        ));
    }

    @JsonProperty("proposal_id")
    public String getProposalId() {
        return proposalId;
    }

    @JsonProperty("ride_status")
    public String getRideStatus() {
        return rideStatus;
    }
}
