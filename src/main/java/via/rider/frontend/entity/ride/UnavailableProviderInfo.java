/*
 * Holds the header and body texts, an action and a proposal type for one unavailable provider. All
 * are filled by the Jackson creator and written back under the same keys. The action is a nested
 * UnavailableProvidersAction object, while the proposal type is kept as a plain string.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A provider that cannot serve the ride, as listed with the proposals: texts, an action and the proposal type for its icon.
 */
public class UnavailableProviderInfo implements Serializable {

    private final String header;
    private final String body;
    private final UnavailableProvidersAction action;
    /**
     * Kept as a String rather than the ProposalType enum, so a value the enum does not list still
     * deserializes, and nothing here checks it.
     */
    private final String proposalType;

    @JsonCreator
    public UnavailableProviderInfo(@JsonProperty("header") String header,
                                   @JsonProperty("body") String body,
                                   @JsonProperty("action") UnavailableProvidersAction action,
                                   @JsonProperty("proposal_type") String proposalType) {
        this.header = header;
        this.body = body;
        this.action = action;
        this.proposalType = proposalType;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("action")
    public UnavailableProvidersAction getAction() {
        return action;
    }

    @JsonProperty("proposal_type")
    public String getProposalType() {
        return proposalType;
    }
}
