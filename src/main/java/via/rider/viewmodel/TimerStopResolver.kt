/*
 * Chooses the timer action for a proposal view. The state's own action passes through, except when
 * the time to expiry read through TimeToExpirySupplier is zero or less.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.refactoring.components.ProposalViewNew
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.infra.utils.ObjectUtils

internal class TimerStopResolver<CLS, T> : BaseViewModel.StateMapper<ProposalState<*>, ProposalViewNew.ProposalTimerAction> {
    // A timer that is about to start is stopped instead once the proposal has expired.
    override fun apply(castState: ProposalState<*>): ProposalViewNew.ProposalTimerAction {
        // If resolveOrElse returns its fallback of 1.0, the proposal counts as unexpired. For
        // example, 0.0 with START gives STOP, 30.0 with START stays START, and any non-START
        // action passes through unchanged.
        return if (ObjectUtils.resolveOrElse(TimeToExpirySupplier<Any>(castState), 1.0) <= 0
            && castState.proposalTimerAction == ProposalViewNew.ProposalTimerAction.START) {
            ProposalViewNew.ProposalTimerAction.STOP
        } else {
            castState.proposalTimerAction
        }
    }

    companion object {
        val instance: TimerStopResolver<*, *> = TimerStopResolver<Any?, Any?>()
    }
}
