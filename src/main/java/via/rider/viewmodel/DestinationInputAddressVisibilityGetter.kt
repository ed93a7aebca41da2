/*
 * Maps any EditIdleAddressStateInterface state to the Int destination input visibility value that
 * the state itself exposes, with no transformation.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

object DestinationInputAddressVisibilityGetter :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, Int> {
    override fun transform(obj: EditIdleAddressStateInterface<*>) = obj.destinationInputAddressVisibility
}
