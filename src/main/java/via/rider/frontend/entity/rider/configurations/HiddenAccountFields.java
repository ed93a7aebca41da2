package via.rider.frontend.entity.rider.configurations;

/**
 * An account field (name, email, phone) the server tells the app to hide.
 */
public enum HiddenAccountFields {
    /**
     * Constants are matched to the server's strings by name, so renaming one breaks parsing.
     */
    FIRST_NAME,
    LAST_NAME,
    EMAIL,
    PHONE
}
