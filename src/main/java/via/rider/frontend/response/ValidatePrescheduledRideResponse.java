/*
 * Holds a server response made of pricing text, a single proposal plus a list of proposals,
 * unavailable providers, header and disclaimer text, a frequency header and a request id. The
 * @JsonCreator constructor binds each snake_case key to a field, and the getters return the values
 * unchanged. Nothing checks that the single proposal appears in the list. Only the constructor
 * assigns fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.entity.ride.UnavailableProviderInfo;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Java serialization of an instance succeeds only if BaseResponse and the type of each field also
 * support it.
 */
public class ValidatePrescheduledRideResponse extends BaseResponse implements Serializable {
    private final String pricingMessage;
    private final RideProposal proposal;
    private final List<RideProposal> proposals;
    /**
     * This is primitive, so with Jackson's default settings a missing key reads as false and
     * shouldDisableEditRideButton returns false.
     */
    private final boolean disabledEditRideButton;
    private final List<UnavailableProviderInfo> unavailableProviders;
    private final String headerText;
    private final String costDisclaimer;
    private final FrequencyHeader frequencyHeader;
    private String requestId;

    @JsonCreator
    public ValidatePrescheduledRideResponse(@JsonProperty("uuid") String uuid,
                                            @JsonProperty("pricing_message") String pricingMessage,
                                            @JsonProperty("proposal") RideProposal proposal,
                                            @JsonProperty("proposals") List<RideProposal> proposals,
                                            @JsonProperty("disabled_edit_ride_button") boolean disabledEditRideButton,
                                            @JsonProperty("unavailable_providers") List<UnavailableProviderInfo> unavailableProviders,
                                            @JsonProperty("header_text") String headerText,
                                            @JsonProperty("cost_disclaimer") String costDisclaimer,
                                            @JsonProperty("frequency_header") FrequencyHeader frequencyHeader,
                                            @JsonProperty("request_id") String requestId) {
        // Object-typed parameters whose keys are absent arrive as null, so callers must handle
        // null lists and strings.
        super(uuid);
        this.pricingMessage = pricingMessage;
        this.proposal = proposal;
        this.proposals = proposals;
        this.disabledEditRideButton = disabledEditRideButton;
        this.unavailableProviders = unavailableProviders;
        this.headerText = headerText;
        this.costDisclaimer = costDisclaimer;
        this.frequencyHeader = frequencyHeader;
        this.requestId = requestId;
    }

    public String getCostDisclaimer() {
        return costDisclaimer;
    }

    public FrequencyHeader getFrequencyHeader() {
        return frequencyHeader;
    }

    public String getHeaderText() {
        return headerText;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return pricingMessage;
    }

    @JsonProperty("proposal")
    public RideProposal getProposal() {
        return proposal;
    }

    /**
     * The list is returned as stored, so callers share and can change the same list.
     */
    @JsonProperty("proposals")
    public List<RideProposal> getProposals() {
        return proposals;
    }

    /**
     * @return the request id that the server sent us
     */
    public String getRequestId() {
        return requestId;
    }

    public List<UnavailableProviderInfo> getUnavailableProviders() {
        return unavailableProviders;
    }

    /**
     * Returns the flag unchanged: true exactly when disabled_edit_ride_button was true in the
     * response.
     */
    public boolean shouldDisableEditRideButton(){
        return disabledEditRideButton;
    }
}
