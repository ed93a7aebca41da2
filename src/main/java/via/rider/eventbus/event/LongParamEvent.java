package via.rider.eventbus.event;

/**
 * Generic Event that has only a long parameter
 */
public class LongParamEvent {
    /**
     * The argument is not stored, so receivers get only the event type.
     */
    public LongParamEvent(long flag) {
    }
}
