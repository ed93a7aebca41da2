/*
 * Serves as the payment provider for Opal Connect, where the only method a rider may add is a
 * wallet, and only while the profile holds none. Card entry, card encryption, nonce requests and
 * 3-D Secure all fail through Single.error with PaymentMethodNotSupportedException, so callers
 * learn of it when subscribing. Initialization completes at once, and payment details are built
 * from the given id alone. The factory returns the object from getInstance when the provider type
 * is OPAL_CONNECT.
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
import via.rider.util.ProfileUtils;

/**
 * Singleton payment provider for Opal Connect.
 */

public class OpalConnectProvider implements PaymentProvider {

    /**
     * An instance field, created along with the object. getInstance creates that object once,
     * without synchronization, and reuses it afterwards.
     */
    private ViaLogger logger = ViaLogger.getLogger(OpalConnectProvider.class);

    private static OpalConnectProvider instance;

    public static OpalConnectProvider getInstance() {
        if(instance == null) {
            instance = new OpalConnectProvider();
        }

        return instance;
    }

    /**
     * This method does nothing on opal provider
     */
    @Override
    public Completable initialize(ViaRiderActivity activity) {
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(ViaRiderActivity activity,
                                      PaymentMethodType paymentMethodType,
                                      CreditCardForm creditCardForm,
                                      BankTransferInfo bankTransferInfo,
                                      Single<PaymentSessionInfo> apiMonitorObservable) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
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
        // Switching on a null paymentMethodType throws NullPointerException before any Single is
        // built, so callers must pass a non-null type.
        switch (paymentMethodType) {
            case WALLET:
                // ProfileUtils checks the stored profile for an existing method of this type. A
                // rider with no wallet gets true, and one who already has a wallet gets false, so
                // a second wallet is refused here.
                boolean canAdd = !ProfileUtils.hasPaymentMethodOfType(paymentMethodType);
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, canAdd));
                return Single.just(canAdd);
            // Every other type, such as VOUCHER, is refused. The Single still succeeds, just with
            // false.
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(false);
        }
    }

    /**
     * The nonce and the threeDsChallengeRequested flag are ignored; the call fails every time.
     */
    @Override
    public Single<String> getThreeDsPaymentString(ViaRiderActivity activity, String cardNonce, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentSessionInfo> apiMonitorObservable, boolean threeDsChallengeRequested) {
        logger.error("Opal connect should NOT ask for 3ds verification");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity viaRiderActivity,
                                                          CreditCardForm creditCardForm,
                                                          Single<PaymentSessionInfo> apiMonitorObservable) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Completes at once with no lookup. Only the first ProviderClientData field is set, and the
     * other two are null.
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
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.OPAL_CONNECT;
    }

    @Override
    public Single<Boolean> isThreeDsSkipped(Single<PaymentSessionInfo> apiMonitorObservable) {
        // Reports that 3-D Secure is not skipped; the session observable is never subscribed to.
        return Single.just(false);
    }

    @Override
    public boolean isCreditCard(@NonNull PaymentMethodType paymentMethod) {
        // Returns false for every type, including WALLET.
        return false;
    }
}
