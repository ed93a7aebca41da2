/*
 * Carries a boxed Long duration, so a null passes through unchanged to getDuration.
 */
package via.rider.eventbus.event;

public class DurationEvent {
    private Long duration;

    public DurationEvent(Long duration) {
        this.duration = duration;
    }

    public Long getDuration() {
        return duration;
    }
}
