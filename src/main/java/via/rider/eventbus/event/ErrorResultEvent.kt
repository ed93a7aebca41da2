package via.rider.eventbus.event

import via.rider.infra.frontend.error.APIError

/**
 * Class to transmit an API Error through an EventBus.
 */
class ErrorResultEvent(
    val success: Boolean,
    val error: APIError?
)
