/*
 * Navigation event for the add-profile-picture tap; its source is always sign_up, so the
 * constructor takes no arguments.
 */
package via.rider.analytics.logs.authentication;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class AddProfilePicClickAnalyticsLog extends BaseAnalyticsLog {
    public AddProfilePicClickAnalyticsLog() {
        getParameters().put("source", "sign_up");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "add_profile_pic_click";
    }
}
