package via.rider.frontend.entity.verification;

/**
 * How a phone verification code is delivered.
 */
public enum VerificationType {
    /**
     * SMS sends the code as a text message; CALL delivers it by voice.
     */
    SMS,
    CALL
}
