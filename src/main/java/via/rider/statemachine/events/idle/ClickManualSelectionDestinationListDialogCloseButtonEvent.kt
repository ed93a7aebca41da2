package via.rider.statemachine.events.idle

import via.rider.frontend.entity.location.ServicePolygon
import via.statemachine.Event

/**
 * Carries a ServicePolygon payload and keeps Event's inherited supported states.
 */
class ClickManualSelectionDestinationListDialogCloseButtonEvent : Event<ServicePolygon>() {
    override fun getPayloadClassType(): Class<ServicePolygon> {
        return ServicePolygon::class.java
    }
}
