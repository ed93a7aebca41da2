package via.rider.viewmodel

import via.rider.infra.utils.Supplier

/**
 * Wraps an infra Supplier for ObjectUtils.resolveOrElse.
 */
internal class SupplierWrapper<T>(private val supplier: Supplier<T>) :
    Supplier<T> {
    override fun get(): T = supplier.get()
}
