/*
 * Returns an edit-origin state's needFocusOnOriginInputTextFocus flag as it is, with no payload
 * access or cast.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState

class NeedFocusOnOriginFocusMapper :
    BaseViewModel.StateMapper<EditOriginAddressState<*>, Boolean> {

    override fun apply(obj: EditOriginAddressState<*>): Boolean =
        obj.needFocusOnOriginInputTextFocus
}
