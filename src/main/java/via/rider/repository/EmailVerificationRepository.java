/*
 * Keeps one boolean in its own preferences file, with a getter and a setter that is also used to
 * clear it.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

public class EmailVerificationRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.EMAIL_VERIFICATION_PREFS";
    private static final String EMAIL_RESENT = "via.rider.repository.EMAIL_RESENT";

    public EmailVerificationRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Whether the verification email was sent again since the flag was last cleared.
     */
    public boolean isEmailResent() {
        // False is the default passed in, returned before the flag is ever written.
        return getBoolean(EMAIL_RESENT, false);
    }

    public void setEmailResent(boolean emailResent) {
        // Passing false clears the flag as isEmailResent sees it.
        setBoolean(EMAIL_RESENT, emailResent);
    }
}
