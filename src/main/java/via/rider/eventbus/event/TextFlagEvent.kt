package via.rider.eventbus.event

/**
 * Class used to transmit text and flag between components using messages.
 * ususually through an EventBus
 */
class TextFlagEvent
/**
 * Initialise this object with no text and false flag
 */(
    val text: String? = null,
    val flag: Boolean? = false //default value
)
