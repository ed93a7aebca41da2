/*
 * Concatenates favorites, suggested addresses and history, in that order, into one ArrayList at
 * construction; duplicates are kept.
 */
package via.rider.statemachine.eventhandlers

import via.rider.model.SerializableSuggestion

class AddressAndPredefinedSuggestionsList(
        favoriteAddresses: List<SerializableSuggestion>?,
        suggestedAddresses: List<SerializableSuggestion>,
        historyAddresses: List<SerializableSuggestion>?)
    : ArrayList<SerializableSuggestion>() {

    init {
        // A null favorite or history list throws NullPointerException here, during construction.
        addAll(favoriteAddresses!!)
        addAll(suggestedAddresses)
        addAll(historyAddresses!!)
    }

}
