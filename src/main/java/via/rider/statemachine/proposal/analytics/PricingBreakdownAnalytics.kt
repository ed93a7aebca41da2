/*
 * Logs a price breakdown impression whenever the state machine enters
 * ProposalPricingBreakdownState, the link being made by the AutoStateAnalytics annotation. The
 * event uses the mParticle Other type and carries the selected proposal's ID and a ride supplier
 * label. When the payload has no selected proposal container, no parameters are added.
 */
package via.rider.statemachine.proposal.analytics

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = [ProposalPricingBreakdownState::class])
class PricingBreakdownAnalytics : StateAnalyticsLog<ProposalPricingBreakdownState>() {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(newState: ProposalPricingBreakdownState, previousState: State<*>) = "price_breakdown_impression"

    override fun addAnalyticsParams(newState: ProposalPricingBreakdownState, previousState: State<*>) {
        newState.payload.selectedProposalContainer?.let { proposalContainer ->
            val proposal = proposalContainer.proposal
            addParameter("proposal_id", proposal.proposalId.toString())
            // Only shared taxi, flex and express get their own labels; any other supplier value
            // falls back to "via".
            val rideSupplier = when (proposalContainer.rideSupplier) {
                RideSupplier.SHARED_TAXI -> "taxi"
                RideSupplier.FLEX -> "flex"
                RideSupplier.VIA_EXPRESS -> "via_express"
                else -> "via"
            }
            addParameter("ride_supplier", rideSupplier)
        }
    }

}
