package via.rider.frontend.entity.rider;

/**
 * An account field (name, email, phone) the server tells the app to show without letting it be edited.
 */
public enum DisabledAccountFields {
    /**
     * Constant names must match the server's values exactly to parse.
     */
    FIRST_NAME,
    LAST_NAME,
    EMAIL,
    PHONE
}
