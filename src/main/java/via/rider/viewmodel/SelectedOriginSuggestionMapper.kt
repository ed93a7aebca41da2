/*
 * Maps an edit-address state to the selectedOriginSuggestion held in its payload, which may be
 * null and is returned as it is.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.model.SerializableSuggestion
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class SelectedOriginSuggestionMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, SerializableSuggestion?> {

    /**
     * The cast requires an EditIdleAddressStatePayload and throws ClassCastException for any other
     * payload type.
     */
    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>): SerializableSuggestion? =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).selectedOriginSuggestion
}
