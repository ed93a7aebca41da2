/*
 * Logs a legal link click with origin, link id, link URL and rider id; origin and link id go
 * through nullIfEmpty, while URL and rider id are non-null and stored unchanged.
 */
package via.rider.analytics.logs.support

import via.rider.tracking.BaseAnalyticsLog

class LegalLinkClick(origin: String?, linkId: String?, linkUrl: String, riderId: String) : BaseAnalyticsLog() {

    override fun getName() = "legal_link_click"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("origin", nullIfEmpty(origin))
                put("legal_link_id", nullIfEmpty(linkId))
                put("legal_link_url", linkUrl)
                put("rider_id", riderId)
            }
        })
    }
}
