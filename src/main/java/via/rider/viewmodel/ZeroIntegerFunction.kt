/*
 * Maps any proposal state, null included, to zero. The mapper is stateless, so one shared instance
 * can be reused.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel

import via.rider.statemachine.states.proposal.ProposalState

internal class ZeroIntegerFunction<CLS, T> : BaseViewModel.StateMapper<ProposalState<*>?, Int?> {
    override fun apply(state: ProposalState<*>?): Int? {
        return 0
    }

    companion object {
        val instance: ZeroIntegerFunction<*, *> = ZeroIntegerFunction<Any?, Any?>()
    }
}
