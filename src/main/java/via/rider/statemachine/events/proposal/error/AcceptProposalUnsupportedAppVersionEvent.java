/*
 * Declares the event for an unsupported app version error when accepting a proposal, carrying an
 * UnsupportedAppVersion payload.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.error.UnsupportedAppVersion;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event in case of Unsupported App Version
 */

public class AcceptProposalUnsupportedAppVersionEvent extends Event<UnsupportedAppVersion> {

    @Override
    public Class getPayloadClassType() {
        return UnsupportedAppVersion.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Names the base State class itself, unlike the GetProposal error events, which name
        // ProposalState.
        return Arrays.asList(State.class);
    }
}
