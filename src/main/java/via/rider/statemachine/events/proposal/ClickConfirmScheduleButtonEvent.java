/*
 * Declares a payload-free event tied to ProposalState. getPayloadClassType returns null, and the
 * supported list holds that single state class and nothing else.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates the rider's choice from proposal dialog
 */
public class ClickConfirmScheduleButtonEvent extends Event {
    
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalState.class);
    }
    
    @Override
    public Class getPayloadClassType() {
        return null;
    }
    
}
