// Stand-in for the fraud-protection SDK's client. Nothing is sent: it keeps its site and device
// ids and the tracked actions in memory.
package fraud.protection.sdk.core.client;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import com.aldabex.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;
import java.util.List;

public class FraudProtectionClient {
    private Application application;
    private String siteId;
    private String deviceUid;
    private final List<TrackType> trackedActions = new ArrayList<>();
    private Location lastLocation;

    public synchronized void init(Application application, String siteId, String deviceUid) {
        this.application = application;
        this.siteId = siteId;
        this.deviceUid = deviceUid;
    }

    public synchronized void trackAction(TrackType type) {
        trackedActions.add(type);
    }

    /**
     * The value is ignored here and only the type is kept; the real client records the value with
     * the action.
     */
    public synchronized void trackAction(TrackType type, String value) {
        trackedActions.add(type);
    }

    public synchronized void onLocationChanged(Location location) {
        lastLocation = location;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }
}
