/*
 * Records a click on the add-ticket screen, where the caller supplies source and action while flow
 * is fixed to scan.
 */
package via.rider.analytics.logs.tickets

import via.rider.tracking.BaseAnalyticsLog

class TicketAddScreenActionClick(source: String?, action: String?) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("source", source)
                put("action", action)
                put("flow", "scan")
            }
        })
    }
    override fun getName(): String {
        return "ticket_add_screen_action_click"
    }
}
