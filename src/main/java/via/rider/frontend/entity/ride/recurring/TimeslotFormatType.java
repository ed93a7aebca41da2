package via.rider.frontend.entity.ride.recurring;

/**
 * How a prescheduled timeslot is shown: as a range, its median or its start time.
 */
public enum TimeslotFormatType {
    /**
     * Parsing matches constant names exactly, so renaming changes the accepted values.
     */
    RANGE,
    MEDIAN,
    START_TIME
}
