/*
 * Supplies a stored state's camera zoom level. The state's payload must be an IdleStatePayload, or
 * the cast throws.
 */
package via.rider.viewmodel

import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.IdleStatePayload
import via.statemachine.State

class CameraZoomLevelSupplier(private val state: State<*>): Supplier<Float> {
    override fun get(): Float = (state.payload as IdleStatePayload).cameraZoomLevel
}
