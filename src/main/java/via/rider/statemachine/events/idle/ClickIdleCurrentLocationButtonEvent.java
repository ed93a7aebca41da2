/*
 * Event carrying a LatLng payload for the current-location button click, declared only for
 * IdleState. LatLng here is the app's own frontend entity class, not a map library's.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

public class ClickIdleCurrentLocationButtonEvent extends Event<LatLng> {

    @Override
    public Class getPayloadClassType() {
        return LatLng.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class);
    }
}
