/*
 * Kinds of book-ride dialog, whose values fill the type parameter.
 */
package via.rider.tracking.events

sealed class BookRideDialogType(val value: String) {
    object BookingBlocker : BookRideDialogType("booking_blocker")
    object BookingExtraStep : BookRideDialogType("booking_extra_step")
}
