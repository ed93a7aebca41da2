/*
 * Returns the destinationAddressesSuggestions list from an edit-destination state's payload. No
 * cast is needed here, because the state's typed payload exposes that list directly, unlike the
 * origin suggestions mapper.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.model.SerializableSuggestion
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState

class DestinationAddressesSuggestionsMapper :
    BaseViewModel.StateMapper<EditDestinationAddressState<*>, List<SerializableSuggestion>> {

    override fun apply(castState: EditDestinationAddressState<*>): List<SerializableSuggestion> =
        castState.payload.destinationAddressesSuggestions
}
