/*
 * Request that refers to one proposal by id. Jackson maps proposal_id into the final field and
 * whos_asking, city_id and client_details to BaseRequest2, matching by name, so the order of keys
 * in the JSON does not matter.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ProposalRequest2 extends BaseRequest2 {

    private final Long proposalId;

    @JsonCreator
    public ProposalRequest2(@JsonProperty("whos_asking") WhoAmI whosAsking,
                            @JsonProperty("proposal_id") Long proposalId,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("client_details") ClientInfo clientInfo) {
        super(whosAsking, cityId, clientInfo);
        this.proposalId = proposalId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }
}
