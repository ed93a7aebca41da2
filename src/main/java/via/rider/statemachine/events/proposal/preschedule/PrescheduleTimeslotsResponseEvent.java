package via.rider.statemachine.events.proposal.preschedule;

import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.statemachine.Event;

/**
 * Event carrying a PrescheduledTimeslotsResponse payload.
 */
public class PrescheduleTimeslotsResponseEvent extends Event<PrescheduledTimeslotsResponse> {
    @Override
    public Class getPayloadClassType() {
        return PrescheduledTimeslotsResponse.class;
    }
}
