/*
 * Builds the string-valued analytics properties for booking a ride from a proposal. Location data
 * comes from the PayloadProperties helper, price and type from the proposal container, deeplink
 * and supplier data from the previous state's payload, and flow data from shared singletons. The
 * finished map then goes to the preschedule helper. A later write to a key replaces an earlier
 * one, so the order of steps decides the final values.
 */
package via.rider.statemachine.analytics

import android.text.TextUtils

import java.util.Locale

import via.rider.callbacks.CorePayloadProvider
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.locator.RepositoryProvider
import via.rider.managers.DurationTracker
import via.rider.managers.PlatformConfigManager
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils
import via.rider.util.GooglePayUtils
import via.statemachine.State

interface BookingProperties : PayloadProperties {
    /**
     * Requires the previous state's payload to be both a CorePayloadProvider and a
     * ProposalStatePayload; any other payload fails with a ClassCastException at the first cast. A
     * null container leaves ride_cost at "0.0" and skips the proposal-based keys.
     */
    fun buildTrackingProperties(
        previousState: State<*>,
        proposalContainer: RideProposalContainer?,
    ): Map<String, String?> {
        val props = mutableMapOf<String, String?>()
        props.putAll(
            getLocationProperties(
                (previousState.statePayload as CorePayloadProvider).corePayload
            )
        )

        // Original price in cents is written with a decimal point, e.g. 1999 becomes "19.99";
        // unlike ride_cost it is divided even when zero or negative.
        proposalContainer?.proposal?.rideInfo?.originalPrice?.toInt()?.let {
            props["original_ride_cost"] = "${it / 100.0}"
        }

        props["ride_cost"] = "${getCostInDollars(proposalContainer?.proposal?.rideInfo?.rideCost)}"
        props["ride_cost_currency"] = GooglePayUtils.getCurrencyCode(proposalContainer?.currency)
        val durationText: String? = DurationTracker.getInstance().getDurationText("BookRide")
        durationText?.let { props["time to book a ride"] = it }
        val proposal: RideProposal? = proposalContainer?.proposal
        proposalContainer?.proposalType?.let {
            // The when is used as a value and has no else, so it must list every ProposalType
            // entry to compile.
            when (it) {
                ProposalType.IMMEDIATE -> "immediate"
                ProposalType.PENDING -> "pending"
            }
        }?.let { props["proposal_type"] = it }
        props["source"] = if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) "kiosk" else null.toString()

        with(previousState.statePayload as ProposalStatePayload) {
            props["is_generated_by_deeplink"] = "${proposalDeeplink != null}"
            proposalDeeplink?.let {
                props["referrer"] = it.vendor
                props["quote_price_in_cents"] = "${it.priceCents}"
                props["quote_eta_in_minutes"] = "${it.etaMinutes}"
            }
            // Set here from the proposal response, then replaced at the end if the container names
            // a supplier, whose lowercase enum name wins.
            proposalResponse?.rideSupplier?.let { props["ride_supplier"] = "$it" }
        }

        props.putAll(getLocationProperties((previousState.statePayload as CorePayloadProvider).corePayload))

        (previousState.statePayload as ProposalStatePayload).corePayload.selectedOriginSuggestion?.serializableFavorite?.name?.let { props["origin_favorite_label"] = it } ?: run { props["origin_favorite_label"] = "N/A" }
        (previousState.statePayload as ProposalStatePayload).corePayload.selectedDestinationSuggestion?.serializableFavorite?.let {
            // Destination falls back to "N/A" both when no favorite is selected and when the
            // favorite has no name.
            it.name?.let { name -> props["destination_favorite_label"] = name } ?: run { props["destination_favorite_label"] = "N/A" }
        } ?: run { props["destination_favorite_label"] = "N/A" }

        val rideSchedule: RideSchedule? = RepositoryProvider.getInstance().rideScheduleRepository?.rideSchedule
        // Any schedule held in the repository marks the booking as prebook.
        props["flow"] = if (rideSchedule != null) "prebook" else "on_demand"
        props["origin"] = getOrigin()

        proposal?.let {
            props["proposal_uuid"] = it.proposalUUID
            getProposalRideType(it, proposalContainer?.rideSupplier)?.let { rideType -> props["proposal_ride_type"] = rideType }
            props["proposal_id"] = "${it.proposalId}"
            it.rideInfo?.pickup?.let { pickup -> props["walking_distance"] = "${pickup.walkingDistanceInMeters}" }
            it.prescheduledRideId?.let { id -> props["prescheduled_recurring_series_id"] = "$id" }
        }

        proposalContainer?.rideSupplier?.let {
            props["ride_supplier"] = it.name.lowercase(Locale.getDefault())
        }

        // Runs after every other key is set.
        PrescheduleAnalyticsUtils.addPreschedulingFlags(props)

        return props

    }

    // Positive costs are given in cents and converted to whole currency units
    private fun getCostInDollars(cost: Int?): Double {
        // Example: 1250 gives 12.5, 0 stays 0.0, -300 stays -300.0, and null gives 0.0.
        return if (cost != null) {
            cost.let { if (it > 0) it / 100.0 else cost.toDouble() }
                .toBigDecimal().toDouble()
        } else
            0.0
    }

    private fun getProposalRideType(proposal: RideProposal, rideSupplier: RideSupplier?): String? {
        var rideType: String? = proposal.proposalType

        // TextUtils.isEmpty treats null and "" alike, so either falls back on the supplier:
        // "public_transport" for PUBLIC_TRANSPORT, "via" for any other or null supplier.
        if (TextUtils.isEmpty(rideType)) {
            rideType = if (rideSupplier == RideSupplier.PUBLIC_TRANSPORT)
                "public_transport"
            else
                "via"
        }
        return rideType
    }

    /**
     * Default value for the origin key; an implementing type may override it.
     */
    fun getOrigin(): String = "proposals"
}
