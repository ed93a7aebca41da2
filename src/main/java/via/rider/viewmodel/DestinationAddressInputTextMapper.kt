/*
 * Returns the destination address input text from an edit-address state's payload. The result is a
 * non-null String, passed through as it is.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class DestinationAddressInputTextMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, String> {

    /**
     * Throws ClassCastException when statePayload is a payload of any other type.
     */
    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>): String =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).destinationAddressInputText
}
