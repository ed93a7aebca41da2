package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.statemachine.exceptions.IllegalStatePayloadException

/**
 * If a user is setting a origin location and he selects a poi marker icon he will end up here.
 * The payload must have [IdleStatePayload.originPoiEntity] assigned,
 * this is the information of the origin poi selected.
 */
open class OriginPoiMarkerSelectedState : SetOriginState<IdleStatePayload>() {

  /**
   * A null payload or a missing originPoiEntity both throw here, before the parent's checks run.
   */
  override fun validatePayloadContent(payload: IdleStatePayload?) {
    if (payload?.originPoiEntity == null) {
      throw IllegalStatePayloadException(this::class.java, payload,
          "payload.originPoiEntity cannot be null")
    }
    super.validatePayloadContent(payload)
  }
}
