/*
 * Returns the origin address input text from an edit-address state's payload. The cast to
 * EditIdleAddressStatePayload throws if the state carries any other payload type.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class OriginAddressInputTextMapper : BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, String> {

    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>): String =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).originAddressInputText
}
