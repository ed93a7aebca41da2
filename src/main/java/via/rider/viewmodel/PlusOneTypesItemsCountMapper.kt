/*
 * Maps an idle state to its plusOneTypesItemsCount through PlusOneTypesItemsCountSupplier. It uses
 * 0 whenever ObjectUtils.resolveOrElse returns null.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.infra.utils.ObjectUtils
import via.rider.statemachine.states.idle.IdleState

class PlusOneTypesItemsCountMapper : BaseViewModel.StateMapper<IdleState<*>, Int> {

    override fun apply(state: IdleState<*>): Int = ObjectUtils.resolveOrElse(PlusOneTypesItemsCountSupplier(state), 0) ?: 0
}
