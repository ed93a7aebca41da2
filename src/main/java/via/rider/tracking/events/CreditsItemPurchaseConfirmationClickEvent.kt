/*
 * Click event for confirming or cancelling a credits purchase. The row index and option id are
 * reported as decimal strings, so row 2 becomes "2".
 */
package via.rider.tracking.events

import via.rider.tracking.BaseAnalyticsLog

class CreditsItemPurchaseConfirmationClickEvent(
    source: String,
    itemRowIndex: Int,
    creditPurchaseOptionId: Int,
    purchaseConfirmationResult: PurchaseConfirmationResult
) : BaseAnalyticsLog() {
    override fun getName() = "credits_item_purchase_confirmation_click"

    init {
        addParameter("source", source)
        addParameter("item_row_index", itemRowIndex.toString())
        addParameter("credit_purchase_option_id", creditPurchaseOptionId.toString())
        addParameter("result", purchaseConfirmationResult.value)
    }
}
