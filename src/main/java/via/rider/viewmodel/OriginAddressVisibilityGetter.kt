/*
 * Maps any IdleStateInterface state to its own Int originAddressVisibility value, returned exactly
 * as the state reports it.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.IdleStateInterface

object OriginAddressVisibilityGetter :
    BaseViewModel.StateInterfaceMapper<IdleStateInterface<*>, Int> {
    override fun transform(obj: IdleStateInterface<*>) = obj.originAddressVisibility
}
