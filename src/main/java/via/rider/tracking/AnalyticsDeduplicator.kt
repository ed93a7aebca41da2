/*
 * Tracks a log through MParticleTracker only when value differs from the one passed last time,
 * null included. A single lastValue is shared by all callers.
 */
package via.rider.tracking

import via.statemachine.analytics.AbstractAnalyticsLog

object AnalyticsDeduplicator {
    private var lastValue: String? = null

    fun trackIfChanged(analyticsLog: AbstractAnalyticsLog, value: String?) {
        if (lastValue != value) {
            lastValue = value
            MParticleTracker.getInstance().trackAnalyticsLog(analyticsLog)
        }
    }
}
