/*
 * Event carrying an AddressResult from a destination geocode lookup.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.util.address.finder.AddressResult;
import via.statemachine.Event;
import via.statemachine.State;

public class DestinationGeocodeAddressResponseEvent extends Event<AddressResult> {
    @Override
    public Class getPayloadClassType() {
        return AddressResult.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Unlike the other idle events here that name a state, this one lists two states,
        // IdleState and RideFeedbackState, one of them from outside the idle package.
        return Arrays.asList(IdleState.class, RideFeedbackState.class);
    }
}
