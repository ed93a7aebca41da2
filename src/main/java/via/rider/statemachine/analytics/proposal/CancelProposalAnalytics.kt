/*
 * Logs a Transaction-type "proposal cancelled" event for ClickCancelProposalButtonEvent, with a
 * fixed name and no custom parameters.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickCancelProposalButtonEvent::class]
)
class CancelProposalAnalytics: EventAnalyticsLog<ClickCancelProposalButtonEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: ClickCancelProposalButtonEvent
    ): String {
        return "proposal cancelled"
    }

    /**
     * Left empty, so neither the previous state nor the event adds attributes and the event
     * carries only its name and type.
     */
    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickCancelProposalButtonEvent
    ) {
    }

}
