/*
 * Payload with a passenger count and an optional items count defaulting to zero.
 */
package via.rider.statemachine.payload

data class PlusOneTypesEventPayload(
        val passengersCount: Int,
        val itemsCount : Int? = 0
)
