/*
 * Maps every RefreshEmailVerificationStateInterface to false without reading it, so the Boolean is
 * constant for all such states.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface

class RefreshEmailVerificationFalseMapper :
    BaseViewModel.StateInterfaceMapper<RefreshEmailVerificationStateInterface<*>, Boolean> {
    override fun transform(revsi: RefreshEmailVerificationStateInterface<*>) = false
}
