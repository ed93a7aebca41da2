package via.rider.statemachine.events.proposal.error;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.error.UnsupportedAppVersion;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is emitted on GetProposal call failure due to unsupported app version error
 */
public class GetProposalUnsupportedAppVersionEvent extends Event<UnsupportedAppVersion> {
    @Override
    public Class getPayloadClassType() {
        return UnsupportedAppVersion.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The base State class is listed, so an unsupported app version failure can be handled
        // from any current state, not just proposal states.
        return Arrays.asList(State.class);
    }
}
