package via.rider.statemachine.states.accepted;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.LegacyState;

/**
 * The ride was accepted and the first heartbeat of the accepted ride is awaited.
 */
public class WaitingForAcceptedHBState extends LegacyState<LegacyPayload> {

    /** Holds the accept-proposal response, as AcceptedStateEventHandler sets it and LegacyMapViewModel reads it. */
    @Override
    public Class getPayloadClassType() {
        // Overrides the LegacyPayload class reported by LegacyState, though the declared type
        // parameter stays LegacyPayload.
        return AcceptProposalResponse.class;
    }
}
