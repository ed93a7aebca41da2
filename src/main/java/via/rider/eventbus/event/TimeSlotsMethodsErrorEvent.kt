/*
 * Data class event wrapping one non-null APIError; equality compares that error.
 */
package via.rider.eventbus.event

import via.rider.infra.frontend.error.APIError

data class TimeSlotsMethodsErrorEvent(
    val error: APIError
)
