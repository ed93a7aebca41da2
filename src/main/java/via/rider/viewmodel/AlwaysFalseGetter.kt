/*
 * A state mapper for RequestingOriginAddressAutoCompleteState that ignores the state it gets and
 * always returns false.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState

object AlwaysFalseGetter : BaseViewModel.StateMapper<RequestingOriginAddressAutoCompleteState<*>, Boolean> {
    override fun apply(state: RequestingOriginAddressAutoCompleteState<*>) = false
}
