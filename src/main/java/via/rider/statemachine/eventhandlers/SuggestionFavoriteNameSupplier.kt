/*
 * Supplies the name of the favorite wrapped by a suggestion, looked up at each get call; the name
 * may be null.
 */
package via.rider.statemachine.eventhandlers

import via.rider.infra.utils.Supplier
import via.rider.model.SerializableSuggestion

internal class SuggestionFavoriteNameSupplier(private val suggestion: SerializableSuggestion) : Supplier<String> {
    override fun get(): String? {
        val favorite = suggestion.serializableFavorite
        return favorite.name
    }
}
