/*
 * Keeps the last login email, a pending login message and a flag for the IDM login in an encrypted
 * preferences store. The email getter hides the stored email while that flag is set.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class LoginEmailRepository extends BaseEncryptedRepository {
    private static final String IS_IDM_LOGIN = "via.rider.repository.IS_IDM_LOGIN";
    private static final String LOGIN_EMAIL = "via.rider.repository.LOGIN_EMAIL";
    private static final String LOGIN_MESSAGE = "via.rider.repository.LOGIN_MESSAGE";
    private static final String LOGIN_PREFS = "via.rider.repository.LOGIN_PREFS";

    public LoginEmailRepository(Context context) {
        super(context, LOGIN_PREFS);
    }

    /**
     * The flag only hides the email; it is not erased, so it reappears once setIsIdmLogin(false)
     * is called.
     */
    public String getLastLoginEmail() {
        return !isIdmLogin() ? getString(LOGIN_EMAIL, "") : "";
    }

    public String getMessage() {
        return getString(LOGIN_MESSAGE, "");
    }

    /**
     * Makes BaseEncryptedRepository back this store with encrypted preferences under LOGIN_PREFS.
     */
    @Override
    protected SharedPreferences initSharedPreferences(@NonNull Context context, @NonNull String prefsName) {
        return initEncryptedPreferences(context, prefsName);
    }
    public boolean isIdmLogin() {
        return getBoolean(IS_IDM_LOGIN, false);
    }

    /**
     * Deletes the key, so a later getMessage returns the empty-string default.
     */
    public void removeMessage() {
        remove(LOGIN_MESSAGE);
    }

    public void save(String str) {
        setString(LOGIN_EMAIL, str);
    }

    public void saveMessage(String str) {
        setString(LOGIN_MESSAGE, str);
    }

    public void setIsIdmLogin(boolean z) {
        setBoolean(IS_IDM_LOGIN, z);
    }

}
