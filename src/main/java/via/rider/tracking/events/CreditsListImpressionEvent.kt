/*
 * Credits list impression event. The source parameter is added only when it is non-null and is
 * otherwise left out.
 */
package via.rider.tracking.events

import via.rider.tracking.BaseAnalyticsLog

class CreditsListImpressionEvent(source: String?) : BaseAnalyticsLog() {
    override fun getName(): String {
        return "credits_list_impression"
    }

    init {
        if (source != null) {
            addParameter("source", source)
        }
    }
}
