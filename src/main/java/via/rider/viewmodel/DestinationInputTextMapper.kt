/*
 * Reads the same payload field, destinationAddressInputText, as DestinationAddressInputTextMapper,
 * so both return equal text for a given state. The cast throws on any other payload type.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class DestinationInputTextMapper : BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, String> {

    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>): String =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).destinationAddressInputText
}
