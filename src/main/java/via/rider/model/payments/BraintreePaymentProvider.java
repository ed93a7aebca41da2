/*
 * Implements the payment-provider contract on top of the Braintree SDK, turning card details,
 * PayPal, Google Pay and NRCC local payments into nonce strings delivered through RxJava Singles.
 * Most flows wait for the caller's PaymentSessionInfo Single, create a BraintreeFragment from its
 * client token, attach a BraintreeCallbackRelay that forwards the nonce or error into a
 * SingleEmitter, and only then start the SDK request, which completes the emitter later from its
 * callback. BraintreeFragments are removed from the activity on initialize, after each Google Pay
 * readiness answer, and whenever a nonce request reports an error. The class is reached through a
 * lazily created shared instance.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.LocalPayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.LocalPaymentRequest;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment2.BraintreeCallbackRelay;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.walking.PaymentNonceListener;
import via.rider.util.GooglePayUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.RxUtils;

public class BraintreePaymentProvider implements PaymentProvider
{

    /**
     * Upper bound, in milliseconds, on the Google Pay readiness check before
     * checkGooglePayReadiness falls back to false.
     */
    private static final Long TIMEOUT_MILLIS = 5000L;
    private ViaLogger logger = ViaLogger.getLogger(BraintreePaymentProvider.class);
    private static BraintreePaymentProvider instance;


    /**
     * Created on the first call and reused after that; the only instance field is the logger, so
     * one object serves every request.
     */
    public static BraintreePaymentProvider getInstance()
    {
        if(null == instance)
        {
            instance = new BraintreePaymentProvider();
        }
        return instance;
    }


    @Override
    public Completable initialize(ViaRiderActivity activity)
    {
        // onErrorComplete swallows any error thrown while clearing leftover BraintreeFragments, so
        // initialization does not fail because of them.
        return Completable.fromAction(() -> clearPaymentFragments(activity)).onErrorComplete();
    }

    /**
     * Returns a single with the payment string for the given payment method.
     */
    @Override
    public Single<String> getPaymentString(ViaRiderActivity activity,
                                    PaymentMethodType paymentMethodType,
                                    CreditCardForm cardForm,
                                    BankTransferInfo bankTransferInfo,
                                    Single<PaymentSessionInfo> paymentSessionSingle)
    {
        logger.debug("getPaymentStringForPaymentMethod start");
        // Only credit card and PayPal yield a payment string here; Google Pay and NRCC nonces come
        // from requestPaymentNonce, and every other type errors with
        // PaymentMethodNotSupportedException without subscribing to the session.
        switch (paymentMethodType)
        {
            case CREDIT_CARD:
                logger.debug("getPaymentStringForPaymentMethod, payment method is credit card, getting nonce");
                // flatMap subscribes to the session only when the result is subscribed; the
                // session's client token then drives card tokenization.
                return paymentSessionSingle.flatMap(info -> creditCardPaymentNonceSingle(activity, cardForm, info));

            case PAYPAL:
                logger.debug("getPaymentStringForPaymentMethod, payment method is paypal, getting nonce");
                return paymentSessionSingle.flatMap(info -> paypalNonceSingle(activity, info));

            default:
                logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
                return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    @Override
    public boolean isCreditCard(@NonNull PaymentMethodType paymentMethodType)
    {
        // Google Pay is grouped with credit cards; PayPal and every other type return false.
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) || PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType);
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType)
    {
        // Exactly the two types whose payment string comes from a Braintree nonce in
        // getPaymentString report NONCE.
        switch (paymentMethodType)
        {
            case CREDIT_CARD:
            case PAYPAL:
                return PaymentIdType.NONCE;
            default:
                return PaymentIdType.NONE;
        }
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethodType, Single<PaymentSessionInfo> paymentSessionSingle)
    {
        logger.debug("canAddPaymentMethod start");
        // Card and PayPal can always be added again; VOUCHER, NRCC, CASH and OPAL_PAY only while
        // the profile has none of that type; Google Pay also needs the SDK readiness check;
        // anything else is refused.
        switch (paymentMethodType)
        {
            case CREDIT_CARD:
                logger.debug("canAddPaymentMethod, type is CREDIT_CARD, return true");
                return Single.just(true);
            case PAYPAL:
                logger.debug("canAddPaymentMethod, type is PAYPAL, return true");
                return Single.just(true);
            case GOOGLE_PAY:
                logger.debug("canAddPaymentMethod, type is GOOGLE_PAY, checking with Braintree");
                return isGooglePayAvailable(activity, paymentSessionSingle);
            case VOUCHER:
            case NRCC:
            case CASH:
            case OPAL_PAY:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
                return Single.just(!ProfileUtils.hasPaymentMethodOfType(paymentMethodType));
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(false);
        }
    }

    @Override
    public Single<String> getThreeDsPaymentString(ViaRiderActivity activity, String paymentMethodId, ThreeDsAnalyticsLogger analyticsLogger, Single<PaymentSessionInfo> paymentSessionSingle, boolean isThreeDsNonceEnabled)
    {
        // The 3DS flow waits for the session because it needs its amount, client token and
        // fallback nonce.
        return paymentSessionSingle.flatMap(info -> verifyWith3ds(paymentMethodId, analyticsLogger, activity, info));
    }

    @Override
    public Single<ProviderClientData> getPaymentDetails(ViaRiderActivity activity, String clientToken)
    {
        // Only the client token is passed on; the other two ProviderClientData arguments are null.
        return Single.just(new ProviderClientData(clientToken, null, null));
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentSessionInfo> paymentSessionSingle)
    {
        logger.debug("requestPaymentNonce start");
        // Google Pay uses the price from paymentRequest, NRCC uses the session amount for a local
        // payment; any other type fails at once without subscribing to the session.
        if ( PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType))
        {
            logger.debug("requestPaymentNonce, payment type is GOOGLE_PAY");
            return paymentSessionSingle.flatMap(info -> googlePayNonceSingle(activity, paymentRequest, info));

        }
        else if (PaymentMethodType.NRCC.equals(paymentMethodType))
        {
            logger.debug("requestPaymentNonce, payment type is NRCC");
            return paymentSessionSingle.flatMap(info -> nrccNonceSingle(activity, info));
        }

        logger.debug("requestPaymentNonce, payment type is NOT GOOGLE_PAY, return an error");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getProviderType()
    {

        return PaymentProviderType.BRAINTREE;
    }

    @Override
    public Single<Boolean> isThreeDsSkipped(Single<PaymentSessionInfo> paymentSessionSingle) {
        // Nothing is reported as skipped up front; skipping for a non-positive amount happens
        // later inside verifyWith3ds.
        return Single.just(false);
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity,
                                                               CreditCardForm cardForm,
                                                               Single<PaymentSessionInfo> paymentSessionSingle) {
        return null;
    }

    /**
     * Google Pay is offered once per profile: when it is already present the answer is false
     * without asking the SDK.
     */
    private Single<Boolean> isGooglePayAvailable(ViaRiderActivity activity, Single<PaymentSessionInfo> paymentSessionSingle)
    {
        if (!ProfileUtils.hasPaymentMethodOfType(PaymentMethodType.GOOGLE_PAY))
        {
            logger.debug("isGooglePayAvailable, google pay is NOT already added, checking");
            return paymentSessionSingle.flatMap(info -> checkGooglePayReadiness(activity, info));
        }

        logger.debug("isGooglePayAvailable, google pay is already added, return false");
        return Single.just(false);
    }


    /**
     * The inner Single completes from the SDK callback in onGooglePayReadyResult; doOnEvent logs
     * whatever the timeout wrapper finally emits, including the false default.
     */
    private Single<Boolean> checkGooglePayReadiness(ViaRiderActivity activity,
                                                    PaymentSessionInfo sessionInfo)
    {
        // Falls back to false when the readiness check does not answer in time
        return RxUtils.withTimeoutAndDefault(
                        Single.create(emitter -> checkGooglePayReady(activity, sessionInfo, emitter)),
                        Boolean.FALSE, TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .doOnEvent((result, throwable) -> logGooglePayCheckError(result,throwable));

    }


    private void logGooglePayCheckError(Boolean result, Throwable throwable) throws Exception {
        RxUtils.logResult(logger, "isGooglePayAvailable", "isGooglePayAvailable",result, throwable);
    }


    /**
     * Removes every BraintreeFragment on the activity, including the one checkGooglePayReady
     * created, before emitting the answer.
     */
    private void onGooglePayReadyResult(ViaRiderActivity activity, SingleEmitter<Boolean> emitter, Boolean isReadyToPayWithGoogle) {
        logger.debug("isGooglePayAvailable isReadyToPayWithGoogle() = " + isReadyToPayWithGoogle + " , IS_DEBUG = false");
        removeBraintreeFragments(activity);
        emitter.onSuccess(isReadyToPayWithGoogle);
    }


    /**
     * A new BraintreeFragment is built for each check; an InvalidArgumentException from
     * newInstance escapes Single.create and turns into an error of the Single.
     */
    private void checkGooglePayReady(ViaRiderActivity activity, PaymentSessionInfo sessionInfo, SingleEmitter<Boolean> emitter) throws InvalidArgumentException {
        BraintreeFragment braintreeClient = BraintreeFragment.newInstance(activity, sessionInfo.getClientToken());
        GooglePayment.isReadyToPay(braintreeClient, isReadyToPayWithGoogle -> onGooglePayReadyResult(activity, emitter, isReadyToPayWithGoogle));
    }

    private void clearPaymentFragments(ViaRiderActivity activity)
    {
        removeBraintreeFragments(activity);
    }

    private Single<String> googlePayNonceSingle(ViaRiderActivity activity, PaymentRequest paymentRequest, PaymentSessionInfo sessionInfo)
    {
        return verifyGooglePayNonceSingle(activity, sessionInfo.getClientToken(), paymentRequest);
    }

    /**
     * NRCC is handled as a Braintree local payment through debitCardNonceSingle.
     */
    private Single<String> nrccNonceSingle(ViaRiderActivity activity, PaymentSessionInfo sessionInfo)
    {
        return debitCardNonceSingle(activity, sessionInfo);
    }

    /**
     * The relay is attached before requestPayment so the nonce or error from the Google Pay flow
     * reaches this emitter; device data is not collected for Google Pay.
     */
    private void verifyGooglePayNonce(ViaRiderActivity activity, String clientToken, PaymentRequest paymentRequest, SingleEmitter<String> emitter) throws InvalidArgumentException {
        BraintreeFragment braintreeClient = BraintreeFragment.newInstance(activity, clientToken);
        setNonceListenerToEmitter(braintreeClient, false, emitter, activity);
        logger.debug("verifyByUserAndRequestGooglePayNonce, request payment with Braintree");
        GooglePayment.requestPayment(braintreeClient, buildGooglePaymentRequest(paymentRequest));
    }

    /**
     * This method gets a payment nonce from Google Pay.
     */
    private Single<String> verifyGooglePayNonceSingle(ViaRiderActivity activity, String clientToken, PaymentRequest paymentRequest)
    {
        logger.debug("verifyByUserAndRequestGooglePayNonce start");
        return Single.create(emitter -> verifyGooglePayNonce(activity,clientToken, paymentRequest, emitter));
    }

    private Single<String> verifyWith3dsSingle(BraintreeFragment braintreeClient, String nonce, String amountInCents, ThreeDsAnalyticsLogger analyticsLogger, ViaRiderActivity activity)
    {
        return Single.create(e -> requestThreeDsNonce(nonce, amountInCents, braintreeClient,activity, analyticsLogger ,e));
    }

    /**
     * The relay is set first so the final nonce or error is not missed; performVerification
     * answers with a lookup, and onThreeDsLookupComplete continues the same verification from
     * there.
     */
    private void requestThreeDsNonce(String nonce, String amountInCents, BraintreeFragment braintreeClient, ViaRiderActivity activity, ThreeDsAnalyticsLogger analyticsLogger, SingleEmitter<String> emitter)
    {
        // amountInCents is converted to a major-unit string inside buildThreeDsRequest.
        ThreeDSecureRequest threeDSecureRequest = buildThreeDsRequest(nonce, amountInCents);
        setNonceListenerToEmitter(braintreeClient, false, emitter, activity);
        logger.debug("get3dSecureNonce, request billing agreement with Braintree");
        ThreeDSecure.performVerification(braintreeClient,
                       threeDSecureRequest,
                       (threeDSecureData, lookup) -> onThreeDsLookupComplete(analyticsLogger, braintreeClient, threeDSecureData, lookup));
    }


    private void onThreeDsLookupComplete(ThreeDsAnalyticsLogger analyticsLogger, BraintreeFragment braintreeClient, ThreeDSecureRequest threeDSecureData, ThreeDSecureLookup lookup) {
        // The flag is only recorded for analytics; verification continues with the same request
        // and lookup whatever its value.
        boolean threeDsNeeded = ObjectUtils.resolveOrElse(() -> lookup.c().l().b(), false);
        logger.debug(String.format("get3dSecureNonce, threeDsNeeded = %1$s, lookup  = %2$s",threeDsNeeded,lookup));
        analyticsLogger.setThreeDsNeeded(threeDsNeeded);
        ThreeDSecure.continuePerformVerification(braintreeClient, threeDSecureData, lookup);
    }


    /**
     * This method creates 3DS payment nonce For Braintree.
     */
    private Single<String> verifyWith3ds(String paymentMethodId, ThreeDsAnalyticsLogger analyticsLogger, ViaRiderActivity activity, PaymentSessionInfo info)
    {
        // A caller-supplied payment method id wins over the session nonce; analytics receive
        // amount and token before branching, so skipped verifications are recorded too.
        String nonce = paymentMethodId != null ? paymentMethodId : info.getNonce();
        analyticsLogger.setAmount(info.getAmount());
        analyticsLogger.setClientToken(info.getClientToken());
        analyticsLogger.onVerificationRequested();

        // The amount is a cents string: "0" skips 3DS and returns the nonce unchanged, "1250" runs
        // 3DS for 12.5; a null or non-numeric amount makes isPositiveAmount throw inside flatMap,
        // which errors the Single.
        return isPositiveAmount(info.getAmount()) ? performBraintreeThreeDsVerification(info, nonce, activity, analyticsLogger) : skipBraintreeThreeDsVerification(nonce, info);
    }

    private Single<String> skipBraintreeThreeDsVerification(String nonce, PaymentSessionInfo info)
    {
        logger.info("verifyWith3ds: amount is " + info.getAmount() + " skipping 3ds verification");
        return Single.just(nonce);
    }

    private Single<String> performBraintreeThreeDsVerification(PaymentSessionInfo info, String nonce, ViaRiderActivity activity, ThreeDsAnalyticsLogger analyticsLogger)
    {
        logger.info("verifyWith3ds: amount is " + info.getAmount() + " performing 3ds verification");
        try
        {
            // Building the client before Single.create lets a bad client token fail immediately as
            // Single.error, and the started event is sent only once the client exists.
            BraintreeFragment braintreeClient = createBraintreeClient(activity, info.getClientToken());
            analyticsLogger.onThreeDsVerificationStarted();
            return verifyWith3dsSingle(braintreeClient,nonce, info.getAmount(),analyticsLogger, activity);
        }
        catch (InvalidArgumentException e)
        {
            return Single.error(e);
        }
    }

    private BraintreeFragment createBraintreeClient(ViaRiderActivity activity, String clientToken) throws InvalidArgumentException {
        return BraintreeFragment.newInstance(activity, clientToken);
    }


    private Single<String> paypalNonceSingle(ViaRiderActivity activity, PaymentSessionInfo info)
    {
        return paypalNonceFromToken(activity, info.getClientToken());
    }

    /**
     * Invoked from the startPayment callback with the request the SDK hands back, which is passed
     * straight to approvePayment.
     */
    private void approveDebitPayment(BraintreeFragment braintreeClient, LocalPaymentRequest request)
    {
        logger.debug("getDebitCardNonce approvePayment start");
        LocalPayment.approvePayment(braintreeClient,request);
    }

    private Single<String> paypalNonceFromToken(ViaRiderActivity activity, String clientToken)
    {
        return Single.create(e -> requestPaypalNonce(activity, clientToken, e));
    }


    /**
     * This method creates PayPal payment nonce.
     */
    private void requestPaypalNonce(ViaRiderActivity activity, String clientToken, SingleEmitter<String> e) {
        PayPalRequest paypalRequest = new PayPalRequest();
        paypalRequest.p(false);
        paypalRequest.a("");
        try
        {
            // PayPal collects device data, so the nonce is emitted only after the
            // collectDeviceData callback runs; a bad client token errors the emitter through
            // tryOnError instead of throwing.
            BraintreeFragment braintreeClient = createBraintreeClient(activity, clientToken);
            setNonceListenerToEmitter(braintreeClient,true, e, activity);
            logger.debug("getPaypalNonce, request billing agreement with Braintree");
            PayPal.t(braintreeClient ,paypalRequest);
        }
        catch (InvalidArgumentException exception)
        {
            logger.error("getPaypalNonce failes", exception);
            e.tryOnError(exception);
        }
    }

    private Single<String> debitCardNonceSingle(ViaRiderActivity activity, PaymentSessionInfo info)
    {
        // A positive amount starts a local payment; otherwise the session's own nonce is returned,
        // with ObjectUtils.resolveOrElse supplying the fallback.
        if (isPositiveAmount(info.getAmount()))
        {
            logger.debug("getDebitCardNonce start");
            return Single.create(e -> requestDebitCardNonce(info, activity, e));
        }

        logger.info("getDebitCardNonce: amount is " + info.getAmount() + " skipping LocalPaymentRequest");
        return Single.just(ObjectUtils.resolveOrElse(info::getNonce,""));
    }

    /**
     * This method creates Braintree debit card payment nonce.
     */
    private void requestDebitCardNonce(PaymentSessionInfo paymentSessionInfo, ViaRiderActivity activity, SingleEmitter<String> emitter) throws InvalidArgumentException {
        // Amount, currency and payment type are all required; if any is null or empty the Single
        // fails with TechnicalIssueException before a fragment is created.
        if (TextUtils.isEmpty(paymentSessionInfo.getAmount()) ||
                TextUtils.isEmpty(paymentSessionInfo.getCurrencyName()) ||
                TextUtils.isEmpty(paymentSessionInfo.getPaymentType()))
        {
            emitter.tryOnError(new TechnicalIssueException());
            return;
        }

        BraintreeFragment braintreeClient = createBraintreeClient(activity, paymentSessionInfo.getClientToken());

        // The relay is attached before startPayment so the later nonce or error reaches this
        // emitter; device data is not collected here.
        setNonceListenerToEmitter(braintreeClient, false, emitter, activity);

        logger.debug("getDebitCardNonce, request payment with Braintree");
        LocalPaymentRequest request = new LocalPaymentRequest();
        request.k(paymentSessionInfo.getPaymentType());
        // The amount goes out in major units, e.g. "1999" cents becomes "19.99".
        request.a(convertCentsToDollars(paymentSessionInfo.getAmount()));
        request.d(paymentSessionInfo.getCurrencyName());

        LocalPayment.startPayment(braintreeClient,
                                            request,
                                            request1 -> approveDebitPayment(braintreeClient, request1));
    }

    /**
     * Parses the string amount; null or non-numeric input throws, and zero or negative values
     * count as not positive.
     */
    private boolean isPositiveAmount(String amount)
    {
        double doubleValue = Double.parseDouble(amount);
        return doubleValue > 0.0;
    }


    /**
     * This method creates credit card payment nonce.
     */
    private Single<String> creditCardNonceSingle(ViaRiderActivity activity, CreditCardForm form, String clientToken)
    {
        // Tokenization starts only on subscription, and because device data is collected the nonce
        // waits for that callback.
        return Single.create(e -> tokenizeCreditCard(form, activity, clientToken, e));
    }

    /**
     * Bridges relay callbacks into a Single: success emits the nonce string, failure removes every
     * BraintreeFragment and errors with NonceCreationException carrying the cause and resource id;
     * tryOnError keeps an error after disposal from reaching RxJavaPlugins.
     */
    private void setNonceListenerToEmitter(BraintreeFragment braintreeClient, boolean collectDeviceData, SingleEmitter<String> nonceEmitter, ViaRiderActivity activity)
    {
        logger.debug("setNonceListenerToNonceEmitter start");
        setNonceListener(braintreeClient, new PaymentNonceListener<PaymentMethodNonce>()
        {

            @Override
            public void onNonceReceived(@NonNull PaymentMethodNonce paymentMethodNonce, @Nullable String deviceData)
            {
                logger.debug("setNonceListenerToNonceEmitter, nonceCreated");
                nonceEmitter.onSuccess(paymentMethodNonce.d());
            }

            @Override
            public void onError(@Nullable Exception error, @Nullable Integer errorResourceId)
            {
                logger.error("setNonceListenerToNonceEmitter, nonce failed", error);
                removeBraintreeFragments(activity);
                nonceEmitter.tryOnError(new NonceCreationException(error, errorResourceId));
            }
        }, collectDeviceData);
    }

    /**
     * A new BraintreeCallbackRelay is created for each call and handed to braintreeClient; with
     * collectDeviceData the success path is wrapped so the listener runs only inside the
     * device-data callback, and the unchecked cast narrows the nonce to NonceType.
     */
    @SuppressWarnings("unchecked")
    private <NonceType extends PaymentMethodNonce> void setNonceListener(BraintreeFragment braintreeClient, @NonNull PaymentNonceListener<NonceType> listener, boolean collectDeviceData)
    {
        logger.debug("setNonceListener: setNonceListener(), collectDeviceData = " + collectDeviceData);
        BraintreeCallbackRelay relay = new BraintreeCallbackRelay();
        braintreeClient.j(relay);
        if (collectDeviceData)
        {
            logger.debug("setNonceListener collectDeviceData is true");
            relay.setListener(new PaymentNonceListener<PaymentMethodNonce>()
            {
                @Override
                public void onNonceReceived(@NonNull PaymentMethodNonce paymentMethodNonce, String deviceData)
                {
                    logger.debug("setNonceListener, nonceCreated collecting device data");
                    collectDeviceData(braintreeClient, deviceData1 ->
                            listener.onNonceReceived((NonceType) paymentMethodNonce, deviceData)
                    );
                }

                @Override
                public void onError(@Nullable final Exception error, @Nullable final Integer errorResourceId)
                {
                    logger.error("setNonceListener, nonce failed", error);
                    listener.onError(error, errorResourceId);
                }
            });
        } else
        {
            logger.debug("setNonceListener collectDeviceData is false");
            relay.setListener(listener);
        }
    }

    private void collectDeviceData(BraintreeFragment braintreeClient, @NonNull BraintreeResponseListener<String> callback)
    {
        DataCollector.b(braintreeClient, callback);
    }

    /**
     * The card fields are read before the try block, so an exception from the form escapes to
     * Single.create and errors the Single; only fragment creation is caught and routed to
     * tryOnError.
     */
    private void tokenizeCreditCard(CreditCardForm form, ViaRiderActivity activity, String clientToken, SingleEmitter<String> nonceEmitter) throws InvalidArgumentException {
        CardBuilder cardBuilder = new CardBuilder()
                .l(form.getCardNumber().getUnformattedNumber())
                .o(form.getExpiration().getMonth())
                .p(form.getExpiration().getYear())
                .n(form.getCvv().toString())
                .q(form.getPostalCode().toString());

        try
        {
            BraintreeFragment braintreeClient = createBraintreeClient(activity,clientToken);
            setNonceListenerToEmitter(braintreeClient, true, nonceEmitter, activity);
            logger.debug("getCreditCardNonce, tokenize credit card with Braintree");
            // The result arrives through the relay set just above, after device data has been
            // collected.
            Card.tokenize(braintreeClient, cardBuilder);
        }
        catch (InvalidArgumentException exception)
        {
            logger.error("getCreditCardNonce fails", exception);
            nonceEmitter.tryOnError(exception);
        }
    }


    private Single<String> creditCardPaymentNonceSingle(ViaRiderActivity activity, CreditCardForm cardForm, PaymentSessionInfo info)
    {
        return creditCardNonceSingle(activity, cardForm, info.getClientToken());
    }

    /**
     * Removes all BraintreeFragments in one transaction; the commit is skipped when the fragment
     * manager is destroyed, the activity is finishing, or no fragments exist, and
     * commitAllowingStateLoss lets removal run even after state was saved.
     */
    private void removeBraintreeFragments(ViaRiderActivity activity)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof BraintreeFragment)
            {
                transaction.remove(fragment);
            }
        }

        if (!activity.getSupportFragmentManager().isDestroyed() &&
                !activity.isFinishing() &&
                !activity.getSupportFragmentManager().getFragments().isEmpty())
        {
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * The price in cents is formatted by GooglePayUtils, and isPriceFinal selects a final or an
     * estimated total status.
     */
    private GooglePaymentRequest buildGooglePaymentRequest(PaymentRequest paymentRequest) {
        logger.debug("getGooglePaymentRequest preparePaymentRequest(); price = " + paymentRequest.getPriceInCents() + " currency = " + paymentRequest.getCurrency() + " is price final " + paymentRequest.isPriceFinal());

        TransactionInfo.Builder googlePayTransactionBuilder = TransactionInfo.newBuilder()
                .setTotalPrice(GooglePayUtils.formatTotalPrice(paymentRequest.getPriceInCents()))
                .setTotalPriceStatus(paymentRequest.isPriceFinal() ?
                        WalletConstants.TOTAL_PRICE_STATUS_FINAL : WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED)
                .setCurrencyCode(GooglePayUtils.getCurrencyCode(paymentRequest.getCurrency()));


        GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest();
        googlePaymentRequest.transactionInfo(googlePayTransactionBuilder.build());
        return googlePaymentRequest;
    }


    /**
     * Divides by 100 and formats with at most two decimals and a dot separator whatever the device
     * locale, e.g. "1250" becomes "12.5"; unparseable input is logged and returned unchanged.
     */
    private String convertCentsToDollars(String amountInCents)
    {
        try
        {
            double amount = Double.parseDouble(amountInCents) / 100;

            String amountDecimalFormat = new DecimalFormat(
                    "0.##", new DecimalFormatSymbols(Locale.US)).format(amount);

            logger.debug("amount: " + amount + ", amountInCents: " + amountInCents + ", amountDecimalFormat" + amountDecimalFormat);
            return amountDecimalFormat;
        }
        catch (Exception e)
        {
            logger.error(String.format("Failed to convert %1$s from cents to dollars", amountInCents),e);
            return amountInCents;
        }
    }


    /**
     * Carries the nonce and the amount converted from cents by convertCentsToDollars.
     */
    private ThreeDSecureRequest buildThreeDsRequest(String nonce, String amountInCents)
    {
        ThreeDSecureRequest request = new ThreeDSecureRequest();
        request.n("2");
        request.m(nonce);
        request.a(convertCentsToDollars(amountInCents));

        return request;
    }


}
