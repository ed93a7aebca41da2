/*
 * Reads the describeDestinationAddressVisibility Int from an idle state and returns it unchanged,
 * without touching the payload.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.states.idle.IdleState

class DescribeDestinationAddressVisibilityMapper :
    BaseViewModel.StateMapper<IdleState<*>, Int> {

    override fun apply(obj: IdleState<*>): Int =
        obj.describeDestinationAddressVisibility
}
