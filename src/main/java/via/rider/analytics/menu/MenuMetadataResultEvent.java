/*
 * Builds an analytics log that reports how menu metadata retrieval ended, as a single "result"
 * parameter sent under a fixed name with mParticle's Other event type.
 */
package via.rider.analytics.menu;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class MenuMetadataResultEvent extends BaseAnalyticsLog {

    /**
     * Reports result of menu metadata retrieval
     */
    public MenuMetadataResultEvent(String result) {
        getParameters().put("result", result);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "menu_metadata_result";
    }
}
