/*
 * Passes the destinationAddressVisibility Int through from any IdleStateInterface implementation,
 * not only IdleState, with no mapping applied.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.IdleStateInterface

class DestinationAddressVisibilityMapper :
    BaseViewModel.StateInterfaceMapper<IdleStateInterface<*>, Int> {

    override fun transform(obj: IdleStateInterface<*>): Int =
        obj.destinationAddressVisibility
}
