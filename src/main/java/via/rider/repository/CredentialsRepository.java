/*
 * Keeps the rider's id, auth token, chat account keys and two flags in the store that
 * initSharedPreferences switches to the encrypted variant. saveCredentials writes the id and
 * token, and getCredentials reads them back into a WhoAmI only when both are present. Both calls
 * clear the new-user flag, which otherwise defaults to true. The chat account key getter falls
 * back to a bundled string resource when nothing usable is stored.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.AccountType;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.util.TextDisplayUtil;

/**
 * Stores the rider's credentials and chat keys in encrypted preferences.
 */
public class CredentialsRepository extends BaseEncryptedRepository {

    private final static String ACCOUNT_PREFS = "via.rider.repository.ACCOUNT_PREFS";

    private final static String RIDER_ID = "via.rider.repository.RIDER_ID";
    private final static String AUTH_TOKEN = "via.rider.repository.AUTH_TOKEN";
    private final static String SUNSHINE_CHAT_ACCOUNT_KEY = "via.rider.repository.SUNSHINE_CHAT_ACCOUNT_KEY";
    /**
     * The stored key string differs from the constant's name. Values already saved are found only
     * under this exact string, so changing it loses them.
     */
    private final static String SUNSHINE_CHAT_PUSH_TOKEN = "via.rider.repository.ZD_CHAT_PUSH_TOKEN";
    private final static String ZD_CHAT_ACCOUNT_KEY = "via.rider.repository.ZD_CHAT_ACCOUNT_KEY";

    private final static String WELCOME_MESSAGE_SHOWN = "via.rider.repository.WELCOME_MESSAGE_SHOWN";
    private final static String NEW_USER = "via.rider.repository.NEW_USER";

    private final static ViaLogger LOGGER = ViaLogger.getLogger(CredentialsRepository.class);

    private final static String STRING_SUNSHINE_CHAT_ACCOUNT_KEY = "string_sunshine_chat_account_key";
    private final static String STRING_SUNSHINE_CHAT_ACCOUNT_KEY_SANDBOX = "string_sunshine_chat_account_key_sandbox";
    private final static String STRING_RESOURCE_TYPE = "string";

    public CredentialsRepository(Context context) {
        super(context, ACCOUNT_PREFS);
    }

    @Override
    public void drop() {
        super.drop();
    }

    public Optional<WhoAmI> getCredentials() {
        Long id = getRiderId();
        String authToken = getString(AUTH_TOKEN, null);
        // getLong yields 0 when no id is stored, so 0 counts as absent. For example, after
        // saveCredentials(42L, "t") this returns a RIDER WhoAmI with id 42 and token "t", while a
        // stored id with a missing token still yields empty.
        if (id != 0 && authToken != null) {
            LOGGER.debug(String.format("auth credentials found: %s",
                    id));
            // Finding stored credentials marks the rider as returning, so isNewUser reads false
            // from then on.
            setIsNewUser(false);
            return Optional.<WhoAmI>of(new WhoAmI(AccountType.RIDER, id, authToken));
        }
        LOGGER.error("auth credentials not found");
        return Optional.empty();
    }

    public Long getRiderId() {
        return getLong(RIDER_ID, 0L);
    }

    public String getSunshineChatAccountKey() {
        String id = getString(SUNSHINE_CHAT_ACCOUNT_KEY, "");
        // TextUtils.isEmpty covers both an unset key, which reads as "", and a stored empty value.
        if (TextUtils.isEmpty(id)) {
            // Fall back to the account key bundled in the string resources.
            return TextDisplayUtil.getStringResourceByName(
                    ViaRiderApplication.getInstance().getApplicationContext(),
                    STRING_SUNSHINE_CHAT_ACCOUNT_KEY);
        }
        return id;
    }

    public String getSunshineChatPushToken() {
        return getString(SUNSHINE_CHAT_PUSH_TOKEN, "");
    }

    @Deprecated
    public String getZopimChatAccountKey() {
        return getString(ZD_CHAT_ACCOUNT_KEY, "");
    }

    @Override
    protected SharedPreferences initSharedPreferences(@NonNull Context context, @NonNull String prefsKey) {
        // Replaces the base class's preferences with the ones from initEncryptedPreferences, so
        // every getter and setter here goes through that store.
        return initEncryptedPreferences(context, prefsKey);
    }

    public boolean isNewUser() {
        return getBoolean(NEW_USER, true);
    }

    public boolean isWelcomeMessageShown() {
        return getBoolean(WELCOME_MESSAGE_SHOWN, false);
    }

    public void saveCredentials(Long riderId, String authToken) {
        LOGGER.debug(String.format("saving new credentials %s",
                riderId));
        setIsNewUser(false);
        setLong(RIDER_ID, riderId);
        setString(AUTH_TOKEN, authToken);
    }

    public void setIsNewUser(boolean newUser) {
        setBoolean(NEW_USER, newUser);
    }

    public void setSunshineChatAccountKey(@Nullable String accountKey) {
        if (!TextUtils.isEmpty(accountKey)) {
            // The empty check runs before trim, so a key made only of spaces is stored as "".
            // getSunshineChatAccountKey then treats that as unset and answers from the string
            // resource.
            setString(SUNSHINE_CHAT_ACCOUNT_KEY, accountKey.trim());
        }
    }

    public void setSunshineChatPushToken(@Nullable String token) {
        // Null or empty tokens are ignored, so this setter cannot clear a stored token.
        if (!TextUtils.isEmpty(token)) {
            setString(SUNSHINE_CHAT_PUSH_TOKEN, token);
        }
    }

    public void setWelcomeMessageShown(boolean shown) {
        setBoolean(WELCOME_MESSAGE_SHOWN, shown);
    }

}
