/*
 * Declares the map-ready event carrying the app's own LatLng entity, not the Google Maps type. Its
 * supported-state list names BaseRiderTripState as the only state class.
 */
package via.rider.statemachine.events.map;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

public class MapReadyEvent extends Event<LatLng> {


    @Override
    public Class getPayloadClassType() {
        return LatLng.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(BaseRiderTripState.class);
    }
}
