/*
 * Registers a fixed set of Leanplum variables with their defaults. It copies each value into the
 * A/B testing repository as Leanplum reports it, and posts a LeanplumReadyEvent on the app event
 * bus once the reports reach the number of defaults. A lazily created singleton holds the state:
 * load() defines every variable, and each value-changed handler counts one report. When the count
 * matches, the worker marks itself loaded and clears its loading flag. Callers can poll isLoaded
 * and getStartTimeMillis.
 */
package via.rider.util.leanplum;

import android.text.TextUtils;

import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.VariableCallback;

import java.util.HashMap;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LeanplumReadyEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;

public class LeanplumVariablesWorker {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LeanplumVariablesWorker instance;
    /**
     * Keys are Leanplum variable names. The runtime type of each value (String, Integer or
     * Boolean) decides how defineVariable registers it, and any other type makes load() throw. The
     * map size, 24 entries, is the number of reports onVariableLoaded waits for.
     */
    private final static HashMap<String, Object> defaultVariables = new HashMap<String, Object>() {{
        put("rider_ab01", "NA");
        put("rider_ab02", "NA");
        put("rider_ab03", "NA");
        put("rider_ab04", "NA");
        put("rider_ab05", "NA");
        put("rider_ab06", "NA");
        put("rider_ab07", "NA");
        put("rider_ab08", "NA");
        put("rider_ab09", "NA");
        put("rider_ab10", "NA");
        put("enable_app_theme", Boolean.FALSE);
        put("show_promocode_in_signup", Boolean.TRUE);
        put("enable_battery_efficient_mode", Boolean.FALSE);
        put("battery_efficient_mode_threshold", RiderConsts.DEFAULT_BATTERY_EFFICIENT_MODE_THRESHOLD);

        put("proposalDropoffETA", "");
        put("KioskInactivityTimeoutDuration", RiderConsts.mediumDelay);
        put("KioskAfterBookingTimeoutDuration", RiderConsts.smallDelay);
        put("KioskCountdownDurationAfterInactivity", RiderConsts.tinyDelay);
        put("KioskCountdownDurationAfterBooking", RiderConsts.defaultDelay);
        put("drawer_auto_collapse_time_in_sec", RiderConsts.minDelay);
        put("collapse_cancel_ride_drawer", Boolean.FALSE);

        put("proposalOriginalPrice", Boolean.FALSE);
        put("monitor_timeouts", Boolean.FALSE);

        // The int literal autoboxes to Integer, so this is registered as an integer variable.
        put("delay_reset_dropoff_anim", 300);
    }};

    private static final ViaLogger logger = ViaLogger.getLogger(LeanplumVariablesWorker.class);

    /**
     * Counts handler calls, not distinct variables, and is never reset in this class.
     */
    private int loadedCount = 0;
    private boolean loaded;
    private boolean loading;
    /**
     * Set by each load() call that is not rejected.
     */
    private long startTimeMillis;
    private ABTestingRepository abTestingRepository;

    /**
     * Parser.parseVariablesForClasses scans this class for Leanplum-annotated fields. The
     * repository is fetched once here and shared by every handler.
     */
    private LeanplumVariablesWorker() {
        Parser.parseVariablesForClasses(LeanplumVariablesWorker.class);
        abTestingRepository =
                ViaRiderApplication.getInstance2().getRepositoryManager().getmABTestingRepository();
        logger.verbose("LeanplumVariablesWorker created");
    }

    /**
     * Each define method registers the variable with its default and a handler that stores the
     * value and then counts it. onVariableLoaded runs even when the cast fails, so a value of the
     * wrong type still counts toward readiness.
     */
    private void defineBooleanVariable(String key, Boolean defaultValue) {
        Var<Boolean> var = Var.define(key, defaultValue);

        var.addValueChangedHandler(new VariableCallback<Boolean>() {
            @Override
            public void handle(Var<Boolean> boolVariable) {
                try {
                    logger.debug("leanplum variables - var loaded: " + boolVariable.name() + "=" + boolVariable.value());
                    abTestingRepository.setABBooleanVariable(boolVariable.name(), boolVariable.value());
                } catch (ClassCastException e) {
                    logLoadError(boolVariable);
                }

                onVariableLoaded();
            }
        });
    }

    private void defineIntegerVariable(String key, Integer defaultValue) {
        Var<Integer> var = Var.define(key, defaultValue);

        var.addValueChangedHandler(new VariableCallback<Integer>() {
            @Override
            public void handle(Var<Integer> var) {
                try {
                    logger.debug("leanplum variables - var loaded: " + var.name() + "=" + var.value());
                    saveIntegerVariable(var);
                } catch (ClassCastException e) {
                    logLoadError(var);
                }
                onVariableLoaded();
            }
        });
    }

    private void defineStringVariable(String key, String defaultValue) {
        Var<String> var = Var.define(key, defaultValue);

        var.addValueChangedHandler(new VariableCallback<String>() {
            @Override
            public void handle(Var<String> var) {
                try {
                    logger.debug("leanplum variables - var loaded: " + var.name() + "=" + var.value());
                    // saveStringVariable skips empty values, so the "" default of
                    // proposalDropoffETA is never written, though it is still counted.
                    saveStringVariable(var);
                } catch (ClassCastException e) {
                    logLoadError(var);
                }
                onVariableLoaded();
            }
        });
    }

    /**
     * Dispatches on the default's runtime type. An unsupported type throws a RuntimeException from
     * inside load()'s loop.
     */
    private void defineVariable(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            defineStringVariable(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            defineIntegerVariable(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            defineBooleanVariable(key, (Boolean) defaultValue);
        } else {
            throw new RuntimeException("Unsupported Leanplum Variable Type");
        }
    }

    public static LeanplumVariablesWorker getInstance() {
        if (instance == null) {
            instance = new LeanplumVariablesWorker();
        }

        return instance;
    }

    private void logLoadError(Var var) {
        logger.error("leanplum variables - ClassCastException - error loading var. name: "
                + var.name() + " value: " + var.value().toString());
    }

    // Finishes once every default variable has reported a value
    private void onVariableLoaded() {
        // Only an exact match triggers completion. With 24 defaults, the 24th report posts the
        // event, and any later value change only raises the count further.
        loadedCount++;
        if (loadedCount == defaultVariables.size()) {
            onAllVariablesLoaded();
        }
    }

    /**
     * loaded is set before the event is posted, so a subscriber that checks isLoaded already sees
     * true. loading is cleared only afterwards.
     */
    private void onAllVariablesLoaded() {
        logger.verbose("LeanplumVariablesWorker is done");
        loaded = true;
        ViaRiderApplication.getInstance2().getEventBus().post(new LeanplumReadyEvent());
        loading = false;
    }

    /**
     * Integer values are stored as given, with no emptiness filter like the one strings have.
     */
    private void saveIntegerVariable(Var<Integer> var) {
        if (var != null) {
            logger.debug("saveABIntegerVariable: " + var.name() + " = " + var.value());
            abTestingRepository.setABIntegerVariable(var.name(), var.value());
        }
    }

    private void saveStringVariable(Var<String> var) {
        // The null check comes first, so value() is only read on a non-null var; an empty value
        // leaves the repository untouched.
        if (var != null && !TextUtils.isEmpty(var.value())) {
            logger.debug("saveABStringVariable: " + var.name() + " = " + var.value());
            abTestingRepository.setABStringVariable(var.name(), var.value());
        }
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        // A call while a load is running logs a warning and returns. Once onAllVariablesLoaded has
        // cleared the flag, a new call goes ahead.
        if (loading) {
            logger.warning("LeanplumVariablesWorker was requested, but another one is already running");
            return;
        }

        logger.verbose("LeanplumVariablesWorker is starting to load");

        loading = true;
        // Recorded when loading starts and exposed through getStartTimeMillis.
        startTimeMillis = System.currentTimeMillis();

        for (String key : defaultVariables.keySet()) {
            defineVariable(key, defaultVariables.get(key));
        }
    }
}
