package via.rider.frontend.entity.ride;

/**
 * A day of the week on which a recurring ride runs; the number is the ISO day of week
 * (Monday = 1).
 */
public enum FrequencyType {
    /**
     * Numbers match java.time.DayOfWeek values, e.g. FRIDAY is 5 and DayOfWeek.of(5) is FRIDAY.
     */
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    SUNDAY(7);

    private final int number;

    FrequencyType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
