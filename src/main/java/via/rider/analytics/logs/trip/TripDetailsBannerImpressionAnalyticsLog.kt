/*
 * Logs an impression of the trip details banner, keyed only by the proposal uuid passed to the
 * constructor, which is stored as given, null included.
 */
package via.rider.analytics.logs.trip

import via.rider.tracking.BaseAnalyticsLog

class TripDetailsBannerImpressionAnalyticsLog(proposalUUID: String?) :
    BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put(PARAMETER_PROPOSAL_UUID, proposalUUID)
            }
        })
    }

    override fun getName(): String {
        return "trip_details_banner_impression"
    }

    companion object {
        private const val PARAMETER_PROPOSAL_UUID = "proposal_uuid"
    }
}
