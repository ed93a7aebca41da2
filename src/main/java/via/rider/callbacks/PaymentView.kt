/*
 * Contract for the screen that runs a payment. Callers set its title and image, then start a
 * payment with a request, an action and a base URL. The outcome comes back through the given
 * PaymentCallback.
 */
package via.rider.callbacks

import android.graphics.Bitmap
import android.view.LayoutInflater
import androidx.annotation.StringRes
import via.rider.activities.ViaRiderActivity
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.PaymentRequest

interface PaymentView {
    fun setTitleRes(@StringRes titleId: Int)

    fun startPayment(
        paymentRequest: PaymentRequest,
        paymentAction: PaymentAction,
        baseUrl: String,
        callback: PaymentCallback,
    )

    fun setImage(image: Bitmap?)

    fun getLayoutInflater(): LayoutInflater?

    fun getPaymentActivity(): ViaRiderActivity?

    fun dismiss()
}
