package via.rider.frontend.entity.pricing;

/**
 * A Price change type enum.
 */
public enum PricingType {
    /**
     * Each constant matches a string by its full text or its short variant, ignoring case, so
     * "night", "N" and "n" all resolve to NIGHT.
     */
    DEFAULT("Default", "D"),
    NIGHT("Night", "N"),
    PROMO("Promo", "PR"),
    PEAK("Peak", "PK"),
    /**
     * NA holds empty strings and is never returned by a match in getPricingType, only as its
     * fallback.
     */
    NA("", "");

    private final String text;

    private final String textVariant;

    PricingType(String text, String textVariant) {
        this.text = text;
        this.textVariant = textVariant;
    }

    /**
     * Returns whether the given pricingTypeAsString matches one of the enum allowed values, either full description or
     * variant.
     *
     * @param pricingTypeAsString The pricing type as a string. May be null.
     * @return True if pricingTypeAsString is not null and it matches either the text or variant of the enum value.
     */
    private boolean equals(String pricingTypeAsString) {
        return pricingTypeAsString != null && (pricingTypeAsString.equalsIgnoreCase(text) ||
                pricingTypeAsString.equalsIgnoreCase(textVariant));
    }

    /**
     * Returns the pricing type enum corresponding to the given pricingTypeAsString.
     *
     * @param pricingTypeAsString The PricingType represented as a string.
     * @return The corresponding enum of the PricingType, or PricingType.NA if none matches.
     */
    public PricingType getPricingType(String pricingTypeAsString) {
        // This is an instance method, so a caller needs some constant (any one) to reach it; the
        // result does not depend on which one.
        if (DEFAULT.equals(pricingTypeAsString)) {
            return DEFAULT;
        }

        if (NIGHT.equals(pricingTypeAsString)) {
            return NIGHT;
        }

        if (PROMO.equals(pricingTypeAsString)) {
            return PROMO;
        }

        if (PEAK.equals(pricingTypeAsString)) {
            return PEAK;
        }

        // Reached for null, empty or unmatched input, so callers never get null back.
        return NA;
    }

    public String getText() {
        return text;
    }

    public String getTextVariant() {
        return textVariant;
    }
}
