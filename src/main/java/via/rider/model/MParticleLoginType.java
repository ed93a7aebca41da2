package via.rider.model;

public enum MParticleLoginType {
    /**
     * These strings are what analytics receives; renaming the constants leaves them unchanged.
     */
    SIGNUP("signup"),
    SIGNIN("signin");

    private final String value;

    MParticleLoginType(String value) {
        this.value = value;
    }

    /**
     * The login type as the analytics logs report it.
     */
    public String getValue() {
        return value;
    }
}
