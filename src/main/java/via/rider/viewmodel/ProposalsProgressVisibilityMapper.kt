/*
 * Maps a preschedule proposals-list state to the progress visibility value it already holds, doing
 * no computation of its own.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel.StateMapper
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState

internal object ProposalsProgressVisibilityMapper : StateMapper<PrescheduleProposalsListState, Int> {

    override fun apply(state: PrescheduleProposalsListState): Int? = state.proposalsProgressVisibility
}
