package via.rider.statemachine.viewaction

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.error.UnsupportedAppVersion
import via.statemachine.Event

/**
 * View action asking to show the unsupported-app-version dialog; its update and cancel buttons
 * dispatch the given events.
 */
class UnsupportedAppVersionViewActionPayload(
    val unsupportedAppVersion: UnsupportedAppVersion,
    val accessFromScreen: AccessFromScreenEnum,
    val updateEventClass: Class<out Event<*>>,
    val cancelEventClass: Class<out Event<*>>,
)
