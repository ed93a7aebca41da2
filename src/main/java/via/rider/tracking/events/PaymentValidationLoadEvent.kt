/*
 * Records a payment validation load with the same fields as the check event, plus should_validate
 * and payment_session_id.
 */
package via.rider.tracking.events

import via.rider.tracking.BaseAnalyticsLog

class PaymentValidationLoadEvent(
    action: String?,
    pmType: String?,
    paymentProvider: String?,
    serverPaymentProvider: String?,
    amount: String?,
    shouldValidate: Boolean,
    transactionId: String?,
    paymentSessionId: String?
) : BaseAnalyticsLog() {
    override fun getName(): String {
        return "payment_validation_load"
    }

    init {
        this.addParameter("action", action)
        this.addParameter("pm_type", pmType)
        this.addParameter("payment_provider", paymentProvider)
        this.addParameter("server_payment_provider", serverPaymentProvider)
        this.addParameter("amount", amount)
        // The boolean is reported as Yes or No, matching while_in_ride in the side-menu event.
        this.addParameter("should_validate", if (shouldValidate) "Yes" else "No")
        this.addParameter("transaction_id", transactionId)
        this.addParameter("payment_session_id", paymentSessionId)
    }
}
