package lib.shared.radar.sdk.api;

import android.app.Activity;

/**
 * What the app calls on the Radar SDK, when a build includes it.
 */
public interface RadarSdk {
    void logEvent(String event);

    void trackEvent(Activity activity, String field, String value);
}
