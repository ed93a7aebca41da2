/*
 * Dialog outcomes, each value sent as the result parameter.
 */
package via.rider.tracking.events

sealed class BookRideDialogResult(val value: String) {
    object Back : BookRideDialogResult("back")
    object Confirm : BookRideDialogResult("confirm")
}
