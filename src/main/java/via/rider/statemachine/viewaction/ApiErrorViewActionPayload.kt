package via.rider.statemachine.viewaction

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.infra.interfaces.ActionCallback

/**
 * Payload for opening an alert built from an API error, with callbacks for its buttons.
 */
class ApiErrorViewActionPayload(val apiError: Exception,
                                val onAnnouncementPositiveBtnEvent: ActionCallback<Any?>,
                                val onAnnouncementNegativeBtnEvent: ActionCallback<Any?>,
                                val onDefaultBtnEvent: ActionCallback<Any?>,
                                accessFromScreen: AccessFromScreenEnum)
