/*
 * Builds the "App launched" analytics event from the login state and the launch intent's extras.
 * It records whether the app was opened from a push notification or from an external deep link,
 * and the tracker later reads the name, type and parameters filled in here.
 */
package via.rider.analytics.app;

import android.content.Intent;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.MapsProviderUtils;

public class AppLaunchLog extends BaseAnalyticsLog {

    public AppLaunchLog(boolean isLoggedIn, Intent intent) {
        boolean isPushNotifications = false;
        boolean isDeepLink = false;
        if(intent != null) {
            isPushNotifications = (intent.hasExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA")) ? intent.getBooleanExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", false) : false;
            isDeepLink = (intent.hasExtra("APP_LAUNCH_FROM_EXTERNAL_DEEP_LINK_EXTRA")) ? intent.getBooleanExtra("APP_LAUNCH_FROM_EXTERNAL_DEEP_LINK_EXTRA", false) : false;
        }

        // Push takes precedence: if both extras are true, source is "push", and if neither is set,
        // source stays null but is still put into the map.
        String launchFrom = null;
        if(isPushNotifications){
            launchFrom = "push";
        } else if(isDeepLink){
            launchFrom = "external_source";
        }

        getParameters().put("is_logged_in", MapsProviderUtils.toYesNo(isLoggedIn));
        getParameters().put("source", launchFrom);
        getParameters().put("is_deeplink", MapsProviderUtils.toYesNo(isDeepLink));
    }

    @Override
    public String getName() {
        return "App launched";
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }
}
