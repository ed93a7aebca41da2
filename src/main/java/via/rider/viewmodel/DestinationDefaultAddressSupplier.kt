/*
 * Supplies the defaultAddress of the destination address in the payload of the idle state given at
 * construction. The value may be null.
 */
package via.rider.viewmodel

import via.rider.infra.utils.Supplier
import via.rider.statemachine.states.idle.IdleState

class DestinationDefaultAddressSupplier(private val state: IdleState<*>): Supplier<String?> {
    override fun get(): String? = state.payload.destinationAddress.defaultAddress
}
