/*
 * Impression event for a book-ride dialog that adds nothing beyond BookRideDialogEvent's
 * parameters. Unlike the click event, its proposal id is non-null.
 */
package via.rider.tracking.events

import via.rider.analytics.enums.AccessFromScreenEnum

class BookRideDialogImpressionEvent(
    proposalId: String,
    bookRideDialogType: BookRideDialogType,
    bookRideDialogSource: BookRideDialogSource,
    accessFrom: AccessFromScreenEnum,
) : BookRideDialogEvent(
    proposalId = proposalId,
    bookRideDialogType = bookRideDialogType,
    bookRideDialogSource = bookRideDialogSource,
    accessFrom = accessFrom
) {
    override fun getName() = "book_ride_dialog_impression"
}
