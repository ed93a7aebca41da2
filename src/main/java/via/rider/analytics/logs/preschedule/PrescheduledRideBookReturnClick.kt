/*
 * Logs a book-return click from the prescheduled ride confirmation, with a fixed source plus the
 * series id and the first ride's id when the response has them.
 */
package via.rider.analytics.logs.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.tracking.BaseAnalyticsLog

class PrescheduledRideBookReturnClick(
    response: PrescheduledRecurringRideResponse
) : BaseAnalyticsLog() {

    override fun getName() = "prescheduled_ride_book_return_click"

    init {
        parameters["source"] = "prescheduled_ride_confirmation"
        response.prescheduledRecurringSeries?.id
            ?.toLong()?.let { id ->
                parameters["prescheduled_recurring_series_id"] = id.toString()
            }

        // Only the first ride in the list is used; a null or empty list leaves this key out.
        response.prescheduledRecurringSeriesRides?.firstOrNull()?.id
            ?.toLong()?.let { id ->
                parameters["preschedule_request_id"] = id.toString()
            }
    }
}
