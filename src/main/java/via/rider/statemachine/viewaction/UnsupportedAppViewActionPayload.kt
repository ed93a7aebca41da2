/*
 * Carries what a view needs to react to an unsupported app version: the error, the screen it came
 * from, and, for each of two buttons, an optional event class to fire and an optional payload for
 * it. equals, hashCode and toString all cover the same six properties.
 */
package via.rider.statemachine.viewaction

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.error.UnsupportedAppVersion
import via.statemachine.Event

/**
 * Either button event may be null, and both payloads default to null when only the first four
 * arguments are passed.
 */
class UnsupportedAppViewActionPayload(val exception: UnsupportedAppVersion,
                                      val accessFromScreenEnum: AccessFromScreenEnum,
                                      val positiveButtonEvent: Class<out Event<*>>?,
                                      val negativeButtonEvent: Class<out Event<*>>?,
                                      val positiveButtonEventPayload: Any? = null,
                                      val negativeButtonEventPayload: Any? = null) {

    /**
     * Two payloads are equal only when all six properties match; event classes are compared as
     * Class objects and payloads by their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnsupportedAppViewActionPayload) return false

        if (exception != other.exception) return false
        if (accessFromScreenEnum != other.accessFromScreenEnum) return false
        if (positiveButtonEvent != other.positiveButtonEvent) return false
        if (negativeButtonEvent != other.negativeButtonEvent) return false
        if (positiveButtonEventPayload != other.positiveButtonEventPayload) return false
        return negativeButtonEventPayload == other.negativeButtonEventPayload
    }

    override fun hashCode(): Int {
        // Folds the same six properties as equals with a factor of 31, counting a null one as 0,
        // so equal payloads hash alike.
        var result = exception.hashCode()
        result = 31 * result + accessFromScreenEnum.hashCode()
        result = 31 * result + (positiveButtonEvent?.hashCode() ?: 0)
        result = 31 * result + (negativeButtonEvent?.hashCode() ?: 0)
        result = 31 * result + (positiveButtonEventPayload?.hashCode() ?: 0)
        result = 31 * result + (negativeButtonEventPayload?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UnsupportedAppViewActionPayload(exception=$exception, accessFromScreenEnum=$accessFromScreenEnum, positiveButtonEvent=$positiveButtonEvent, negativeButtonEvent=$negativeButtonEvent, positiveButtonEventPayload=$positiveButtonEventPayload, negativeButtonEventPayload=$negativeButtonEventPayload)"
    }

}
