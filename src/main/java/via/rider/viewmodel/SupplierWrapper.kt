package via.rider.viewmodel

import via.rider.infra.utils.Supplier

/**
 * Adapts the infra Supplier to the state machine's Supplier interface.
 */
internal class SupplierWrapper<T>(private val supplier: Supplier<T>) :
    via.statemachine.utils.Supplier<T> {
    override fun get(): T = supplier.get()
}
