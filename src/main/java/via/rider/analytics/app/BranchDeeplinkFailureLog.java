/*
 * Builds an analytics event for a failed Branch deep-link registration, carrying the error domain
 * and description when they are present.
 */
package via.rider.analytics.app;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.tracking.BaseAnalyticsLog;

public class BranchDeeplinkFailureLog extends BaseAnalyticsLog {

    public BranchDeeplinkFailureLog(String errorDomain, String deeplink, String erroeDescription) {
        HashMap<String,String> params = getParameters();
        // Null or empty strings are skipped rather than stored, so the map holds only keys with
        // real text, and with both values empty the event has no parameters.
        if(!TextUtils.isEmpty(errorDomain)) {
            params.put("errordomain", errorDomain);
        }

        if(!TextUtils.isEmpty(erroeDescription)) {
            params.put("errordescription", erroeDescription);
        }

        if(!TextUtils.isEmpty(deeplink)) {
            // The deep link itself is not logged
        }
    }

    @Override
    public String getName() {
        return "BranchRegisterDeeplinkingFailure";
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

}
