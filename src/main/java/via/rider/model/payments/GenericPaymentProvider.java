/*
 * Acts as a payment provider that handles no card data itself. Initialization finishes at once,
 * and every card, nonce and 3-D Secure request fails. Payment details are built straight from the
 * given id. Each failing method returns a Single that errors with
 * PaymentMethodNotSupportedException instead of throwing, so callers see the failure in onError
 * when they subscribe. getInstance hands out one shared object, which the provider factory returns
 * for GENERIC_PAYMENT_PROVIDER; GenericWalletProvider reuses all of this behavior and only changes
 * the reported type.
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
import via.rider.infra.logging.ViaLogger;

public class GenericPaymentProvider implements PaymentProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(GenericWalletProvider.class);
    /**
     * Holds only this class's own instance. GenericWalletProvider keeps a separate static field,
     * so the two getInstance methods return different objects.
     */
    private static GenericPaymentProvider instance;

    /**
     * Lazily creates a shared GenericPaymentProvider, which reports GENERIC_PAYMENT_PROVIDER as
     * its provider type. Creation is unsynchronized, so it assumes calls come from one thread.
     */
    public static GenericPaymentProvider getInstance() {
        if (instance == null) {
            instance = new GenericPaymentProvider();
        }

        return instance;
    }

    @Override
    public Completable initialize(ViaRiderActivity activity) {
        // There is nothing to set up, so the Completable completes as soon as it is subscribed to,
        // without touching the activity.
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(ViaRiderActivity activity,
                                      PaymentMethodType paymentMethodType,
                                      CreditCardForm creditCardForm,
                                      BankTransferInfo bankTransferInfo,
                                      Single<PaymentSessionInfo> apiMonitorObservable) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
        // The error is delivered when the Single is subscribed to, not thrown here, so callers
        // must handle it in onError.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        // No payment id type is reported for any payment method type.
        return PaymentIdType.NONE;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity,
                                          PaymentMethodType paymentMethodType,
                                          Single<PaymentSessionInfo> apiMonitorObservable) {
        logger.debug("canAddPaymentMethod start");
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
        // Returns true for every payment method type, null included, since the type is only
        // formatted into the log message.
        return Single.just(true);
    }

    @Override
    public Single<String> getThreeDsPaymentString(ViaRiderActivity activity,
                                             String cardNonce,
                                             ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                                             Single<PaymentSessionInfo> apiMonitorObservable,
                                             boolean challengeRequested) {
        logger.error("Generic Wallet Provider connect should NOT ask for 3ds verification");
        // Fails the same way as the other unsupported calls; the nonce and the challengeRequested
        // flag are ignored.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity viaRiderActivity,
                                                          CreditCardForm creditCardForm,
                                                          Single<PaymentSessionInfo> apiMonitorObservable) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Completes at once with no lookup. Only the first ProviderClientData field is set, and the
     * other two stay null.
     */
    @Override
    public Single<ProviderClientData> getPaymentDetails(ViaRiderActivity viaRiderActivity,
                                                   String paymentId) {

        // the payment id is passed through as the provider client data
        return Single.just(new ProviderClientData(paymentId, null, null));
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity viaRiderActivity,
                                         PaymentRequest paymentRequest,
                                         PaymentMethodType paymentMethodType,
                                         Single<PaymentSessionInfo> apiMonitorObservable) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<Boolean> isThreeDsSkipped(Single<PaymentSessionInfo> apiMonitorObservable) {
        // Always reports that 3-D Secure is not skipped; the session observable is never
        // subscribed to.
        return Single.just(false);
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.GENERIC_PAYMENT_PROVIDER;
    }

    @Override
    public boolean isCreditCard(@NonNull PaymentMethodType paymentMethod) {
        // Returns false for every method type, WALLET included.
        return false;
    }
}
