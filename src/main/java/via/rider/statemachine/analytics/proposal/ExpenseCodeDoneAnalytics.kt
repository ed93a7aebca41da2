/*
 * Logs the BookRide Transaction event when the expense code step is done, reporting origin
 * expense_code and the shared booking properties of the selected proposal.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.BookingProperties
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickExpenseCodeDoneEvent::class])
class ExpenseCodeDoneAnalytics : EventAnalyticsLog<ClickExpenseCodeDoneEvent>(), BookingProperties {
    override fun getName(previousState: State<*>, event: ClickExpenseCodeDoneEvent): String {
        return "BookRide"
    }

    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    /**
     * Overrides the BookingProperties origin, which ConfirmProposalAnalytics leaves at its
     * default.
     */
    override fun getOrigin(): String {
        return "expense_code"
    }

    override fun addAnalyticsParams(previousState: State<*>, event: ClickExpenseCodeDoneEvent) {
        // The previous state's payload must be a ProposalStatePayload; any other payload makes
        // this cast throw ClassCastException before any parameter is added.
        val proposalPayload = previousState.statePayload as ProposalStatePayload
        buildTrackingProperties(
            previousState,
            proposalPayload.selectedProposalContainer
        ).forEach { (key, value) ->
            addParameter(key, value)
        }
    }
}
