package via.rider.util;

import com.aldabex.mobile.fortersdk.models.TrackType;

import fraud.protection.sdk.core.FraudProtection;

import via.rider.infra.logging.ViaLogger;

/**
 * Reports rider actions to the fraud protection SDK.
 */
public final class AldabexTracker {

    private static final ViaLogger logger = ViaLogger.getLogger(AldabexTracker.class);

    private AldabexTracker() {
    }

    public static void trackAction(TrackType type, String value) {
        FraudProtection.getInstance().trackAction(type, value);
    }

    /**
     * Logs the action and reports it.
     */
    public static void logAldabexEvent(TrackType type, String value) {
        logger.debug("AldabexSDK: " + type + " " + value);
        trackAction(type, value);
    }

    /**
     * Reports an action that carries a JSON payload.
     */
    public static void trackEvent(TrackType type, String json) {
        // The JSON text is reported as the action's value, exactly as a plain value is.
        trackAction(type, json);
    }

    /**
     * When the SDK is enabled, logs the message and reports the device's last known location.
     */
    public static void logAndTrackLocation(String message, boolean enabled) {
        // When disabled, nothing is logged or reported.
        if (enabled) {
            logger.debug(message);
            android.location.Location location = LocationTracker.getInstance().getLastKnownLocation();
            // Without a known location only the message is logged, and the SDK gets no update.
            if (location != null) {
                FraudProtection.getInstance().onLocationChanged(location);
            }
        }
    }
}
