/*
 * Closed set of book-ride dialog actions, each carrying the string sent as the action parameter of
 * BookRideDialogClickEvent.
 */
package via.rider.tracking.events

sealed class BookRideDialogAction(val value: String) {
    object RideCredits : BookRideDialogAction("ride_credits")
    object ViaPass : BookRideDialogAction("viapass")
    object ChangePaymentMethod : BookRideDialogAction("change_pm")
    object AddCpf : BookRideDialogAction("add_cpf")
    object Ok : BookRideDialogAction("ok")
    object Agree : BookRideDialogAction("agree")
    object Dismiss : BookRideDialogAction("dismiss")
}
