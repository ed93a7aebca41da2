/*
 * Caches the share-configuration response in encrypted shared preferences, together with the time
 * it was saved, and treats it as fresh for 24 hours. save writes the object and then the
 * timestamp, and isDataValid reads both back.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import via.rider.frontend.response.GetShareConfigurationsResponse;

public class ShareConfigurationRepository extends BaseEncryptedRepository {
    private static final String PREF_NAME_SHARING = "via.rider.repository.SHARING_CONFIG_REPO";
    private static final String KEY_SHARING_RESPONSE_TIMESTAMP = "via.rider.repository.SHARING_CONFIG_RESPONSE_TIMESTAMP";
    private static final String KEY_SHARING_RESPONSE = "via.rider.repository.SHARING_CONFIG_RESPONSE_JSON";

    public static class SharingConfigurationNotFoundException extends Exception {

        /**
         * @param message the error message
         */
        public SharingConfigurationNotFoundException(String message) {
            super(message);
        }
    }

    public ShareConfigurationRepository(Context context) {
        super(context, PREF_NAME_SHARING);
    }

    public long getLastTimestamp() {
        // Returns 0 when nothing was ever saved, which makes any data look expired.
        return getLong(KEY_SHARING_RESPONSE_TIMESTAMP, 0);
    }

    public GetShareConfigurationsResponse getSharingResponse() {
        return getObject(KEY_SHARING_RESPONSE, GetShareConfigurationsResponse.class);
    }

    /**
     * Overrides the base setup so that this preference file is encrypted.
     */
    @Override
    protected SharedPreferences initSharedPreferences(@NonNull Context context, @NonNull String preferenceName) {
        return initEncryptedPreferences(context, preferenceName);
    }

    /**
     * Valid only when less than 24 hours have passed and a response can be read back. For example,
     * data saved 23 hours ago is valid, while data saved exactly 24 hours ago is not.
     */
    public boolean isDataValid() {
        long timePassed = System.currentTimeMillis() - getLastTimestamp();
        boolean shouldBringNewElements = timePassed >= TimeUnit.HOURS.toMillis(24);
        GetShareConfigurationsResponse response = getSharingResponse();
        boolean isResponseEmpty = response == null;

        return !shouldBringNewElements && !isResponseEmpty;
    }

    public void save(@NonNull GetShareConfigurationsResponse response) {
        saveObject(KEY_SHARING_RESPONSE, response);
        setLong(KEY_SHARING_RESPONSE_TIMESTAMP, System.currentTimeMillis());
    }
}
