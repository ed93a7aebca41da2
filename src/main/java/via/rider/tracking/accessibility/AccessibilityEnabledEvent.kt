/*
 * Analytics event for accessibility being enabled, with fixed type and source parameters.
 */
package via.rider.tracking.accessibility

import via.rider.tracking.BaseAnalyticsLog

class AccessibilityEnabledEvent : BaseAnalyticsLog() {
    override fun getName(): String {
        return "accessibility_enabled"
    }

    init {
        parameters["type"] = "voiceover"
        parameters["source"] = "app_launch"
    }
}
