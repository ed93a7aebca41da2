/*
 * Passes the readOnlyOriginAddressVisibility Int through from any IdleStateInterface
 * implementation, unchanged.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.IdleStateInterface

class ReadOnlyOriginAddressVisibilityMapper :
    BaseViewModel.StateInterfaceMapper<IdleStateInterface<*>, Int> {

    override fun transform(obj: IdleStateInterface<*>): Int = obj.readOnlyOriginAddressVisibility
}
