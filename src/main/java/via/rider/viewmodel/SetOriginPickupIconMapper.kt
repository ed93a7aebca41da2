/*
 * Maps any SetOriginState to the same drawable resource id, ic_set_on_map_pickup, without reading
 * the state.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import hall.georgia.R
import via.rider.statemachine.states.idle.SetOriginState

class SetOriginPickupIconMapper : BaseViewModel.StateMapper<SetOriginState<*>, Int> {
    override fun apply(state: SetOriginState<*>): Int {
        return R.drawable.ic_set_on_map_pickup
    }
}
