/*
 * Extends the recurring-series request body with a proposal id, a prescheduled ride id and an
 * account context. Every other argument passes unchanged to PrescheduledRecurringSeriesRequest.
 * Only the three added properties carry getter annotations here, so the superclass decides how the
 * inherited fields serialize.
 */
package via.rider.frontend.request.api

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.AccountContext
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails

/**
 * accountContext is the only non-null parameter, so no body can be built without one. proposalUUID
 * and prescheduledRideId may be null.
 */
class PrescheduledRideProposalBody (
        whosAsking: WhoAmI?,
        cityId: Long?,

        @get:JsonProperty(value = "proposal_uuid")
        val proposalUUID: String?,

        @get:JsonProperty(value = "prescheduled_ride_id")
        val prescheduledRideId: Long?,

        prescheduledRecurringSeriesRideDetails: PrescheduledRecurringSeriesRideDetails?,
        prescheduledRecurringSeriesDetails: PrescheduledRecurringSeriesDetails?,
        endTs: Long?,
        seriesExpirationTs: Long?,
        clientDetails: ClientInfo?,
        pickupNotes: String?,
        dropoffNotes: String?,
        @get:JsonProperty(value = "account_context")
        val accountContext: AccountContext
) : PrescheduledRecurringSeriesRequest(
        whosAsking,
        cityId,
        prescheduledRecurringSeriesRideDetails,
        prescheduledRecurringSeriesDetails,
        endTs,
        seriesExpirationTs,
        clientDetails,
        pickupNotes,
        dropoffNotes
)
