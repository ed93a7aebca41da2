/*
 * Declares what a payment provider offers the rider app: setup, payment strings or encrypted card
 * data built from user input, 3-D Secure verification, and checks on which payment methods can be
 * added. Methods that need backend data take the payment session as a Single, so their results
 * arrive asynchronously.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;

public interface PaymentProvider {

    Completable initialize(ViaRiderActivity viaRiderActivity);

    /**
     * @param viaRiderActivity   context
     * @param paymentMethodType  type of payment method
     * @param creditCardForm     credit card details
     * @param bankTransferInfo   bank transfer data, used for SEPA
     * @param paymentSessionInfo payment session information
     * @return the payment string for the given payment method
     */
    Single<String> getPaymentString(ViaRiderActivity viaRiderActivity, PaymentMethodType paymentMethodType, CreditCardForm creditCardForm, BankTransferInfo bankTransferInfo, Single<PaymentSessionInfo> paymentSessionInfo);

    PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType);

    boolean isCreditCard(@NonNull PaymentMethodType paymentMethodType);

    Single<Boolean> canAddPaymentMethod(ViaRiderActivity viaRiderActivity, PaymentMethodType paymentMethodType,
                                   Single<PaymentSessionInfo> paymentSessionInfo);

    /**
     * Takes the nonce from an earlier step and a logger for verification events.
     * allowUnresponsive3ds is passed on to the implementation's decision on whether verification
     * runs.
     */
    Single<String> getThreeDsPaymentString(ViaRiderActivity viaRiderActivity, String paymentMethodNonce, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentSessionInfo> paymentSessionInfo, boolean allowUnresponsive3ds);

    Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity viaRiderActivity, CreditCardForm creditCardForm, Single<PaymentSessionInfo> paymentSessionInfo);

    /**
     * Builds the client data a provider needs for an existing payment method, identified by the
     * given nonce or id.
     */
    Single<ProviderClientData> getPaymentDetails(ViaRiderActivity viaRiderActivity, String creditCardNonce);

    Single<String> requestPaymentNonce(ViaRiderActivity viaRiderActivity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentSessionInfo> paymentSessionInfo);

    PaymentProviderType getProviderType();

    Single<Boolean> isThreeDsSkipped(Single<PaymentSessionInfo> paymentSessionInfo);

    /**
     * How a payment method is identified when it is sent on: by card data, by a nonce, by visible
     * data, or not at all.
     */
    enum PaymentIdType {
        CREDIT_CARD,
        NONCE,
        VISIBLE_DATA,
        NONE
    }
}
