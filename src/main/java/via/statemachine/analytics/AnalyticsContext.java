/*
 * Keeps one shared set of analytics parameters per log class, in two kinds: plain string pairs and
 * keyed holders that produce their pairs only when asked. Callers add either kind ahead of time.
 * getParametersForAnalyticsLog merges both kinds into a new map. clearAllForAnalyticsLog drops
 * both kinds for a class. Every method is synchronized on the single instance, so creating an
 * inner map after a failed lookup cannot race, even though the inner maps are plain HashMaps.
 */
package via.statemachine.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of parameters collected ahead of time for analytics logs, by log class.
 * The state machine adds them to a log when it generates it.
 */
public class AnalyticsContext {

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final AnalyticsContext sInstance = new AnalyticsContext();

    private final Map<Class, HashMap<String, String>> mParameters = new ConcurrentHashMap<>();
    private final Map<Class, HashMap<String, IAnalyticsParameterHolder>> mComplexParameters = new ConcurrentHashMap<>();

    private AnalyticsContext() {
    }

    public static AnalyticsContext getInstance() {
        return sInstance;
    }

    /**
     * Values under an existing key are overwritten, so the latest call wins for that key.
     */
    public synchronized void addParametersToLog(Class analyticsLogClass, Map<String, String> parameters) {
        HashMap<String, String> logParameters = mParameters.get(analyticsLogClass);
        if (logParameters == null) {
            logParameters = new HashMap<>();
            mParameters.put(analyticsLogClass, logParameters);
        }
        logParameters.putAll(parameters);
    }

    /**
     * A second holder added under the same key replaces the first one for this log class.
     */
    public synchronized void addComplexParameterToLog(Class analyticsLogClass, String key, IAnalyticsParameterHolder parameterHolder) {
        HashMap<String, IAnalyticsParameterHolder> logParameters = mComplexParameters.get(analyticsLogClass);
        if (logParameters == null) {
            logParameters = new HashMap<>();
            mComplexParameters.put(analyticsLogClass, logParameters);
        }
        logParameters.put(key, parameterHolder);
    }

    /**
     * Returns null both when the class has no holders at all and when none is kept under the key.
     */
    public synchronized IAnalyticsParameterHolder getComplexParameterForAnalyticsLog(Class analyticsLogClass, String key) {
        HashMap<String, IAnalyticsParameterHolder> logParameters = mComplexParameters.get(analyticsLogClass);
        return logParameters != null ? logParameters.get(key) : null;
    }

    /**
     * @return the plain parameters of the log class together with those of its complex parameters
     */
    public synchronized HashMap<String, String> getParametersForAnalyticsLog(Class analyticsLogClass) {
        // A new map is returned, so a log may change its copy without touching the stored
        // parameters.
        HashMap<String, String> result = new HashMap<>();
        HashMap<String, String> logParameters = mParameters.get(analyticsLogClass);
        if (logParameters != null) {
            result.putAll(logParameters);
        }
        HashMap<String, IAnalyticsParameterHolder> complexParameters = mComplexParameters.get(analyticsLogClass);
        if (complexParameters != null) {
            // Holders are asked at merge time, so their current values are used. Their pairs
            // overwrite plain ones: plain {"a":"1"} with a holder giving {"a":"2"} yields
            // {"a":"2"}. Two holders sharing a key have no fixed winner, because HashMap iteration
            // order is unspecified.
            for (IAnalyticsParameterHolder holder : complexParameters.values()) {
                HashMap<String, String> holderParameters = holder.getAnalyticsParameters();
                if (holderParameters != null) {
                    result.putAll(holderParameters);
                }
            }
        }
        return result;
    }

    /**
     * Removes both the plain and the complex parameters, so neither kind reaches the next log of
     * this class.
     */
    public synchronized void clearAllForAnalyticsLog(Class analyticsLogClass) {
        mParameters.remove(analyticsLogClass);
        mComplexParameters.remove(analyticsLogClass);
    }
}
