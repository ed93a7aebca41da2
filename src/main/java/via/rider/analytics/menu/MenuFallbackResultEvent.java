/*
 * Builds an analytics log that reports the outcome of loading the menu fallback late, as a single
 * "result" parameter sent under a fixed name with mParticle's Other event type.
 */
package via.rider.analytics.menu;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class MenuFallbackResultEvent extends BaseAnalyticsLog {

    /**
     * Reports the result of the menu fallback late loading
     */
    public MenuFallbackResultEvent(String result) {
        getParameters().put("result", result);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_fallback_late_loading_result";
    }
}
