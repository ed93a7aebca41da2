/*
 * Keeps only suggestions whose place ID is present: TextUtils.isEmpty rejects both a null and an
 * empty place ID.
 */
package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import io.reactivex.functions.Predicate
import via.rider.model.SerializableSuggestion

internal object PlaceIdPresentPredicate : Predicate<SerializableSuggestion> {
    override fun test(suggestion: SerializableSuggestion): Boolean {
        return !TextUtils.isEmpty(suggestion.placeId)
    }
}
