/*
 * Maps any RequestingDestinationAddressAutoCompleteState to false without reading the state, so
 * every such state yields the same value.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState

class AutoCompleteDisabledMapper : BaseViewModel.StateMapper<RequestingDestinationAddressAutoCompleteState<*>, Boolean> {

    override fun apply(state: RequestingDestinationAddressAutoCompleteState<*>) = false
}
