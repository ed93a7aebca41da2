/*
 * Receives each payment method change with isAdd: true for taps, otherwise expanded state.
 */
package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

public interface PaymentMethodListener {
    void onPaymentMethodChanged(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isAdd);
}
