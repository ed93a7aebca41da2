/*
 * Maps an idle state to its passenger count through PassengersCountSupplier. It falls back to 1
 * whenever ObjectUtils.resolveOrElse returns null.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.infra.utils.ObjectUtils
import via.rider.statemachine.states.idle.IdleState

class PassengersCountMapper : BaseViewModel.StateMapper<IdleState<*>, Int> {
    override fun apply(state: IdleState<*>): Int = ObjectUtils.resolveOrElse(PassengersCountSupplier(state), 1) ?: 1
}
