/*
 * Event sent when a debit card payment starts. isWeb selects a flow_type of web or native.
 */
package via.rider.tracking.events

import via.rider.tracking.BaseAnalyticsLog

class DebitCardPaymentStartEvent(
    action: String?,
    purchaseId: String,
    isWeb: Boolean,
    paymentProvider: String?,
    amount: String?
) : BaseAnalyticsLog() {
    override fun getName(): String {
        return "debit_card_payment_start"
    }

    init {
        addParameter("action", action)
        // The purchase id is reported under transaction_id, the same name the payment validation
        // events use.
        addParameter("transaction_id", purchaseId)
        if (isWeb) {
            addParameter("flow_type", "web")
        } else {
            addParameter("flow_type", "native")
        }
        addParameter("payment_provider", paymentProvider)
        addParameter("amount", amount)
    }
}
