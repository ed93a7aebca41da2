/*
 * Returns the originAddressesSuggestions list from an edit-origin state's payload, without
 * filtering or copying in this mapper.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.model.SerializableSuggestion
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState

class OriginAddressesSuggestionsMapper :
    BaseViewModel.StateMapper<EditOriginAddressState<*>, List<SerializableSuggestion>> {

    /**
     * Unlike the destination suggestions mapper, this one casts the payload explicitly, so a
     * payload of another type fails with ClassCastException.
     */
    override fun apply(castState: EditOriginAddressState<*>): List<SerializableSuggestion> =
        (castState.payload as EditIdleAddressStatePayload).originAddressesSuggestions
}
