package via.rider.statemachine.events.map;

import via.statemachine.Event;

/**
 * Event without a payload.
 */
public class ClickDismissPoiSelectionAnimationFinishedEvent extends Event<Void> {
    @Override
    public Class getPayloadClassType() {
        return null;
    }
}
