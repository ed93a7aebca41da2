package via.rider.frontend.entity.ride;

/**
 * What confirming a prescheduled proposal does: book the ride or reserve it.
 */
public enum PrescheduledConfirmationType {
    /**
     * Constants keep the server's spelling; parsing matches names exactly.
     */
    BOOK_RIDE,
    RESERVED
}
