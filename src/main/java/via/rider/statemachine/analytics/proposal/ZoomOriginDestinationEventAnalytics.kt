/*
 * Handles clicks on the origin-destination zoom button and gives the base class a zoom mode of
 * "origin-destination", whatever the state.
 */
package via.rider.statemachine.analytics.proposal

import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalZoomButtonOriginDestinationEvent::class])
class ZoomOriginDestinationEventAnalytics : AbstractZoomClickAnalytics<ClickProposalZoomButtonOriginDestinationEvent>() {
    override fun getZoomMode(previousState: State<*>): String = "origin-destination"
}
