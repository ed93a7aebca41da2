/*
 * Receives how a payment flow ended: cancelled, failed with a throwable, or succeeded with a
 * nonce.
 */
package via.rider.callbacks

import via.rider.frontend.entity.payment.PaymentMethodNonce2

interface PaymentCallback {
    fun onCancel()
    fun onError(throwable: Throwable)
    fun onSuccess(nonce: PaymentMethodNonce2)
}
