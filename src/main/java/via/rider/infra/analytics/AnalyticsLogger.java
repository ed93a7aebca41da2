/*
 * Sends named custom events to mParticle and adds a client timestamp and a session id to each
 * event's string properties. Every public overload ends in the three-argument logCustomEvent: the
 * shorter ones default the event type to Other, and logCustomProperty wraps a single property in a
 * map. When no mParticle instance is available the event is dropped. Only the first drop in the
 * process reports a non-fatal message and logs an error.
 */
package via.rider.infra.analytics;

import androidx.annotation.Nullable;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class AnalyticsLogger {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AnalyticsLogger.class);
    /**
     * Process-wide latch that is never reset, so the missing-instance report fires once and every
     * later drop is silent.
     */
    private static boolean sReportedNonFatal = false;

    /**
     * Built fresh on each call, so client_ts is the time of this log call; session_id comes from
     * resolveOrNull over the current session's UUID.
     */
    private static Map<String, String> getBaseEventInfo(MParticle instance) {
        HashMap<String, String> retVal = new HashMap<>();
        retVal.put("client_ts", String.valueOf(System.currentTimeMillis()));
        retVal.put("session_id", ObjectUtils.resolveOrNull(() -> instance.getCurrentSession().getSessionUUID()));

        return retVal;
    }

    public static void logCustomEvent(String eventName) {
        logCustomEvent(eventName, MParticle.EventType.Other);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType) {
        logCustomEvent(eventName, eventType, null);
    }

    public static void logCustomEvent(String eventName,
                                      MParticle.EventType eventType,
                                      @Nullable Map<String, String> properties) {

        // copying our data to a new map, before filling MParticle instance data
        Map<String, String> customProperties = (properties == null) ? new HashMap<>() : new HashMap<>(properties);
        MParticle instance = MParticle.getInstance();

        if (instance != null) {
            // Added after the caller's properties, so client_ts and session_id overwrite any
            // caller values under those keys.
            customProperties.putAll(getBaseEventInfo(instance));
            instance.logEvent(new MPEvent.Builder(eventName, eventType).info(customProperties).build());
            // Logs only the property keys, so values stay out of the local log.
            LOGGER.info(eventName + ": " + customProperties.keySet());
        } else {
            if (!sReportedNonFatal) {
                sReportedNonFatal = true;
                onMparticleNotFound();
                LOGGER.error("MParticle instance is null");
            }
        }
    }

    public static void logCustomProperty(String eventName, String propertyName, String propertyValue) {
        logCustomProperty(eventName, propertyName, propertyValue, MParticle.EventType.Other);
    }

    public static void logCustomProperty(String eventName, String propertyName, String propertyValue, MParticle.EventType eventType) {
        Map<String, String> properties = new HashMap<>();
        // HashMap accepts null keys and values, so a null name or value is passed on unchanged.
        properties.put(propertyName, propertyValue);

        logCustomProperty(eventName, eventType, properties);
    }

    public static void logCustomProperty(String eventName,
                                         MParticle.EventType eventType,
                                         Map<String, String> properties) {
        logCustomEvent(eventName, eventType, properties);
    }

    private static void onMparticleNotFound() {
        ExceptionHandlerWrapper
                .getInstance()
                .logMessage("MParticle instance is null");
    }
}
