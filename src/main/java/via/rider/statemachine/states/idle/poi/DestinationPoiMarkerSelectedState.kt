package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.statemachine.exceptions.IllegalStatePayloadException

/**
 * If a user is setting a destination location and he selects a poi marker icon he will end up here.
 * The payload must have [IdleStatePayload.destinationPoiEntity] assigned,
 * this is the information of the destination poi selected.
 */
open class DestinationPoiMarkerSelectedState : SetDestinationState<IdleStatePayload>() {

    /**
     * The null check runs before the parent validation, so a missing poi fails with this specific
     * message; a null payload fails here too.
     */
    override fun validatePayloadContent(payload: IdleStatePayload?) {
        if (payload?.destinationPoiEntity == null) {
            throw IllegalStatePayloadException(this::class.java, payload,
                    "payload.destinationPoiEntity cannot be null")
        }
        super.validatePayloadContent(payload)
    }

}
