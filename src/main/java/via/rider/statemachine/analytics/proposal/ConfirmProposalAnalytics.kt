/*
 * Logs the confirm-proposal click either as a BookRide booking event or, for public-transport
 * proposals, as a route-view click. Logging is skipped when the proposal response asks for an
 * expense code; ExpenseCodeDoneAnalytics logs BookRide with origin expense_code on
 * ClickExpenseCodeDoneEvent. The proposal type is read through ProposalTypeSupplier and
 * ObjectUtils.resolveOrNull, and it is checked separately for the name and for the parameters, so
 * both follow the same type.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.statemachine.analytics.BookingProperties
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics
import via.rider.infra.utils.ObjectUtils

@AutoEventAnalytics(
    events = [ClickConfirmProposalButtonEvent::class]
)
class ConfirmProposalAnalytics : EventAnalyticsLog<ClickConfirmProposalButtonEvent>(), BookingProperties {

    override fun isLogAllowed(
        previousState: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): Boolean {
        return !isExpenseCodeRequired(previousState)
    }

    /**
     * Preschedule payloads return false; for proposal payloads, MANDATORY and OPTIONAL both count
     * as required, and any other payload type returns false.
     */
    private fun isExpenseCodeRequired(state: State<*>): Boolean {
        var isExpenseCodeRequired = false

        val payload = state.statePayload
        if (payload is PrescheduleStatePayload) {
            return false
        }

        if (payload is ProposalStatePayload) {
            val proposalResponse = payload.proposalResponse
            val expenseCodeType = proposalResponse.expenseCodeType
            if (ExpenseCodeType.MANDATORY == expenseCodeType ||
                ExpenseCodeType.OPTIONAL == expenseCodeType
            ) {
                isExpenseCodeRequired = true
            }
        }

        return isExpenseCodeRequired
    }

    private fun isPublicTransportProposal(event: ClickConfirmProposalButtonEvent): Boolean {
        val proposalType = ObjectUtils.resolveOrNull(ProposalTypeSupplier(event))
        // Both multi-leg public transportation and multi_providers take the public-transport path;
        // a null type takes the booking path.
        return proposalType == "multi_leg_public_transportation" || proposalType == "multi_providers"
    }

    override fun getOrigin(): String {
        return super<BookingProperties>.getOrigin()
    }

    override fun getName(
        previousState: State<*>,
        event: ClickConfirmProposalButtonEvent
    ): String {
        return if (isPublicTransportProposal(event)) {
            "public_transport_show_route_click"
        } else {
            "BookRide"
        }
    }

    override fun getType(): String {
        // The type follows the name: BookRide maps to Transaction, and the public-transport name
        // maps to Other.
        return when (getName()) {
            "BookRide" -> MParticle.EventType.Transaction.toString()
            else -> MParticle.EventType.Other.toString()
        }
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickConfirmProposalButtonEvent
    ) {
        // Custom attributes
        val proposal = event.payload
        // Public-transport clicks carry only the category label as title_text; booking clicks
        // carry every key-value pair from buildTrackingProperties.
        if (isPublicTransportProposal(event)) {
            addParameter("title_text", proposal.rideCategoryLabel)
        } else {
            buildTrackingProperties(previousState, proposal).forEach { (key, value) ->
                addParameter(key, value)
            }
        }
    }
}
