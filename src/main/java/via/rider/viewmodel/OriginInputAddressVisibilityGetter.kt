/*
 * Maps any EditIdleAddressStateInterface state to the Int origin input visibility value that the
 * state itself exposes, with no transformation.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

object OriginInputAddressVisibilityGetter :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, Int> {
    override fun transform(obj: EditIdleAddressStateInterface<*>) = obj.originInputAddressVisibility
}
