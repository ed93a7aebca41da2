package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.a_2;
import io.reactivex.v;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.infra.logging.ViaLogger;

/**
 * Payment provider with no card, nonce or 3DS support; every such call fails with
 * PaymentMethodNotSupportedException, while adding a method is always allowed.
 */
public class GenericPaymentProvider implements PaymentProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(GenericWalletProvider.class);
    private static GenericWalletProvider instance;

    /**
     * Lazily creates a shared GenericWalletProvider, so callers get the subclass that reports
     * GENERIC_WALLET as its provider type. Creation is unsynchronized, so it assumes calls come
     * from one thread.
     */
    public static GenericWalletProvider getInstance() {
        if (instance == null) {
            instance = new GenericWalletProvider();
        }

        return instance;
    }

    @Override
    public a_2 initialize(ViaRiderActivity activity) {
        // Nothing to set up, so the returned completable finishes at once.
        return a_2.e();
    }

    @Override
    public v<String> getPaymentString(ViaRiderActivity activity,
                                      PaymentMethodType paymentMethodType,
                                      CreditCardForm creditCardForm,
                                      BankTransferInfo bankTransferInfo,
                                      v<PaymentSessionInfo> apiMonitorObservable) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
        // Returned as an error item rather than thrown, so callers handle it inside their Rx
        // chain.
        return v.p(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        return PaymentIdType.NONE;
    }

    @Override
    public v<Boolean> canAddPaymentMethod(ViaRiderActivity activity,
                                          PaymentMethodType paymentMethodType,
                                          v<PaymentSessionInfo> apiMonitorObservable) {
        logger.debug("canAddPaymentMethod start");
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
        // Unlike Opal Connect, no check is made against methods already on the profile.
        return v.w(true);
    }

    @Override
    public v<String> getThreeDsPaymentString(ViaRiderActivity activity,
                                             String cardNonce,
                                             ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                                             v<PaymentSessionInfo> apiMonitorObservable,
                                             boolean challengeRequested) {
        logger.error("Generic Wallet Provider connect should NOT ask for 3ds verification");
        return v.p(new PaymentMethodNotSupportedException());
    }

    @Override
    public v<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity viaRiderActivity,
                                                          CreditCardForm creditCardForm,
                                                          v<PaymentSessionInfo> apiMonitorObservable) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return v.p(new PaymentMethodNotSupportedException());
    }

    @Override
    public v<ProviderClientData> getPaymentDetails(ViaRiderActivity viaRiderActivity,
                                                   String paymentId) {

        // the payment id is passed through as the provider client data
        return v.w(new ProviderClientData(paymentId, null, null));
    }

    @Override
    public v<String> requestPaymentNonce(ViaRiderActivity viaRiderActivity,
                                         PaymentRequest paymentRequest,
                                         PaymentMethodType paymentMethodType,
                                         v<PaymentSessionInfo> apiMonitorObservable) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return v.p(new PaymentMethodNotSupportedException());
    }

    @Override
    public v<Boolean> isThreeDsSkipped(v<PaymentSessionInfo> apiMonitorObservable) {
        // Always false, since this provider never runs 3DS.
        return v.w(false);
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.GENERIC_PAYMENT_PROVIDER;
    }

    @Override
    public boolean isCreditCard(@NonNull PaymentMethodType paymentMethod) {
        return false;
    }
}
