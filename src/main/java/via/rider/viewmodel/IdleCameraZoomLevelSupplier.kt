/*
 * Supplies the zoom level from an IdleStatePayload held at construction. Unlike
 * CameraZoomLevelSupplier, it needs no cast from a state.
 */
package via.rider.viewmodel

import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.IdleStatePayload

class IdleCameraZoomLevelSupplier(private val idleStatePayload: IdleStatePayload): Supplier<Float> {
    override fun get(): Float = idleStatePayload.cameraZoomLevel
}
