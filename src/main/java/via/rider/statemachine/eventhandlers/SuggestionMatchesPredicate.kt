/*
 * Filters suggestions for a search query: a suggestion passes when its favorite's description or
 * name contains the query, ignoring case.
 */
package via.rider.statemachine.eventhandlers

import io.reactivex.functions.Predicate
import via.rider.infra.utils.ObjectUtils
import via.rider.model.SerializableSuggestion
import via.rider.util.StringUtils2

internal class SuggestionMatchesPredicate(private val query: String) : Predicate<SerializableSuggestion> {
    override fun test(serializableSuggestion: SerializableSuggestion): Boolean {
        // Each field is read through a supplier resolved by ObjectUtils.resolveOrNull; the name is
        // checked only when the description does not match.
        return StringUtils2.containsIgnoreCase(ObjectUtils.resolveOrNull(SuggestionFavoriteDescSupplier(serializableSuggestion)), query) ||
                StringUtils2.containsIgnoreCase(ObjectUtils.resolveOrNull(SuggestionFavoriteNameSupplier(serializableSuggestion)), query)
    }
}
