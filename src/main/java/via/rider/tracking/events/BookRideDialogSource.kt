/*
 * Reasons a book-ride dialog was shown, each value sent as the source parameter.
 */
package via.rider.tracking.events

sealed class BookRideDialogSource(val value: String) {
    object BookWithDebit : BookRideDialogSource("book_with_debit")
    object BookWithoutPm : BookRideDialogSource("book_without_pm")
    object CpfNeeded : BookRideDialogSource("cpf_needed")
    object AvApprovalNeeded : BookRideDialogSource("av_approval_needed")
}
