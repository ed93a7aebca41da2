/*
 * Maps an address stream item to a favorite by casting, so any address that is not a
 * SerializableFavorite throws ClassCastException.
 */
package via.rider.statemachine.eventhandlers

import io.reactivex.functions.Function
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite

internal object AddressToFavoriteMapper : Function<SerializableAddress, SerializableFavorite> {
    override fun apply(address: SerializableAddress): SerializableFavorite {
        return address as SerializableFavorite
    }
}
