/*
 * Maps any proposal state, including null, to an empty string. The mapper keeps no state, so the
 * single shared instance can be reused.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel

import via.rider.statemachine.states.proposal.ProposalState

internal class EmptyStringFunction<CLS, T> : BaseViewModel.StateMapper<ProposalState<*>?, String?> {
    override fun apply(state: ProposalState<*>?): String? {
        return ""
    }

    companion object {
        val instance: EmptyStringFunction<*, *> = EmptyStringFunction<Any?, Any?>()
    }
}
