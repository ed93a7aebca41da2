/*
 * Builds a ride-confirmation impression from a prescheduled recurring ride response, putting the
 * origin, the pickup and dropoff window timestamps, the series id and whether a return booking is
 * offered into the parameters map. Subclasses change the event name and origin by overriding
 * getName and origin.
 */
package via.rider.analytics.logs.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.tracking.BaseAnalyticsLog

open class PrescheduleRideConfirmationImpressionAnalyticsLog(response: PrescheduledRecurringRideResponse) : BaseAnalyticsLog() {

    override fun getName() = "prescheduled_ride_confirmation_impression"

    /**
     * The base init block reads this, so an override must compute its value in a getter; an
     * override backed by a field would still be unset (null) when read here.
     */
    open val origin: String
        get() = "book_ride"

    init {
        parameters.putAll(object : HashMap<String, String?>() {
            init {
                put("origin", origin)
                // timestamps are numbers of any type; they are logged as whole values
                response.pickupStartTimestamp?.toLong()?.toString()?.let {
                    put("pickup_start_time", it)
                }
                response.pickupEndTimestamp?.toLong()?.toString()?.let {
                    put("pickup_end_time", it)
                }
                response.dropoffStartTimestamp?.toLong()?.toString()?.let {
                    put("dropoff_start_time", it)
                }
                response.dropoffEndTimestamp?.toLong()?.toString()?.let {
                    put("dropoff_end_time", it)
                }
                response.prescheduledRecurringSeries?.id?.toLong()?.toString()?.let {
                    put( "preschedule_request_id", it)
                }
                // Null or empty button text gives "No"; for example, "Book return" (11 characters)
                // gives "Yes".
                put("allow_rider_app_book_return",
                    if ((response.bookReturnButtonText?.length ?: 0) > 0) "Yes" else "No")
                response.prescheduledRecurringSeries?.id?.toLong()?.toString()?.let {
                    put( "prescheduled_recurring_series_id", it)
                }
            }
        })
    }
}
