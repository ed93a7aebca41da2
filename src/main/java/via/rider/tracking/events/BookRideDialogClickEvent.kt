/*
 * Click event for a book-ride dialog. The shared dialog parameters come from BookRideDialogEvent,
 * and this class adds the chosen action and result, taken from their value strings.
 */
package via.rider.tracking.events

import via.rider.analytics.enums.AccessFromScreenEnum

class BookRideDialogClickEvent(
    proposalId: String?,
    bookRideDialogType: BookRideDialogType,
    bookRideDialogSource: BookRideDialogSource,
    bookRideDialogAction: BookRideDialogAction,
    bookRideDialogResult: BookRideDialogResult,
    accessFrom: AccessFromScreenEnum,
) : BookRideDialogEvent(
    proposalId = proposalId,
    bookRideDialogType = bookRideDialogType,
    bookRideDialogSource = bookRideDialogSource,
    accessFrom = accessFrom
) {

    override fun getName() = "book_ride_dialog_click"

    init {
        addParameter("action", bookRideDialogAction.value)
        addParameter("result", bookRideDialogResult.value)
    }
}
