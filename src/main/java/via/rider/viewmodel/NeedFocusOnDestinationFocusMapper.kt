/*
 * Returns an edit-destination state's needFocusOnDestinationInputTextFocus flag as it is. The
 * state is read directly, with no payload or cast involved.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState

class NeedFocusOnDestinationFocusMapper :
    BaseViewModel.StateMapper<EditDestinationAddressState<*>, Boolean> {

    override fun apply(obj: EditDestinationAddressState<*>): Boolean =
        obj.needFocusOnDestinationInputTextFocus
}
