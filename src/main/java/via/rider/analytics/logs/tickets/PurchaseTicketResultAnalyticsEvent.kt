/*
 * Records the outcome of a ticket purchase as purchase_ticket_result, with the source screen,
 * result string, optional uuid, and request and proposal identifiers.
 */
package via.rider.analytics.logs.tickets

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.BaseAnalyticsLog

class PurchaseTicketResultAnalyticsEvent(source: AccessFromScreenEnum,result: String,uuid: String?,requestId : String,proposalId : String) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("source", source.value)
                put("result", result)
                // A null uuid is kept as a null entry.
                put("uuid", uuid)
                put("request_id", requestId)
                put("proposal_id", proposalId)
            }
        })
    }
    override fun getName(): String {
        return "purchase_ticket_result"
    }
}
