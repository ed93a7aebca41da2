/*
 * A state machine event carrying a PrescheduledTimeslotsResponse. Its overrides list just the base
 * State class as supported and name the payload class.
 */
package via.rider.statemachine.events.proposal.preschedule;

import java.util.Arrays;
import java.util.List;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a PrescheduledTimeslotsResponse payload.
 */
public class PrescheduleTimeslotsResponseEvent extends Event<PrescheduledTimeslotsResponse> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    /**
     * Matches the Event<PrescheduledTimeslotsResponse> type argument.
     */
    @Override
    public Class getPayloadClassType() {
        return PrescheduledTimeslotsResponse.class;
    }
}
