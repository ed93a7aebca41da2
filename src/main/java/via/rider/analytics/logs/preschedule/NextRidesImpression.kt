/*
 * Logs an impression of the next-rides list, storing its source and the total ride count as a
 * decimal string.
 */
package via.rider.analytics.logs.preschedule

import via.rider.tracking.BaseAnalyticsLog

class NextRidesImpression(
    source: String?,
    totalRides: Int
) : BaseAnalyticsLog() {

    override fun getName() = "next_rides_impression"

    init {
        parameters["source"] = source
        parameters["count_rides_total"] = totalRides.toString()
    }
}
