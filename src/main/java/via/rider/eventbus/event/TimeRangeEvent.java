/*
 * Carries a start time and an end time as two primitive longs.
 */
package via.rider.eventbus.event;

/**
 * broadcasting a start and end time
 */
public class TimeRangeEvent {
    private long startTime;
    private long endTime;

    /**
     * Nothing checks that startTime is at most endTime.
     */
    public TimeRangeEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
