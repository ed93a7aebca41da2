/*
 * Supplies a favorite's name by reading it through its SerializableAddress view; the result may be
 * null despite the String type argument.
 */
package via.rider.statemachine.eventhandlers

import via.rider.infra.utils.Supplier
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite

internal class AddressNameSupplier(private val favorite: SerializableFavorite) : Supplier<String> {
    override fun get(): String? {
        val address: SerializableAddress = favorite
        return address.name
    }
}
