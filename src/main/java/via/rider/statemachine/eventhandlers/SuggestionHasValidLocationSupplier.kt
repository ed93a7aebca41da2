/*
 * Reports whether the favorite wrapped by a suggestion has a valid location, delegating to its
 * latLng's isValid at each get call.
 */
package via.rider.statemachine.eventhandlers

import via.rider.infra.utils.Supplier
import via.rider.model.SerializableSuggestion

internal class SuggestionHasValidLocationSupplier(private val suggestion: SerializableSuggestion) : Supplier<Boolean> {
    override fun get(): Boolean {
        val favorite = suggestion.serializableFavorite
        return favorite.latLng.isValid()
    }
}
