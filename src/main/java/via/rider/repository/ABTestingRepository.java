package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import via.rider.RiderConsts;
import via.rider.infra.repository.BaseRepository;

/**
 * Contains all AB experiments keys as well as AB experiment variables,which have the data type String, boolean or Integer.
 */
public class ABTestingRepository extends BaseRepository {

    /**
     * Name of the preferences file holding every experiment value; renaming it leaves previously
     * stored values unread.
     */
    private final static String AB_TESTING_PREFS = "via.rider.repository.AB_TESTING_PREFS";
    private final static String SKIP_SET_PICKUP = "via.rider.repository.AB_TESTING_SKIP_SET_PICKUP";

    public ABTestingRepository(Context context) {
        super(context, AB_TESTING_PREFS);
    }

    /**
     * @return the Integer AB experiment with {@param abTestKey} key
     */
    public Integer getABIntegerVariable(String abTestKey, Integer defaultValue) {
        return getInt(abTestKey, defaultValue);
    }

    /**
     * @return the String AB experiment with {@param abTestKey}  key
     */
    public String getABStringVariable(String abTestKey) {
        // Missing keys read as an empty string, which getABValuesMap treats the same as "NA".
        return getString(abTestKey, "");
    }

    /**
     * Collects every known experiment key with a real value; returns null rather than an empty map
     * when none qualify, so callers must null-check.
     */
    public Map<String, String> getABValuesMap() {
        Map<String, String> abValuesMap = new HashMap<>();
        for (String key : RiderConsts.abTestKeys) {
            String value = getABStringVariable(key);
            // Empty values and the "NA" marker are left out of the map.
            if (!TextUtils.isEmpty(value) && !value.equals("NA")) {
                abValuesMap.put(key, value);
            }
        }

        if (abValuesMap.isEmpty()) {
            return null;
        }

        return abValuesMap;
    }

    /**
     * Only "show_promocode_in_signup" defaults to enabled when unset; every other key defaults to
     * disabled.
     */
    public boolean isABBooleanEnabled(String key) {
        if ("show_promocode_in_signup".equals(key)) {
            return isABBooleanEnabled(key, true);
        } else {
            return isABBooleanEnabled(key, false);
        }
    }

    /**
     * Stored under its own key rather than an experiment key, so it is not covered by
     * getABValuesMap.
     */
    public Boolean isSkipSetPickupEnabled(){return getBoolean(SKIP_SET_PICKUP, false);}

    /**
     * @return the boolean AB experiment with the {@code abTestKey} key
     */
    public boolean isABBooleanEnabled(String abTestKey, boolean defaultValue) {
        return getBoolean(abTestKey, defaultValue);
    }

    /**
     * create the boolean AB experiment with {@param abTestKey} key
     * and boolean AB experiment with {@param booleanValue} value
     */
    public void setABBooleanVariable(String abTestKey, boolean booleanValue) {
        setBoolean(abTestKey, booleanValue);
    }

    /**
     * create the Integer AB experiment with {@param abTestKey} key
     * and Integer AB experiment with {@param integerValue} value
     */
    public void setABIntegerVariable(String abTestKey, Integer integerValue) {
        setInt(abTestKey, integerValue);
    }

    public void setSkipSetPickupEnabled(boolean booleanValue) {
        setBoolean(SKIP_SET_PICKUP, booleanValue);
    }

    /**
     * create the String AB experiment with {@param abTestKey} key
     * and String AB experiment with {@param stringValue} value
     */
    public void setABStringVariable(String abTestKey, String stringValue) {
        setString(abTestKey, stringValue);
    }

}
