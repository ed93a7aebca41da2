/*
 * Logs a fixed-name event when the state machine enters ProposalExpiredState, the link being made
 * by the AutoStateAnalytics annotation, using the mParticle Other event type.
 */
package via.rider.statemachine.proposal.analytics

import com.mparticle.MParticle
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = [ProposalExpiredState::class])
class ProposalExpiredAnalytics : StateAnalyticsLog<ProposalExpiredState>() {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(newState: ProposalExpiredState, previousState: State<*>) = "cancel proposal by allowing time to lapse"

    /**
     * The expiry event carries no parameters of its own.
     */
    override fun addAnalyticsParams(newState: ProposalExpiredState, previousState: State<*>) = Unit

}
