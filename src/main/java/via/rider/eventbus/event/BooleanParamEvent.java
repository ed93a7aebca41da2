package via.rider.eventbus.event;

/**
 * generic Event that has only a boolean parameter
 */
public class BooleanParamEvent {
    /**
     * The argument is not stored, so receivers get only the event type.
     */
    public BooleanParamEvent(boolean flag) {
    }
}
