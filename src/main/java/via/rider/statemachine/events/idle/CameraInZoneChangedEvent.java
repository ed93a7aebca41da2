/*
 * Event carrying an InZoneStatus payload when the camera's in-zone status changes, declared for
 * BaseRiderTripState.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.InZoneStatus;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

public class CameraInZoneChangedEvent extends Event<InZoneStatus> {

    @Override
    public Class getPayloadClassType() {
        return InZoneStatus.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Returns a one-element fixed-size list, so supporting another state class means adding it
        // to this call.
        return Arrays.asList(BaseRiderTripState.class);
    }
}
