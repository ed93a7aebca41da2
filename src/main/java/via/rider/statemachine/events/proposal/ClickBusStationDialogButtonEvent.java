package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.proposal.BusStationDialogState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event indicates the rider's choice to press the ok from bus dialog
 */
public class ClickBusStationDialogButtonEvent extends Event {
    
    /**
     * Supported only while the bus station dialog state is current.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BusStationDialogState.class);
    }
    
    /**
     * Returns null because the event is raised with no payload.
     */
    @Override
    public Class getPayloadClassType() {
        return null;
    }
    
}
