package via.rider.frontend.entity.verification;

/**
 * Whether a rider detail (email, phone) was verified.
 */
public enum VerificationState {
    /**
     * Renaming a constant changes its name() and any text built from it.
     */
    NOT_VERIFIED,
    VERIFIED
}
