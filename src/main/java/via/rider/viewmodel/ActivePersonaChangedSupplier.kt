/*
 * Reads the active-persona-changed flag from an idle state's payload, which IdleViewModel3 uses to
 * trigger a configuration resync.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.IdleState

internal object ActivePersonaChangedSupplier : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
    override fun apply(castState: IdleState<*>): Boolean {
        return castState.payload.isActivePersonaChanged
    }
}
