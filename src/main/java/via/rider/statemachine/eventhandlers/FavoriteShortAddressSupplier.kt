/*
 * Lazily supplies a favorite's short address, read at each get call; the value may be null.
 */
package via.rider.statemachine.eventhandlers

import via.rider.infra.utils.Supplier
import via.rider.model.SerializableFavorite

internal class FavoriteShortAddressSupplier(private val favorite: SerializableFavorite) : Supplier<String> {
    override fun get(): String? {
        return favorite.shortAddress
    }
}
