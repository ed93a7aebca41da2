/*
 * Declares a map event whose payload is a Google Maps CameraPosition. Its supported-state list
 * names State.class, the widest class the list type allows.
 */
package via.rider.statemachine.events.map;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Arrays;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

public class BaseMapMoveEvent extends Event<CameraPosition> {

    @Override
    public Class getPayloadClassType() {
        return CameraPosition.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }
}
