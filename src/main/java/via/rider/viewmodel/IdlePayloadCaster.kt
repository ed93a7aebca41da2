/*
 * Gets an IdleState's payload as an IdleStatePayload. The unchecked cast throws ClassCastException
 * if the payload is some other type.
 */
package via.rider.viewmodel

import app.viewmodel.BaseViewModel
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState

object IdlePayloadCaster : BaseViewModel.StateMapper<IdleState<*>, IdleStatePayload> {
    override fun apply(castState: IdleState<*>): IdleStatePayload {
        return castState.payload as IdleStatePayload
    }
}
