/*
 * Records an impression of the purchase ticket dialog, with the screen it was opened from and the
 * request and proposal identifiers it concerns.
 */
package via.rider.analytics.logs.tickets

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.BaseAnalyticsLog

class PurchaseTicketDialogAnalyticsEvent(
    source: AccessFromScreenEnum,
    requestId : String,
    proposalId : String
) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                // The enum's value string is stored, not the enum itself.
                put("source", source.value)
                put("request_id", requestId)
                put("proposal_id", proposalId)
            }
        })
    }
    override fun getName(): String {
        return "purchase_ticket_dialog_impression"
    }
}
