package via.rider.eventbus.event

/**
 * Class used to transmit toggled variable
 */
class ToggleEvent
/**
 * JvmOverloads gives Java callers a no-arg constructor that defaults to enabled true.
 */
@JvmOverloads constructor(
    val enabled: Boolean = true //default: enabled
)
