/*
 * Builds the trip itinerary impression event from trip, proposal and leg details, collecting them
 * in an anonymous map that is copied into the inherited parameters in one step.
 */
package via.rider.analytics.logs.trip

import via.rider.analytics.helpers.PrescheduleAnalyticsUtils
import via.rider.tracking.BaseAnalyticsLog

class TripItineraryScreenImpressionAnalyticsLog(
    tripStatus: String?,
    requestId: String?,
    legsNumber: Int,
    legTypes: ArrayList<String>,
    proposalId: Long?,
    proposalUUID: String?,
    proposalType: String?,
    tripItineraryCta: String?,
    source: String?,
    currentLegStage: Int?,
    currentLegType: String?
) : BaseAnalyticsLog() {
    init {
        this.parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("source", source)
                put("trip_status", tripStatus)
                put("request_id", requestId)
                put("proposal_id", proposalId?.toString())
                put("proposal_uuid", proposalUUID)
                put("proposal_type", proposalType)
                put("legs_number", legsNumber.toString())
                // An ArrayList prints as its bracketed items, so a list of bus and walk is sent as
                // "[bus, walk]".
                put("leg_types", legTypes.toString())
                // Receives the map while it is still being filled, so any later put in this block
                // replaces an entry with the same key that this call writes.
                PrescheduleAnalyticsUtils.addPreschedulingFlags(this)
                put("trip_itinerary_cta", tripItineraryCta)
                put("current_leg_stage", currentLegStage.toString())
                put("current_leg_type", currentLegType)
            }
        })
    }

    override fun getName(): String {
        return "trip_itinerary_screen_impression"
    }
}
