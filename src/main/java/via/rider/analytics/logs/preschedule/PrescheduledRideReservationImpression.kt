/*
 * Reuses the confirmation impression's parameters under a reservation event name, with the origin
 * set to "edit_ride" instead of "book_ride".
 */
package via.rider.analytics.logs.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse

class PrescheduledRideReservationImpression(response: PrescheduledRecurringRideResponse) : PrescheduleRideConfirmationImpressionAnalyticsLog(response) {

    override fun getName() = "prescheduled_ride_reservation_impression"

    override val origin: String
        get() = "edit_ride"
}
