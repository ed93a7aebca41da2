/*
 * Defines an event whose payload is a PoiEntity and whose only listed supported current state is
 * the base State class.
 */
package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;
import via.rider.repository.entities.PoiEntity;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Event carrying a PoiEntity payload.
 */
public class PoiSelectedEvent extends Event<PoiEntity> {
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(State.class);
    }

    @Override
    public Class getPayloadClassType() {
        // Runtime class of the payload; the PoiEntity type argument is erased from the generic
        // type.
        return PoiEntity.class;
    }
}
