/*
 * Sends analytics log objects to mParticle through a lazily created single instance. Before each
 * event is logged, the current user's latitude and longitude are attached as user attributes when
 * an mParticle user exists. The event is sent only once that step reports completion.
 */
package via.rider.tracking;

import androidx.lifecycle.Observer;

import com.mparticle.MParticle;
import com.mparticle.identity.MParticleUser;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.LocationTracker;
import via.statemachine.analytics.AbstractAnalyticsLog;
import via.statemachine.interfaces.IAnalyticsTracker;

public class MParticleTracker implements IAnalyticsTracker {

    // instance
    private static MParticleTracker instance;

    public static MParticleTracker getInstance() {
        if (instance == null) {
            instance = new MParticleTracker();
        }
        return instance;
    }

    private MParticleTracker() {
    }

    /**
     * Calls onCompleted on both paths: at once when no current user resolves, or inside the
     * location callback after both attributes are set, so logging may happen later than the
     * trackAnalyticsLog call.
     */
    private void attachLocation(Observer<Void> onCompleted) {
        // Get the user (if exists) and set the user attribute
        final MParticleUser mparticleUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        if (mparticleUser != null) {
            LocationTracker.getInstance().getCurrentLocation((LocationTracker.LatLngCallback) location -> {
                Double lat = ObjectUtils.resolveOrNull(() -> location.getLat());
                Double lng = ObjectUtils.resolveOrNull(() -> location.getLng());

                mparticleUser.setUserAttribute("current_lat", lat);
                mparticleUser.setUserAttribute("current_lng", lng);
                onCompleted.onChanged(null);
            });
        } else {
            onCompleted.onChanged(null);
        }
    }

    @Override
    public void trackAnalyticsLog(AbstractAnalyticsLog abstractAnalyticsLog) {
        attachLocation(ignore -> {
            String type = abstractAnalyticsLog.getType();
            MParticle.EventType mParticleType = null;
            // A null type passes a null event type on; otherwise valueOf needs the string to match
            // a constant name and throws IllegalArgumentException if it does not.
            if(type != null) {
                mParticleType = MParticle.EventType.valueOf(type);
            }

            AnalyticsLogger.logCustomEvent(abstractAnalyticsLog.getName(), mParticleType, abstractAnalyticsLog.getParameters());
        });
    }
}
