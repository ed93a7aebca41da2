package via.rider.frontend.entity.ride;

/**
 * Whether a proposal is for an immediate ride or one pending (prescheduled) for later.
 */
public enum ProposalType {
    /**
     * UnavailableProviderInfo keeps proposal type as a plain string, not this enum.
     */
    IMMEDIATE,
    PENDING
}
