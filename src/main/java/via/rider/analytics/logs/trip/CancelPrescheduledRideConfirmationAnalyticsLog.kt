/*
 * Logs the confirmation step of cancelling a prescheduled ride. It records the same values as the
 * click event, plus a series id and the option the rider selected. All values go into the
 * inherited parameters map during construction.
 */
package via.rider.analytics.logs.trip

import via.rider.tracking.BaseAnalyticsLog

class CancelPrescheduledRideConfirmationAnalyticsLog(
    cancelSource: String?,
    source: String?,
    proposalId: Long?,
    proposalUUID: String?,
    rideId: Long?,
    seriesId: Long? = null,
    selectedOption: String
) : BaseAnalyticsLog() {
    init {
        parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put(PARAMETER_CANCEL_SOURCE, cancelSource)
                put(PARAMETER_SOURCE, source)
                put(PARAMETER_PROPOSAL_ID, proposalId.toString())
                put(PARAMETER_PROPOSAL_UUID, proposalUUID)
                put(PARAMETER_RIDE_ID, rideId.toString())
                // seriesId defaults to null, so a caller that omits it still sends this key, with
                // the value "null".
                put(PARAMETER_SERIES_ID, seriesId.toString())
                // selectedOption is declared non-null, so this entry holds a real value for Kotlin
                // callers.
                put(PARAMETER_SELECTED_OPTION, selectedOption)
            }
        })
    }

    override fun getName(): String {
        return "cancel_prescheduled_ride_confirmation"
    }

    companion object {
        private const val PARAMETER_SOURCE = "trip_details_source"
        private const val PARAMETER_CANCEL_SOURCE = "cancel_source"
        private const val PARAMETER_PROPOSAL_UUID = "proposal_uuid"
        private const val PARAMETER_PROPOSAL_ID = "proposal_id"
        private const val PARAMETER_RIDE_ID = "ride_id"
        private const val PARAMETER_SERIES_ID = "series_id"
        private const val PARAMETER_SELECTED_OPTION = "selected_option"
    }
}
