/*
 * Identifies a proposal by its id, together with the shared request fields.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ProposalIdRequest extends BaseRequest2{
    /**
     * NON_NULL on the field drops proposal_id from the output when no id is given. The key name
     * itself comes from the getter annotation.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long proposalId;

    @JsonCreator
    public ProposalIdRequest(
            @JsonProperty("whos_asking") WhoAmI whoAmI,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") ClientInfo clientInfo,
            @JsonProperty("proposal_id") Long proposalId) {
        super(whoAmI, cityId, clientInfo);
        this.proposalId=proposalId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId(){
        return proposalId;
    }
}
