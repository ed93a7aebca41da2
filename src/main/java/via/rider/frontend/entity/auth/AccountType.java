package via.rider.frontend.entity.auth;

/**
 * The kind of account a request is made for.
 */
public enum AccountType {
    /**
     * Jackson sends this by constant name, so renaming it changes the value the server receives.
     */
    RIDER
}
