/*
 * Builds the account screen impression analytics event, storing origin and sub-service eligibility
 * as parameters under fixed keys; a null origin is stored as a null value.
 */
package via.rider.analytics.logs.account

import via.rider.tracking.BaseAnalyticsLog

class AccountScreenImpressionAnalyticsLog(
    origin: String?,
    services: String
) : BaseAnalyticsLog() {
    init {
        getParameters().putAll(object : HashMap<String, String?>() {
            init {
                put("origin", origin)
                put("sub_service_eligibility", services)
            }
        })
    }

    override fun getName(): String {
        return "account_screen_impression"
    }
}
