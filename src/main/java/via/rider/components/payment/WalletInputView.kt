/*
 * Builds an updated PaymentMethodInfo for wallet payment entry. It copies the original's fields
 * into a new object, then attaches the dynamic input fields collected by GenericPaymentInputView
 * and the server payment provider type.
 */
package via.rider.components.payment

import android.content.Context
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.infra.logging.ViaLogger

internal class WalletInputView(context: Context, paymentMethodInfo: PaymentMethodInfo) :
        GenericPaymentInputView(context, paymentMethodInfo) {

    private val logger = ViaLogger.getLogger(WalletInputView::class.java)

    /**
     * Returns a copy of the payment method info carrying the entered dynamic input fields.
     * @return updated PaymentMethodInfo object, or null if there is no payment method info
     */
    override fun getUpdatedPaymentMethodInfo(): PaymentMethodInfo? {
        var updatedPaymentMethodInfo: PaymentMethodInfo? = null
        if (paymentMethodInfo != null) {
            // Builds a new object instead of modifying paymentMethodInfo, so the original keeps
            // its own input fields. The last two constructor arguments are left null.
            updatedPaymentMethodInfo = PaymentMethodInfo(
                paymentMethodInfo.paymentMethodType,
                paymentMethodInfo.name,
                paymentMethodInfo.purchaseLink,
                paymentMethodInfo.purchaseLinkText,
                paymentMethodInfo.isSupportRedeem,
                paymentMethodInfo.promoCodeFieldPlaceholder,
                paymentMethodInfo.isGenericPaymentMethod,
                paymentMethodInfo.isGenericNativePaymentMethod,
                paymentMethodInfo.paymentProviderString,
                paymentMethodInfo.isZipRequired,
                paymentMethodInfo.paymentProviderString,
                paymentMethodInfo.serverPaymentMethodType,
                paymentMethodInfo.dynamicFields,
                null,
                null)
            updatedPaymentMethodInfo.dynamicInputFields = dynamicInputFields
            // Sets the provider type separately, after construction, taking it from
            // serverPaymentProviderType.
            updatedPaymentMethodInfo.setPaymentProviderType(paymentMethodInfo.serverPaymentProviderType)
            // Both branches log at error level, and this branch includes the new object's string
            // form in the message.
            logger.error("getUpdatedPaymentMethodInfo()::updatedPaymentMethodInfo$updatedPaymentMethodInfo")
        } else {
            logger.error("getUpdatedPaymentMethodInfo()::paymentMethodInfo is null")
        }
        return updatedPaymentMethodInfo
    }
}
