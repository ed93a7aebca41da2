/*
 * Declares the event carrying a prepared ProposalDeeplinkWrapper. Its supported list holds only
 * BaseRiderTripState, matching DeeplinkReceivedEvent, which carries the raw DeeplinkPayload.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates that the ProposalDeeplinkWrapper is ready
 */
public class ProposalDeeplinkIsReadyEvent extends Event<ProposalDeeplinkWrapper> {

    @Override
    public Class getPayloadClassType() {
        return ProposalDeeplinkWrapper.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }

}
