/*
 * Builds the ride details tap event by mapping the ride status to a stage, then attaching
 * prescheduling flags and proposal identifiers.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.helpers.PrescheduleAnalyticsUtils
import via.rider.frontend.entity.ride.RideStatus
import via.rider.tracking.BaseAnalyticsLog

class PublicTransportShowRideDetailsTapAnalyticsLog(
    status: RideStatus?,
    proposalId: Any?,
    proposalUUID: String?
) : BaseAnalyticsLog() {
    init {
        this.parameters.putAll(object : HashMap<String?, String?>() {
            init {
                // Only three statuses map to a stage, for example BOARDED gives in_ride. Any other
                // status, or null, leaves stage_in_ride null.
                val stage = when (status){
                    RideStatus.ACCEPTED -> "wfr"
                    RideStatus.BOARDED -> "in_ride"
                    RideStatus.FINISHED -> "post_ride"
                    else -> null
                }
                PrescheduleAnalyticsUtils.addPreschedulingFlags(this)
                put("stage_in_ride", stage)
                // proposalId can be of any type, so whatever its toString returns is sent.
                put("proposal_id", proposalId?.toString())
                put("proposal_uuid", proposalUUID)
            }
        })
    }

    override fun getName(): String {
        return "show_ride_details_click"
    }

}
