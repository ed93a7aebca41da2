package via.rider.model;

/**
 * Which loading placeholder the booking flow shows while the next step is fetched.
 */
public enum BookingFlowStepsLoaderMode {
    /**
     * NONE shows no placeholder; each other constant picks one kind.
     */
    NONE,
    PROPOSAL_SPINNER,
    LOADER_SKELETON,
    SCHEDULE_SKELETON,
    DETAILS_SKELETON,
    EXTRA_PASSENGERS_SKELETON
}
