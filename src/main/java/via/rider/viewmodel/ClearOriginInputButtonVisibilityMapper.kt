/*
 * Passes an edit-address state interface's clearOriginInputButtonVisibility through unchanged as
 * an Int, with no defaulting or mapping.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class ClearOriginInputButtonVisibilityMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, Int> {

    override fun transform(obj: EditIdleAddressStateInterface<*>): Int =
        obj.clearOriginInputButtonVisibility
}
