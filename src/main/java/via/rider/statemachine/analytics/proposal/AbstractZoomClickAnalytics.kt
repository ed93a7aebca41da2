/*
 * Base for zoom-button click analytics on the proposal screen: every subclass logs an Other-type
 * zoom_click event, and this class fills its parameters from the previous state. Parameters are
 * added only when that state is a ProposalState with a non-null payload; subclasses supply only
 * the zoom mode.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog

abstract class AbstractZoomClickAnalytics<T : ClickProposalZoomButtonOriginPickupEvent> :
    EventAnalyticsLog<T>() {
    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(previousState: State<*>, event: T): String {
        return "zoom_click"
    }

    override fun addAnalyticsParams(previousState: State<*>, event: T) {
        if (previousState is ProposalState) {
            val payload: ProposalStatePayload? = previousState.payload

            payload?.let {
                addParameter("ride_screen", "proposal")
                addParameter("proposal_id", it.selectedProposalContainer?.proposal?.proposalId?.toString())
                getZoomMode(previousState)?.let { zoomMode ->
                    addParameter("zoom_mode", zoomMode)
                }
            }
        }
    }

    /**
     * Return null to leave zoom_mode out of the event; ride_screen and proposal_id are still
     * added.
     */
    abstract fun getZoomMode(state: State<*>): String?
}
