/*
 * Supplies passengersCount from the payload of the idle state given at construction.
 */
package via.rider.viewmodel

import via.rider.infra.utils.Supplier
import via.rider.statemachine.states.idle.IdleState

class PassengersCountSupplier(private val state: IdleState<*>): Supplier<Int> {
    override fun get(): Int = state.payload.passengersCount
}
