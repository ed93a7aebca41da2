package via.rider.statemachine.states.feedback;

import via.rider.statemachine.states.BaseRiderTripState;

/**
 * Base of the states that collect the rider's feedback on a finished ride.
 */
public class RideFeedbackState<Payload> extends BaseRiderTripState<Payload> {
    /**
     * Object accepts any payload, matching the unbounded Payload type parameter.
     */
    @Override
    public Class getPayloadClassType() {
        return Object.class;
    }
}
