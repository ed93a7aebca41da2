/*
 * Logs an Other-type proposal_extra_info_click event for a pricing-breakdown click, describing the
 * clicked proposal container from the event payload alone. Flags are reported as Yes or No strings
 * and the supplier as a short lowercase name.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickProposalAdapterPricingBreakdownEvent::class]
)
class ProposalPricingBreakdownAnalytics : EventAnalyticsLog<ClickProposalAdapterPricingBreakdownEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(previousState: State<*>, event: ClickProposalAdapterPricingBreakdownEvent): String {
        return "proposal_extra_info_click"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickProposalAdapterPricingBreakdownEvent
    ) {
        val proposalContainer = event.payload
        addParameter("proposal_id", proposalContainer.proposal.proposalId.toString())
        val lowEmission = if (proposalContainer.proposal.isLowEmission) "Yes" else "No"
        addParameter("is_low_emission", lowEmission)
        // Yes only when the ride info, van info and QR code are all present; a null anywhere in
        // the chain gives No.
        val isQR = if (proposalContainer.proposal.rideInfo?.vanInfo?.qrCode == null) "No" else "Yes"
        addParameter("is_qr", isQR)
        // For example, SHARED_TAXI reports taxi; any supplier not listed here falls back to via.
        val rideSupplierName: String = when(proposalContainer.rideSupplier) {
            RideSupplier.FLEX -> "flex"
            RideSupplier.VIA_EXPRESS -> "via_express"
            RideSupplier.SHARED_TAXI -> "taxi"
            else -> "via"
        }
        addParameter("ride_supplier", rideSupplierName)

    }


}
