/*
 * Records a click on a ticket action, storing the given action string, possibly null, as its only
 * parameter.
 */
package via.rider.analytics.logs.tickets

import via.rider.tracking.BaseAnalyticsLog

class TicketActionClickAnalyticsEvent(action : String?) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("action", action)
            }
        })
    }
    override fun getName(): String {
        return "ticket_action_click"
    }
}
