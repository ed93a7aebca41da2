/*
 * Logs the result of loading the tickets list as an analytics event. The three string values are
 * copied into the inherited parameters map under fixed keys.
 */
package via.rider.analytics.logs.tickets

import via.rider.tracking.BaseAnalyticsLog

class TicketLoadResultAnalyticsEvent(source: String?, result: String?, numOfTickets: String?) :
    BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put(PARAMETER_SOURCE, source)
                put(PARAMETER_RESULT, result)
                // The count arrives as text and is stored as given, null included.
                put(PARAMETER_NUMBER, numOfTickets)
            }
        })
    }

    override fun getName(): String {
        return "tickets_list_load_result"
    }

    companion object {
        private const val PARAMETER_SOURCE = "source"
        private const val PARAMETER_RESULT = "result"
        private const val PARAMETER_NUMBER = "num_of_tickets"
    }
}
