/*
 * Implements the payment provider contract for Adyen by turning backend session data into
 * client-side results. Card fields are encrypted with the session's client encryption key. PayPal
 * and 3-D Secure flows hand the session's payment action JSON to AdyenRedirectFragment, and SEPA
 * details are serialized to JSON. Several public methods map or flatMap over a Single of
 * PaymentSessionInfo, so no work starts until the caller subscribes, and exceptions thrown in the
 * private helpers surface as the Single's error. Unsupported methods fail with
 * PaymentMethodNotSupportedException, and a lazily created static instance is shared through
 * getInstance.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.creditcard.input.ExpiryDateField;
import via.rider.fragments.AdyenRedirectFragment;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.RxUtils;

public class AdyenPaymentProvider implements PaymentProvider {

    private static final ViaLogger log = ViaLogger.getLogger(AdyenPaymentProvider.class);

    /**
     * Created by getInstance on its first call and null until then.
     */
    private static AdyenPaymentProvider instance;

    /**
     * Picks one of three results for a session. When the amount is above zero and unresponsive 3-D
     * Secure is not allowed, a non-empty payment action starts the redirect and an empty one gives
     * PaymentMethodNotSupportedException. Otherwise the session nonce is emitted unchanged; for
     * example, an amount of "0.00", or allowUnresponsive3ds set to true, skips verification.
     */
    private SingleSource verifyWith3ds(ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                            boolean allowUnresponsive3ds,
                            ViaRiderActivity viaRiderActivity,
                            PaymentSessionInfo paymentSessionInfo) throws Exception {

        final String paymentActionJson = getPaymentAction(paymentSessionInfo);

        threeDsAnalyticsLogger.setAmount(paymentSessionInfo.getAmount());
        threeDsAnalyticsLogger.setClientToken(paymentSessionInfo.getClientToken());
        threeDsAnalyticsLogger.logVerificationStarted();

        if (isAmountPositive(paymentSessionInfo.getAmount()) && !allowUnresponsive3ds) {
            if (!TextUtils.isEmpty(paymentActionJson)) {
                // hasPaymentAction is recorded in both branches, before the redirect starts or the
                // error is returned.
                threeDsAnalyticsLogger.setHasPaymentAction(true);
                threeDsAnalyticsLogger.logRedirectStarted();
                return AdyenRedirectFragment.startRedirect(viaRiderActivity, paymentActionJson);
            } else {
                threeDsAnalyticsLogger.setHasPaymentAction(false);
                return Single.error(new PaymentMethodNotSupportedException());
            }
        } else {
            log.info("verifyWith3ds: amount is " + paymentSessionInfo.getAmount() + " skipping 3ds verification");
            return Single.just(paymentSessionInfo.getNonce());
        }
    }

    /**
     * Copies the four encrypted values from Adyen's result into the app's EncryptedCardDetails in
     * the order number, security code, expiry month, expiry year.
     */
    private EncryptedCardDetails toEncryptedCardDetails(EncryptedCard encryptedCard) {
        return new EncryptedCardDetails(encryptedCard.getEncryptedNumber(),
                encryptedCard.getEncryptedSecurityCode(),
                encryptedCard.getEncryptedExpiryMonth(),
                encryptedCard.getEncryptedExpiryYear());
    }

    /**
     * Builds Adyen's plain Card from the form and logs the raw expiry at debug level. The expiry
     * is parsed through ExpiryDateFields, so a non-numeric month or year throws
     * NumberFormatException here.
     */
    private Card toAdyenCard(CreditCardForm viaRiderCardForm) {
        log.debug("convertViaCreditCardToAdyenCard, expiry date is " + viaRiderCardForm.getExpiration());
        ExpiryDateFields expiryDateFields = new ExpiryDateFields(viaRiderCardForm.getExpiration());
        return new Card.Builder()
                .setNumber(viaRiderCardForm.getCardNumber().getNumber())
                .setExpiryDate(expiryDateFields.month, expiryDateFields.year)
                .setSecurityCode(viaRiderCardForm.getCvv().toString())
                .build();
    }

    /**
     * Encrypts the card with the given key, using a new CardEncryptorImpl on every call.
     */
    private EncryptedCard encryptCard(String clientEncryptionKey, CreditCardForm viaRiderCardForm) {
        return new CardEncryptorImpl().encryptFields(toAdyenCard(viaRiderCardForm), clientEncryptionKey);
    }

    /**
     * Numeric expiry parts in the form Adyen's Card builder takes. The month is parsed as written,
     * so "07" becomes 7, and 2000 is added to the two-digit year to give a four-digit year.
     */
    private static class ExpiryDateFields {
        int month;
        int year;

        ExpiryDateFields(ExpiryDateField expiryDate) {
            month = Integer.parseInt(expiryDate.getMonth());
            year = Integer.parseInt(expiryDate.getYear()) + 2000;
        }
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static AdyenPaymentProvider getInstance() {
        if (instance == null)
            instance = new AdyenPaymentProvider();

        return instance;
    }

    /**
     * Waits for the session, then sends its payment action to the redirect flow. Unlike
     * verifyWith3ds, no amount check is made.
     */
    private Single<String> getPayPalPaymentString(ViaRiderActivity viaRiderActivity, Single<PaymentSessionInfo> paymentSessionInfo) {
        return paymentSessionInfo.flatMap(paymentSession -> resolvePaymentAction(viaRiderActivity, paymentSession));
    }

    /**
     * Returns the payment action as JSON text. It returns null when the action is absent, whether
     * as a null from resolveOrNull or as a JSON null node, and callers test the result with
     * TextUtils.isEmpty.
     */
    private String getPaymentAction(PaymentSessionInfo paymentSessionInfo) {
        final JsonNode paymentActionJson = ObjectUtils.resolveOrNull(() -> paymentSessionInfo.getPaymentAction());
        final String paymentAction = (paymentActionJson == null || paymentActionJson instanceof NullNode) ? null : paymentActionJson.toString();
        return paymentAction;
    }

    /**
     * Serializes the SEPA details to JSON. A serialization failure is returned as a Single error
     * instead of being thrown.
     */
    private Single<String> toJsonString(BankTransferInfo bankTransferInfo) {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            // convert bank transfer info to string and wrap with a single
            return Single.just(mapper.writeValueAsString(bankTransferInfo));
        } catch (JsonProcessingException e) {
            return Single.error(e);
        }
    }

    /**
     * Parses the amount text as a double: "12.50" counts as positive, while "0" and negative
     * values do not. Text that is not a number throws, and inside flatMap that becomes the
     * Single's error.
     */
    private boolean isAmountPositive(String amount) {
        return Double.parseDouble(amount) > 0;
    }

    private EncryptedCard getEncryptedCard(CreditCardForm creditCardForm, PaymentSessionInfo sessionInfo) throws Exception {
        return encryptCard(sessionInfo.getClientEncryptionKey(), creditCardForm);
    }

    /**
     * Starts the redirect when the session holds a payment action and otherwise fails with
     * PaymentMethodNotSupportedException.
     */
    private SingleSource resolvePaymentAction(ViaRiderActivity viaRiderActivity, PaymentSessionInfo paymentSessionInfo) throws Exception {
        String paymentActionJson = getPaymentAction(paymentSessionInfo);
        if (!TextUtils.isEmpty(paymentActionJson)) {
            return AdyenRedirectFragment.startRedirect(viaRiderActivity, paymentActionJson);
        } else {
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * No setup is done for Adyen, so this completes at once.
     */
    @Override
    public Completable initialize(ViaRiderActivity viaRiderActivity) {
        return Completable.complete();
    }

    /**
     * PayPal waits for the session and then redirects. SEPA ignores the session and serializes
     * bankTransferInfo directly. Every other type, credit card included, ends in
     * PaymentMethodNotSupportedException.
     */
    @Override
    public Single<String> getPaymentString(ViaRiderActivity viaRiderActivity,
                                      PaymentMethodType paymentMethodType,
                                      CreditCardForm creditCardForm,
                                      BankTransferInfo bankTransferInfo,
                                      Single<PaymentSessionInfo> paymentSessionInfo) {

        if (PaymentMethodType.PAYPAL.equals(paymentMethodType)) {
            return getPayPalPaymentString(viaRiderActivity, paymentSessionInfo);
        } else if (PaymentMethodType.SEPA.equals(paymentMethodType)) {
            return toJsonString(bankTransferInfo);
        } else {
            log.debug("getPaymentStringForPaymentMethod, adyen does not support PM as string any more, throwing exception");
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * PayPal and SEPA are identified by a nonce, credit cards by card data, and every other type
     * by NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        switch (paymentMethodType) {
            case PAYPAL:
                log.debug("getPaymentIdType paymentMethodType is PAYPAL");
                return PaymentIdType.NONCE;
            case SEPA:
                return PaymentIdType.NONCE;
            case CREDIT_CARD:
                log.debug("getPaymentIdType paymentMethodType is CREDIT_CARD");
                return PaymentIdType.CREDIT_CARD;
            default:
                log.debug("getPaymentIdType paymentMethodType is = " + paymentMethodType);
                return PaymentIdType.NONE;
        }
    }

    @Override
    public boolean isCreditCard(@NonNull PaymentMethodType paymentMethodType) {
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType);
    }

    /**
     * PayPal and credit card can always be added. CASH, NRCC, OPAL_PAY, VOUCHER and SEPA can be
     * added only while the profile has no method of that type, and any other type is refused.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity viaRiderActivity,
                                          PaymentMethodType paymentMethodType,
                                          Single<PaymentSessionInfo> paymentSessionInfo) {
        log.debug( "canAddPaymentMethod start");

        switch (paymentMethodType) {
            case PAYPAL:
            case CREDIT_CARD:
                // these are addable payment methods, so return true
                log.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);

            case CASH:
            case NRCC:
            case OPAL_PAY:
            case VOUCHER:
            case SEPA:
                // these are single application types, check to see if one exists
                log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType,
                        !ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
                return Single.just(!ProfileUtils.hasPaymentMethodOfType(paymentMethodType));
            default:
                log.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(false);
        }
    }

    /**
     * Defers the 3-D Secure decision until the session arrives. The nonce argument is not read; on
     * the skip path the session's own nonce is emitted.
     */
    @Override
    public Single<String> getThreeDsPaymentString(ViaRiderActivity viaRiderActivity, String ignored, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentSessionInfo> paymentSessionInfo, boolean allowUnresponsive3ds) {
        return paymentSessionInfo.flatMap(paymentSession -> verifyWith3ds(threeDsAnalyticsLogger, allowUnresponsive3ds, viaRiderActivity, paymentSession));
    }

    /**
     * Encrypts the form once the session arrives and then converts the result to
     * EncryptedCardDetails. After each stage, RxUtils.logResult logs that stage's value or error
     * without changing the stream.
     */
    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity viaRiderActivity, CreditCardForm creditCardForm, Single<PaymentSessionInfo> paymentSessionInfo) {
        return paymentSessionInfo.map(paymentSession -> getEncryptedCard(creditCardForm, paymentSession))
                .doOnEvent((encryptedCard, throwable) -> RxUtils.logResult(log, "getEncryptedCreditCard::getEncryptedCard", "encryptedCard", encryptedCard, throwable))
                .map(encryptedCard -> toEncryptedCardDetails(encryptedCard))
                .doOnEvent((encryptedCardDetails, throwable) -> RxUtils.logResult(log, "getEncryptedCreditCard::convertAdyenEncryptedCardToVia", "encryptedCardDetails", encryptedCardDetails, throwable));
    }

    @Override
    public Single<ProviderClientData> getPaymentDetails(ViaRiderActivity viaRiderActivity, String paymentMethodId) {
        return Single.just(new ProviderClientData(paymentMethodId,
                null,
                "sample.rider.adyen://"));
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity ignored, PaymentRequest paymentRequest, PaymentMethodType ignored3, Single<PaymentSessionInfo> ignore4) {
        log.error("requestPaymentNonce was called unexpectedly!!  not supported by Adyen!!");
        return null;
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.ADYEN;
    }

    /**
     * Emits the session's shouldSkip3ds flag; the flatMap into Single.just works like a plain map.
     */
    @Override
    public Single<Boolean> isThreeDsSkipped(Single<PaymentSessionInfo> paymentSessionInfo) {
        return paymentSessionInfo.flatMap(session -> Single.just(session.shouldSkip3ds()));
    }
}
