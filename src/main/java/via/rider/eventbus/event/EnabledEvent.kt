package via.rider.eventbus.event

/**
 * Class used to transmit true or false.
 * ususually through an EventBus
 */
class EnabledEvent
/**
 * Initialise this object with enabled either to true or false
 * if none yet, then make it disabled
 */(
    val enabled: Boolean = false //default value
)
