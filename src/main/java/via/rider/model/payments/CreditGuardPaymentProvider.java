/*
 * Implements the payment-provider contract for a card processor reached by posting an XML request
 * through the app's HTTP API. getPaymentString waits for the session, builds a doDeal request from
 * the card form plus the session's terminal, currency and locale, and sends it to the session's
 * API URL with its payment session; the raw response body becomes the payment string. There is no
 * SDK setup or nonce flow: initialization completes at once and the 3DS step returns the given id
 * unchanged. Instances come from a lazily created shared object.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;
import via.rider.util.XmlRequestBuilder;

public class CreditGuardPaymentProvider implements PaymentProvider {

    private static CreditGuardPaymentProvider instance;
    private static final ViaLogger logger = ViaLogger.getLogger(CreditGuardPaymentProvider.class);

    /**
     * Created on first use and reused; the class keeps no per-request state in fields.
     */
    public static CreditGuardPaymentProvider getInstance() {
        if (null == instance) {
            instance = new CreditGuardPaymentProvider();
        }
        return instance;
    }

    @Override
    public Completable initialize(ViaRiderActivity activity) {
        return Completable.complete();
    }

    @Override
    public Single<String> getPaymentString(ViaRiderActivity activity, PaymentMethodType paymentMethodType, CreditCardForm cardForm,
                                           BankTransferInfo bankTransferInfo, Single<PaymentSessionInfo> paymentSessionSingle) {
        return paymentSessionSingle.flatMap(info -> createPaymentSingle(cardForm, info));
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD = " + PaymentMethodType.CREDIT_CARD.equals(paymentMethodType));
        // Credit cards are identified by visible data; every other type has no id.
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? PaymentIdType.VISIBLE_DATA : PaymentIdType.NONE;
    }

    @Override
    public boolean isCreditCard(@NonNull PaymentMethodType foaPaymentMethodType) {
        // No type is treated as a card here, CREDIT_CARD included.
        return false;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethodType, Single<PaymentSessionInfo> paymentSessionSingle) {
        logger.debug("canAddPaymentMethod start");
        // Credit cards can be added any number of times; CASH, OPAL_PAY and VOUCHER only while the
        // profile has none of that type; everything else, NRCC and Google Pay included, is
        // refused.
        switch (paymentMethodType) {
            case CREDIT_CARD:
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);
            case CASH:
            case OPAL_PAY:
            case VOUCHER:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
                return Single.just(!ProfileUtils.hasPaymentMethodOfType(paymentMethodType));
            default:
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(false);
        }
    }

    @Override
    public Single<String> getThreeDsPaymentString(ViaRiderActivity activity, String paymentMethodId, ThreeDsAnalyticsLogger analyticsLogger,
                                                  Single<PaymentSessionInfo> paymentSessionSingle, boolean isThreeDsNonceEnabled) {
        // There is no verification step: the id passed in becomes the payment string as is.
        return Single.just(paymentMethodId);
    }

    @Override
    public Single<ProviderClientData> getPaymentDetails(ViaRiderActivity activity, String clientToken) {
        return Single.just(new ProviderClientData(clientToken, null, null));
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentSessionInfo> paymentSessionSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Credit Guard!!");
        return null;
    }

    @Override
    public PaymentProviderType getProviderType() {return PaymentProviderType.CREDIT_GUARD; }

    @Override
    public Single<Boolean> isThreeDsSkipped(Single<PaymentSessionInfo> paymentSessionSingle) {
        return Single.just(false);
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity,
                                                               CreditCardForm cardForm,
                                                               Single<PaymentSessionInfo> paymentSessionSingle) {
        return null;
    }

    /**
     * The session supplies the endpoint, session id, terminal number, currency and language used
     * for the request.
     */
    private Single<String> createPaymentSingle(CreditCardForm cardForm, PaymentSessionInfo info) {
        return sendCreditGuardPaymentSingle(info.getApiUrl(), info.getPaymentSession(), info.getTerminalNumber(),
                                    info.getCurrencyName(),  info.getProviderLocale(), cardForm);
    }

    private void sendCreditGuardPayment(String apiUrl, String paymentSession, CreditCardForm cardForm, String terminalNumber,
                                        String providerCurrency, String providerLocale, SingleEmitter<String> sendRequestEmitter) throws IOException {
            // The call is enqueued, so the emitter completes on Retrofit's callback: onResponse
            // runs for every HTTP response whatever its status, onFailure only for network or
            // conversion errors.
            APIManager.getInstance().getApi(ViaApi.class).
                    requestCreditGuardPayment(apiUrl, paymentSession,
                                        buildCreditGuardRequest(cardForm, terminalNumber, providerCurrency, providerLocale))
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            sendRequestEmitter.onSuccess(response.body());
                        }

                        @Override
                        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                            sendRequestEmitter.tryOnError(t);
                        }});
    }

    private Single<String> sendCreditGuardPaymentSingle(String apiUrl, String paymentSession, String terminalNumber, String providerCurrency, String providerLocale, CreditCardForm cardForm) {

     // An IOException from building the XML escapes Single.create and becomes an error of the
     // Single.
     return Single.create(creditGuardPaymentEmitter -> sendCreditGuardPayment(apiUrl, paymentSession, cardForm,
             terminalNumber, providerCurrency, providerLocale, creditGuardPaymentEmitter));
    }

    private String buildCreditGuardRequest(CreditCardForm cardForm, String terminalNumber,
                                           String providerCurrency, String providerLocale) throws IOException {
        // Builds nested ashrait, request and doDeal elements; doDeal carries the terminal, full
        // card number, last four digits, the expiration string with every "/" removed, the CVV and
        // fixed transaction fields.
        XmlRequestBuilder mXmlBuilder = new XmlRequestBuilder("");
        mXmlBuilder.openElement("ashrait");
        mXmlBuilder.openElement("request");
        mXmlBuilder.addElement("command", "doDeal");
        mXmlBuilder.addElement("version", "2000");
        mXmlBuilder.addElement("language", providerLocale);
        mXmlBuilder.addElement("mayBeDuplicate", 0);
        mXmlBuilder.openElement("doDeal");
        mXmlBuilder.addElement("terminalNumber", terminalNumber);
        mXmlBuilder.addElement("cardNo", cardForm.getCardNumber().getNumber());
        mXmlBuilder.addElement("last4D", cardForm.getCardNumber().getLastFour());
        mXmlBuilder.addElement("cardExpiration", cardForm.getExpiration().toString().replace("/", ""));
        mXmlBuilder.addElement("cvv", cardForm.getCvv().toString());
        mXmlBuilder.addElement("transactionType", "Debit");
        mXmlBuilder.addElement("creditType", "RegularCredit");
        mXmlBuilder.addElement("currency", providerCurrency);
        mXmlBuilder.addElement("transactionCode", "Phone");
        mXmlBuilder.addElement("validation", "AutoCommHold");
        mXmlBuilder.addElement("total", "100");
        mXmlBuilder.closeElement("doDeal");
        mXmlBuilder.closeElement("request");
        mXmlBuilder.closeElement("ashrait");

        return mXmlBuilder.toString();
    }

}
