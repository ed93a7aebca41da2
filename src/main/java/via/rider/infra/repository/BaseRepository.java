package via.rider.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import via.rider.infra.logging.ViaLogger;

/**
 * A store of values in one SharedPreferences file. Objects are kept as JSON.
 */
public class BaseRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRepository.class);
    /**
     * Shared by all repositories. Unknown properties are ignored, so JSON saved by a class with
     * more fields still reads back.
     */
    private static final ObjectMapper sObjectMapper = new ObjectMapper()
            .registerModule(new KotlinModule.Builder().build())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final Context mContext;
    private final String mPrefsName;
    private SharedPreferences mSharedPreferences;

    public BaseRepository(Context context, String prefsName) {
        mContext = context;
        mPrefsName = prefsName;
    }

    /**
     * Opens the file; a subclass may open another kind of store under the same name. Called on the
     * first read or write, not in the constructor.
     */
    protected SharedPreferences initSharedPreferences(@NonNull Context context, @NonNull String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that concurrent first calls open the store only once.
     */
    private synchronized SharedPreferences getPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = initSharedPreferences(mContext, mPrefsName);
        }
        return mSharedPreferences;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        // apply writes to disk in the background; reads see the new value at once.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    protected String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    protected void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    protected int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * Doubles are kept as the long of their bits, so no precision is lost.
     */
    protected double getDouble(String key, double defaultValue) {
        SharedPreferences prefs = getPreferences();
        // A missing key returns defaultValue as given, without a round trip through its bits.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    protected void setDouble(String key, double value) {
        // E.g. 1.5 is stored as the long 4609434218613702656.
        getPreferences().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * Saves the object as JSON; null removes the key.
     */
    protected void saveObject(String key, Object value) {
        // Removing rather than storing "null" makes getObject return null afterwards.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            setString(key, sObjectMapper.writeValueAsString(value));
        } catch (Exception e) {
            LOGGER.error("saveObject failed for " + key, e);
        }
    }

    /**
     * The object saved under key, or null when there is none or it can't be read.
     */
    protected <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A malformed or mismatched value gives null instead of throwing.
            return sObjectMapper.readValue(json, cls);
        } catch (Exception e) {
            LOGGER.error("getObject failed for " + key, e);
            return null;
        }
    }

    protected void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /**
     * Removes every value stored in this file (used on logout).
     */
    public void drop() {
        // Clears only this file; other repositories keep their values.
        getPreferences().edit().clear().apply();
    }
}
