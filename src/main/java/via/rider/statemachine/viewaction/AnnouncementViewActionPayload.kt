package via.rider.statemachine.viewaction

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.infra.frontend.error.APIError
import via.rider.infra.interfaces.ActionCallback

/**
 * View action asking to show the announcement of an API error, with the callbacks of its buttons
 * and of its dismissal.
 */
class AnnouncementViewActionPayload(
    val apiError: APIError,
    val positiveCallback: ActionCallback<Any>,
    val negativeCallback: ActionCallback<Any>,
    val dismissCallback: ActionCallback<Any>,
    val accessFromScreen: AccessFromScreenEnum,
)
