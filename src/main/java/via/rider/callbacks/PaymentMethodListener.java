/*
 * Groups callbacks for payment method changes: adding, selecting and removing a
 * PaymentMethodDetails, plus two click events that carry no data.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

public interface PaymentMethodListener {

    void onPaymentMethodAdded(PaymentMethodDetails paymentMethodDetails);

    void onPaymentMethodSelected(PaymentMethodDetails paymentMethodDetails);

    void onAddPaymentMethodClicked();

    void onLinkCardClicked();

    void onPaymentMethodRemoved(PaymentMethodDetails paymentMethodDetails);
}
