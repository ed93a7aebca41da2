/*
 * Wraps the default SharedPreferences for app-level switches and decides which map activity class
 * to launch. The dropoff-first and trip-state-machine switches each use two keys: setters write a
 * temporary key, and the commit methods copy it into the permanent key that the is...Enabled
 * getters read. A staged value therefore takes effect only after a commit, which getActivityClass
 * performs on each call. The numbered flag methods and shouldHideTripSupport return constants, and
 * the server URL comes from a string resource, not from preferences.
 */
package via.rider.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.PreferenceKey;
import via.rider.refactoring.activity.MapActivityNew;

public class AppSettings {

    private static final ViaLogger logger = ViaLogger.getLogger(AppSettings.class);
    protected final SharedPreferences preferences;
    protected Context context;
    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context argument, so the first caller's context is the one stored.
     */
    private static AppSettings instance = null;

    protected AppSettings(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /**
     * Return the main activity class, depending on whether the trip state machine is enabled.
     */
    public Class getActivityClass() {
        // Both commits run before the check, so a value staged since the last call decides the
        // class returned now. commit() writes synchronously on the calling thread.
        commitTripStateMachineEnabled();
        commitDropoffFirstEnabled();
        Class cls;
        if (isTripStateMachineEnabled()) {
            // Example: after setTempTripStateMachineEnabled(true), the next call commits true,
            // triggers the application's state machine check and returns MapActivityNew.
            ViaRiderApplication.getInstance().checkStateMachine();
            cls = MapActivityNew.class;
        } else {
            cls = MapActivity.class;
        }
        return cls;
    }

    public boolean isFlagOneEnabled(){
        return false;
    }

    public boolean isFlagTwoEnabled(){
        return false;
    }

    public boolean isFlagThreeEnabled() {
        return false;
    }

    public boolean isFlagFourEnabled(){
        return false;
    }

    /** Debug flag: hides the in-ride trip support button. Off like the other flags. */
    public boolean shouldHideTripSupport() {
        return false;
    }

    public int getMockedBatteryLevel() {
        // The preference is stored as a string and defaults to "50" when absent; a non-numeric
        // stored value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(preferences.getString(PreferenceKey.pref_mocked_battery_level.toString(), "50"));
    }

    public String getServerBaseUrl() {
        String serverBaseUrl = context.getString(R.string.default_server_base_url);
        logger.info("serverBaseUrl: " + serverBaseUrl);
        return serverBaseUrl;
    }

    public boolean isDistancePricingEnabled(){
        return preferences.getBoolean(PreferenceKey.pref_enable_distance_pricing.toString(), false);
    }

    protected static final String PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED =  "PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED";
    protected static final String PREF_KEY_PERM_DROPOFF_FIRST_ENABLED =  "PREF_KEY_PERM_DROPOFF_FIRST_ENABLED";
    private static final String PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED = "PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED";
    private static final String PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED = "PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED";
    /**
     * Reads only the permanent key, so setTempDropoffFirstEnabled has no visible effect here until
     * commitDropoffFirstEnabled runs.
     */
    public boolean isDropoffFirstEnabled(){
        return preferences.getBoolean(PREF_KEY_PERM_DROPOFF_FIRST_ENABLED, false);
    }

    public boolean isTripStateMachineEnabled(){
        return preferences.getBoolean(PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED, false);
    }

    public void setTempDropoffFirstEnabled(boolean enabled){
        preferences.edit()
                .putBoolean(PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED, enabled)
                .commit();
    }

    public void setTempTripStateMachineEnabled(boolean enabled){
        preferences.edit()
                .putBoolean(PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED, enabled)
                .commit();
    }

    public boolean isRemoteFeatureEnabled() {
        return PlatformConfigManager.KioskModeHelper.isKioskModeEnabled();
    }


    /**
     * Copies the temporary value, which defaults to false when never staged, so a commit without a
     * prior setter writes false.
     */
    public void commitDropoffFirstEnabled(){
        preferences.edit().putBoolean(PREF_KEY_PERM_DROPOFF_FIRST_ENABLED,
                preferences.getBoolean(PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED,false))
                .commit();
    }
    public void commitTripStateMachineEnabled(){
        preferences.edit().putBoolean(PREF_KEY_PERM_TRIP_STATE_MACHINE_ENABLED,
                preferences.getBoolean(PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED,false))
                .commit();
    }


}
