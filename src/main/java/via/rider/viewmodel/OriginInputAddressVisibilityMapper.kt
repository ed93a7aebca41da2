/*
 * Passes an edit-address state interface's originInputAddressVisibility through unchanged as an
 * Int, with no mapping applied.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class OriginInputAddressVisibilityMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, Int> {

    override fun transform(obj: EditIdleAddressStateInterface<*>): Int =
        obj.originInputAddressVisibility
}
