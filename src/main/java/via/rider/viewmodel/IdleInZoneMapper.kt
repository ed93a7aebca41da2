/*
 * Maps an idle state to its payload's isInZone flag and returns it without change.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.IdleState

class IdleInZoneMapper : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
    override fun apply(state: IdleState<*>): Boolean = state.payload.isInZone
}
