/*
 * Builds the analytics event for a click on a prescheduled ride's cancel action. The five
 * constructor values fill the inherited parameters map once, during construction.
 */
package via.rider.analytics.logs.trip

import via.rider.tracking.BaseAnalyticsLog

class CancelPrescheduledRideAnalyticsLog(
    cancelSource: String?,
    source: String?,
    proposalId: Long?,
    proposalUUID: String?,
    rideId: Long?
) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put(PARAMETER_CANCEL_SOURCE, cancelSource)
                put(PARAMETER_SOURCE, source)
                // Long?.toString() never returns null, so a missing proposal id is stored as the
                // text "null" rather than left out.
                put(PARAMETER_PROPOSAL_ID, proposalId.toString())
                put(PARAMETER_PROPOSAL_UUID, proposalUUID)
                put(PARAMETER_RIDE_ID, rideId.toString())
            }
        })
    }

    override fun getName(): String {
        return "cancel_prescheduled_ride_click"
    }

    companion object {
        /**
         * The source argument is logged under trip_details_source, not under a key named source.
         */
        private const val PARAMETER_SOURCE = "trip_details_source"
        private const val PARAMETER_CANCEL_SOURCE = "cancel_source"
        private const val PARAMETER_PROPOSAL_UUID = "proposal_uuid"
        private const val PARAMETER_PROPOSAL_ID = "proposal_id"
        private const val PARAMETER_RIDE_ID = "ride_id"
    }
}
