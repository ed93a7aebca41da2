/*
 * Supplies plusOneTypesItemsCount from the payload of the idle state passed in at construction.
 */
package via.rider.viewmodel

import via.rider.infra.utils.Supplier
import via.rider.statemachine.states.idle.IdleState

class PlusOneTypesItemsCountSupplier(private val state: IdleState<*>) : Supplier<Int> {

    override fun get(): Int = state.payload.plusOneTypesItemsCount
}
