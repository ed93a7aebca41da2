/*
 * Event carrying an AddressResult for the origin address response, listed for both IdleState and
 * RideFeedbackState. It shares payload type and state list with
 * DestinationGeocodeAddressResponseEvent and differs only by event class.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.util.address.finder.AddressResult;
import via.statemachine.Event;
import via.statemachine.State;

public class OriginAddressResponseEvent extends Event<AddressResult> {
    @Override
    public Class getPayloadClassType() {
        return AddressResult.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class, RideFeedbackState.class);
    }
}
