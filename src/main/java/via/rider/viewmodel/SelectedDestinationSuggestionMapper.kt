/*
 * Maps an edit-address state to the selectedDestinationSuggestion held in its payload. A null
 * value, meaning no suggestion is stored, is returned as null.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.model.SerializableSuggestion
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class SelectedDestinationSuggestionMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, SerializableSuggestion?> {

    /**
     * The cast requires an EditIdleAddressStatePayload and throws ClassCastException for any other
     * payload type.
     */
    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>): SerializableSuggestion? =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).selectedDestinationSuggestion
}
