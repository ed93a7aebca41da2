/*
 * Purchase confirmation outcomes, sent as the result parameter.
 */
package via.rider.tracking.events

sealed class PurchaseConfirmationResult(val value: String) {
    object Confirm : PurchaseConfirmationResult("confirm")
    object Cancel : PurchaseConfirmationResult("cancel")
}
