/*
 * Records a payment validation check, passing each of its six nullable arguments to addParameter
 * under a snake_case name.
 */
package via.rider.tracking.events

import via.rider.tracking.BaseAnalyticsLog

class PaymentValidationCheckEvent(
    action: String?,
    pmType: String?,
    paymentProvider: String?,
    serverPaymentProvider: String?,
    amount: String?,
    transactionId: String?
) : BaseAnalyticsLog() {
    override fun getName(): String {
        return "payment_validation_check"
    }

    init {
        // Nulls are passed on unchanged, and how they are handled is left to addParameter in
        // BaseAnalyticsLog.
        this.addParameter("action", action)
        this.addParameter("pm_type", pmType)
        this.addParameter("payment_provider", paymentProvider)
        this.addParameter("server_payment_provider", serverPaymentProvider)
        this.addParameter("amount", amount)
        this.addParameter("transaction_id", transactionId)
    }
}
