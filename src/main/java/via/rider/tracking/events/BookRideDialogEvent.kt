/*
 * Base for book-ride dialog events. Its init adds the proposal id, dialog type, source and access
 * screen, and it runs before any subclass init adds its own parameters.
 */
package via.rider.tracking.events

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.BaseAnalyticsLog

abstract class BookRideDialogEvent(
    proposalId: String?,
    bookRideDialogType: BookRideDialogType,
    bookRideDialogSource: BookRideDialogSource,
    accessFrom: AccessFromScreenEnum,
) : BaseAnalyticsLog() {

    init {
        addParameter("proposal_id", proposalId)
        addParameter("type", bookRideDialogType.value)
        addParameter("source", bookRideDialogSource.value)
        addParameter("access_from_screen", accessFrom.value)
    }
}
