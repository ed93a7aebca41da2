package via.rider.frontend.entity.ride;

/**
 * Whether an expense code must be entered for a business ride.
 */
public enum ExpenseCodeType {
    /**
     * Parsed by exact constant name, so renaming a constant breaks parsing.
     */
    OPTIONAL,
    MANDATORY
}
