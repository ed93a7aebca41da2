/*
 * Returns the proposal list from a proposal state's response; its body reads exactly the same path
 * as ProposalListMapper, so both yield the same list.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.statemachine.states.proposal.ProposalState

internal object ProposalResponseListMapper :
    BaseViewModel.StateMapper<ProposalState<*>, List<RideProposalContainer>> {

    override fun apply(castState: ProposalState<*>): List<RideProposalContainer> {
        return castState.payload.proposalResponse.proposals
    }
}
