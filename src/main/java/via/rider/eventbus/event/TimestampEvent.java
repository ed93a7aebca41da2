/*
 * Carries one final boxed Long timestamp; null is stored and returned unchanged.
 */
package via.rider.eventbus.event;

/**
 * broadcasts a timestamp
 */
public class TimestampEvent {
    private final Long timestamp;

    public TimestampEvent(Long timestamp) {
        this.timestamp =timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
