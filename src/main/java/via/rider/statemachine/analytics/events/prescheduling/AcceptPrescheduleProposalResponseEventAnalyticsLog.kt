/*
 * Turns an accepted-preschedule-proposal response into an analytics event of type Other. getName
 * picks the event name from the payload's confirmation type. addAnalyticsParams copies the payload
 * fields that are present into the inherited parameters map, and uses toOriginName to label the
 * confirmation type.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [
        AcceptPrescheduleProposalResponseEvent::class
    ]
)
class AcceptPrescheduleProposalResponseEventAnalyticsLog :
    EventAnalyticsLog<AcceptPrescheduleProposalResponseEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: AcceptPrescheduleProposalResponseEvent
    ): String {
        val confirmationType = event.payload.confirmationType
        // A BOOK_RIDE confirmation gives the confirmation impression; any other type, and a null
        // one, both give the reservation impression.
        return if (confirmationType != null) {
            when (confirmationType) {
                PrescheduledConfirmationType.BOOK_RIDE -> "prescheduled_ride_confirmation_impression"
                else -> "prescheduled_ride_reservation_impression"
            }
        } else {
            "prescheduled_ride_reservation_impression"
        }
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: AcceptPrescheduleProposalResponseEvent
    ) {
        // The entries are gathered in a throwaway HashMap whose init block does the puts, then
        // merged into parameters with one putAll; any null field is skipped rather than written.
        parameters.putAll(object : HashMap<String, String>() {
            init {
                event.payload.run {
                    confirmationType?.also {
                        put("origin", toOriginName(it))
                    }
                    // Each timestamp passes through toLong(), so it is logged as a whole-number
                    // string.
                    pickupStartTimestamp?.also {
                        put("pickup_start_time", it.toLong().toString())
                    }
                    pickupEndTimestamp?.also {
                        put("pickup_end_time", it.toLong().toString())
                    }
                    dropoffStartTimestamp?.also {
                        put("dropoff_start_time", it.toLong().toString())
                    }
                    dropoffEndTimestamp?.also {
                        put("dropoff_end_time", it.toLong().toString())
                    }
                    // This key and prescheduled_recurring_series_id below both take the recurring
                    // series id, so when present they carry the same value.
                    prescheduledRecurringSeries?.id?.also {
                        put("preschedule_request_id", it.toLong().toString())
                    }
                    // This key is always written, unlike the optional ones: "Yes" only when the
                    // button text is non-null and non-empty, otherwise "No".
                    put("allow_rider_app_book_return", if (bookReturnButtonText?.isNotEmpty() == true) "Yes" else "No")
                    prescheduledRecurringSeries?.id?.toLong()?.also {
                        parameters["prescheduled_recurring_series_id"] = it.toString()
                    }

                }
            }
        })
    }

    /**
     * Any type other than BOOK_RIDE maps to edit_ride.
     */
    fun toOriginName(confirmationType: PrescheduledConfirmationType) =
        when (confirmationType) {
            PrescheduledConfirmationType.BOOK_RIDE -> "book_ride"
            else -> "edit_ride"
        }

}
