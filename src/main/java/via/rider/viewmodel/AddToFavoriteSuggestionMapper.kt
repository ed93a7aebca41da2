/*
 * Maps an edit-address state to the suggestion its payload holds for adding to favorites. When the
 * payload holds none, null passes through unchanged.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.model.SerializableSuggestion
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class AddToFavoriteSuggestionMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, SerializableSuggestion?> {

    /**
     * The cast throws ClassCastException if statePayload is not an EditIdleAddressStatePayload, so
     * only states carrying that payload may be passed in.
     */
    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>): SerializableSuggestion? =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).addToFavoriteSuggestion
}
