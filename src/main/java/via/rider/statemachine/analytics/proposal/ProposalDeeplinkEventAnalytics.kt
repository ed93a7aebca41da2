/*
 * Builds the "Request ride" transaction event for a proposal reached through a deeplink. It marks
 * the request as deeplink-generated and adds the inherited properties. Location properties from
 * the core payload are added only when the previous state is a ProposalState.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.FlowProperties
import via.rider.statemachine.analytics.PayloadProperties
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ProposalDeeplinkIsReadyEvent::class]
)
class ProposalDeeplinkEventAnalytics : EventAnalyticsLog<ProposalDeeplinkIsReadyEvent>(),
    PayloadProperties,
    FlowProperties {

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ProposalDeeplinkIsReadyEvent
    ) {
        // Fixed "True" here, where DestinationReadyEventAnalytics sends "False" under the same
        // event name.
        addParameter("is_generated_by_deeplink", "True")
        getProperties().forEach { (key, value) ->
            addParameter(key, value)
        }

        // For any other previous state, the event carries only the deeplink flag and the
        // getProperties entries.
        if (previousState is ProposalState) {
            val corePayload = previousState.payload.corePayload
            getLocationProperties(corePayload).forEach { (key, value) ->
                addParameter(key, value)
            }
        }
    }

    override fun getName(
        previousState: State<*>,
        event: ProposalDeeplinkIsReadyEvent,
    ): String = "Request ride"

    override fun getType() = MParticle.EventType.Transaction.toString()
}
