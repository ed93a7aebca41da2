package via.rider.eventbus.event

import via.rider.frontend.entity.intermodal.InterModalData

/**
 * Event class to notify when the intermodal top view is clicked
 */
data class InterModalTopViewClickEvent(
    val interModalData: InterModalData
)
