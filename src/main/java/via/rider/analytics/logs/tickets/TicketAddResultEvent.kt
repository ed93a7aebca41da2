/*
 * Records the result of adding a ticket by copying the five nullable constructor arguments into
 * the parameter map under snake_case keys, so any of them may be stored as null.
 */
package via.rider.analytics.logs.tickets

import via.rider.tracking.BaseAnalyticsLog

class TicketAddResultEvent(
    source: String?,
    flow: String?,
    validationStatus: String?,
    activated: String?,
    ticketId: String?)
    : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("source", source)
                put("flow", flow)
                put("validation_status", validationStatus)
                put("activated", activated)
                put("ticket_id", ticketId)
            }
        })
    }
    override fun getName(): String {
        return "ticket_add_result"
    }
}
