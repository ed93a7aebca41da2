/*
 * Reads the origin address input text from an edit-address state. It casts the statePayload to
 * EditIdleAddressStatePayload, which throws ClassCastException if the payload has any other type.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

object OriginAddressInputTextGetter : BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, String> {
    override fun transform(castStateInterface: EditIdleAddressStateInterface<*>) =
        (castStateInterface.statePayload as EditIdleAddressStatePayload).originAddressInputText
}
