package via.rider.frontend.entity.support.enums.trip;

/**
 * The kind of a trip support action; names are as the server sends them.
 */
public enum TripSupportActionType {
    /**
     * Mixed-case names are matched exactly against the server's "action_id" values.
     */
    OpenChat,
    OpenFAQ,
    CallDriver,
    OpenHelpCenter,
    NativeWeb
}
