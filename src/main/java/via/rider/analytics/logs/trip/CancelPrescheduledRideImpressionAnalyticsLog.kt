/*
 * Logs that the cancel choices for a prescheduled ride were shown. It records the same identifiers
 * as the confirmation event, plus the options offered instead of the one chosen. Parameters are
 * written once, in the init block, into the inherited map.
 */
package via.rider.analytics.logs.trip

import via.rider.tracking.BaseAnalyticsLog

class CancelPrescheduledRideImpressionAnalyticsLog(
    cancelSource: String?,
    source: String?,
    proposalId: Long?,
    proposalUUID: String?,
    rideId: Long?,
    seriesId: Long?,
    options: String
) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put(PARAMETER_CANCEL_SOURCE, cancelSource)
                put(PARAMETER_SOURCE, source)
                put(PARAMETER_PROPOSAL_ID, proposalId.toString())
                put(PARAMETER_PROPOSAL_UUID, proposalUUID)
                put(PARAMETER_RIDE_ID, rideId.toString())
                put(PARAMETER_SERIES_ID, seriesId.toString())
                // options is a single string, so the caller must join any list of choices before
                // construction. It is stored under cancel_options.
                put(PARAMETER_CANCEL_OPTIONS, options)
            }
        })
    }

    override fun getName(): String {
        return "cancel_prescheduled_ride_impression"
    }

    companion object {
        private const val PARAMETER_SOURCE = "trip_details_source"
        private const val PARAMETER_CANCEL_SOURCE = "cancel_source"
        private const val PARAMETER_PROPOSAL_UUID = "proposal_uuid"
        private const val PARAMETER_PROPOSAL_ID = "proposal_id"
        private const val PARAMETER_RIDE_ID = "ride_id"
        private const val PARAMETER_SERIES_ID = "series_id"
        private const val PARAMETER_CANCEL_OPTIONS = "cancel_options"
    }
}
