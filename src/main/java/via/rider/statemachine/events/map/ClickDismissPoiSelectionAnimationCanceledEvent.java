package via.rider.statemachine.events.map;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class ClickDismissPoiSelectionAnimationCanceledEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
