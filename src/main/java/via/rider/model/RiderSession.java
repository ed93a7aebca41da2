package via.rider.model;

/**
 * State of the app session that is not stored: the phone number verified during sign up.
 */
public class RiderSession {

    /**
     * Held in memory only, so it is gone once the process ends.
     */
    private String verifiedPhone;

    public void setVerifiedPhone(String verifiedPhone) {
        this.verifiedPhone = verifiedPhone;
    }

    /**
     * True when this phone number was already verified in this session and the sign up was not
     * finished, so no new verification code is needed.
     */
    public boolean isSignUpPending(String phoneNumber) {
        // A null phoneNumber gives false. The match is exact, so the same number in another format
        // does not match.
        return verifiedPhone != null && verifiedPhone.equals(phoneNumber);
    }
}
