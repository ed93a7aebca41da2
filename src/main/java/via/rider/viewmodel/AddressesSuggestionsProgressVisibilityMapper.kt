/*
 * Returns an edit-address state interface's addressesSuggestionsProgressVisibility Int as it is,
 * with no conversion or default applied.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

class AddressesSuggestionsProgressVisibilityMapper :
    BaseViewModel.StateInterfaceMapper<EditIdleAddressStateInterface<*>, Int> {
    override fun transform(obj: EditIdleAddressStateInterface<*>): Int
        = obj.addressesSuggestionsProgressVisibility
}
