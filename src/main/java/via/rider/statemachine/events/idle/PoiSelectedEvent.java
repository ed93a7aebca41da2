package via.rider.statemachine.events.idle;

import via.rider.repository.entities.PoiEntity;
import via.statemachine.Event;

/**
 * Event carrying a PoiEntity payload.
 */
public class PoiSelectedEvent extends Event<PoiEntity> {
    @Override
    public Class getPayloadClassType() {
        return PoiEntity.class;
    }
}
