/*
 * Creates the optional Radar SDK and forwards events to it. The constructor reads the config flag,
 * then the key resource and the metadata, and builds the SDK class by name through reflection.
 * When the flag is off, the class is missing or building it fails, the sdk field stays null. In
 * that case logEvent and trackEvent return without doing anything, so callers never need to check.
 */
package via.rider.radar.sdk;

import android.app.Activity;
import android.content.Context;

import hall.georgia.R;

import java.lang.reflect.Constructor;

import lib.shared.radar.sdk.api.RadarSdk;
import lib.shared.radar.sdk.api.SdkLogger;

import org.json.JSONObject;

import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager;
import via.rider.radar.RadarSdkLogger;
import via.rider.util.RadarMetadata;

public class RadarManager {

    private static final ViaLogger logger = ViaLogger.getLogger(RadarManager.class);

    /**
     * Null unless the constructor finished building the SDK; each public method checks it before
     * use.
     */
    private RadarSdk sdk;

    public RadarManager(final Context context) {
        // Returns before reading the key resource or metadata, so a disabled build does no other
        // setup work.
        if (!PlatformConfigManager.FrameworksHelper.isRadarEnabled()) {
            logger.debug("Radar SDK Disabled");
            return;
        }

        final String pk = context.getString(R.string.radar_pk);
        final JSONObject metadata = RadarMetadata.createRadarMetadata();

        // The SDK is looked up by name because not every build contains it
        try {
            final Class<?> sdkCls = Class.forName("com.via.rider.sdk.radar.ViaRadarSdk");
            // The looked-up class must have a public constructor taking exactly these four
            // parameter types in this order, or getConstructor throws NoSuchMethodException and
            // the generic catch below logs it.
            final Constructor<?> c = sdkCls.getConstructor(
                    String.class,
                    JSONObject.class,
                    SdkLogger.class,
                    Context.class
            );
            // The cast fails with ClassCastException if the class does not implement RadarSdk;
            // that is also logged as an error and leaves sdk null.
            sdk = (RadarSdk) c.newInstance(pk, metadata, new RadarSdkLogger(logger), context);
            logger.debug("Radar SDK initialized");
        } catch (final ClassNotFoundException e) {
            logger.debug("Radar SDK Not included in this build");
        } catch (final Exception e) {
            logger.error("Could not initialize Radar SDK", e);
        }
    }

    public void logEvent(final String event) {
        if (sdk == null) {
            return;
        }
        sdk.logEvent(event);
    }

    public void trackEvent(final Activity activity, final String field, final String value) {
        if (sdk == null) {
            return;
        }
        sdk.trackEvent(activity, field, value);
    }
}
