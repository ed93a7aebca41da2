/*
 * Supplies the description of a suggestion's favorite; a null suggestion throws
 * NullPointerException when get runs, not at construction.
 */
package via.rider.statemachine.eventhandlers

import via.rider.infra.utils.Supplier
import via.rider.model.SerializableSuggestion

internal class SuggestionDescSupplier(private val suggestion: SerializableSuggestion?) : Supplier<String?> {
    override fun get(): String? {
        return suggestion!!.serializableFavorite.desc
    }
}
