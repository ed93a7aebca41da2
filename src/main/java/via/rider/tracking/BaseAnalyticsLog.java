/*
 * Common base for the app's analytics events that defaults the event type to mParticle's Other.
 */
package via.rider.tracking;

import android.text.TextUtils;

import com.mparticle.MParticle;

import via.statemachine.analytics.AbstractAnalyticsLog;

public abstract class BaseAnalyticsLog extends AbstractAnalyticsLog {
    /**
     * Returns the four-letter text "null", not a null reference, for null or empty input.
     */
    public String nullIfEmpty(String s) {
        if (TextUtils.isEmpty(s)){
            return "null";
        }
        return s;
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }
}
