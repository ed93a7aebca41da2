/*
 * A parameterless analytics event for a failed ticket URL load, identified only by the name it
 * returns.
 */
package via.rider.analytics.logs.tickets

import via.rider.tracking.BaseAnalyticsLog

class TicketsLoadUrlErrorAnalyticsEvent :
    BaseAnalyticsLog() {
    init {
        // This event carries no parameters
        parameters.putAll(object : HashMap<String?, String?>() {})
    }

    override fun getName(): String {
        return "ticket_load_url_error"
    }
}
