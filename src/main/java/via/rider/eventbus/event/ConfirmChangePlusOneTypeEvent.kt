package via.rider.eventbus.event

import via.rider.frontend.entity.rider.PlusOneType

/**
 * Event class to notify when confirm plus One type of passengers and items
 */
data class ConfirmChangePlusOneTypeEvent(
    val newPlusOneTypesPassengers: List<PlusOneType>?,
    val originalPlusOneTypesPassengers: List<PlusOneType>?,
    val newPlusOneTypesItems: List<PlusOneType>?,
    val originalPlusOneTypesItems: List<PlusOneType>?
)
