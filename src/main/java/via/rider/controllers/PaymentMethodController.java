/*
 * Builds RxJava chains that turn a chosen payment method into a PaymentMethodForInit, and that
 * filter the server's list of available payment methods. A method's provider comes from
 * PaymentProviderFactory by provider type, and its PaymentIdType selects one of three paths. The
 * first encrypts the card form. The second obtains a payment string, which is replaced by a 3DS
 * result when the toggle is on and the provider treats the type as a credit card. The third wraps
 * a string handed in by the caller. The list path checks each method with its provider in order
 * and falls back to a single credit card entry on any error. Nothing is held between calls, and
 * toggles are read from a new FeatureToggleRepository on each call.
 */
package via.rider.controllers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collections;
import java.util.List;

import via.rider.activities.ViaRiderActivity;
import via.rider.activities.BasePaymentActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.creditcard.CreditCardDetails;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.model.payments.BankTransferInfo;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.RxUtils;

/**
 * Controller to handle payment method related actions
 */
public class PaymentMethodController {

    private static final ViaLogger logger = ViaLogger.getLogger(PaymentMethodController.class);

    /**
     * Receives the zipped pair from getPaymentStringObservable: first the provider's payment
     * string, second its skip-3DS flag. The request argument is null, so the amount counts as
     * unknown, and only the 3DS toggle and the provider's credit card check decide whether the
     * string is swapped for the 3DS result.
     */
    private SingleSource<String> resolvePaymentString(ViaRiderActivity activity,
                                                 PaymentMethodType paymentMethodType,
                                                 PaymentProvider paymentProvider,
                                                 ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
                                                 Single<PaymentSessionInfo> paymentSessionInfo,
                                                 Pair<String, Boolean> response) throws Exception {
        String payment = response.first;
        Boolean shouldSkip3ds = response.second;
        if (shouldVerifyWith3ds2(null, activity) &&
                isRequire3ds(paymentMethodType, paymentProvider)) {
             // The 3DS result is logged to threeDsAnalyticsLogger on both success and error before
             // it flows on.
             return getPaymentString(activity, payment, threeDsAnalyticsLogger,
                    paymentSessionInfo, paymentProvider, shouldSkip3ds)
                    .doOnEvent(threeDsAnalyticsLogger::logResult);
        }

        // Without 3DS the skip flag is unused and the string passes through unchanged.
        return Single.just(payment);
    }

    private Single<Boolean> shouldSkip3ds(Single<PaymentSessionInfo> paymentSessionInfo, PaymentProvider paymentProvider) {
        Single<Boolean> result = paymentProvider.isThreeDsSkipped(paymentSessionInfo);
        // The value is produced only on subscription, so this records the Single object rather
        // than the boolean.
        logger.info("shouldSkip3ds: " + result);
        return result;
    }

    /**
     * gets an available payment method filtered by the provider's canAddPaymentMethod check.
     * If the check returns true, the payment method is added to
     * the result set, filtered out if false
     */
    private Observable<PaymentMethodInfo> getAvailablePaymentMethod(BasePaymentActivity basePaymentActivity,
                                                                        String tripId,
                                                                        boolean isPickupNow,
                                                                        PaymentMethodInfo paymentMethod,
                                                                        boolean skipCheckPaymentMethod) {
        // Skipping the check emits the method as it is, with no provider lookup and no session
        // request.
        if (skipCheckPaymentMethod) {
            return Observable.just(paymentMethod);
        }

        PaymentProvider paymentProvider = getPaymentProvider(paymentMethod);
        // The session Single from requestAddPaymentMethod is built with Single.create, so no
        // session is requested unless the provider subscribes to it. A false answer filters the
        // method out as an empty Maybe, which concatMap in getPaymentMethodListFromResponse simply
        // drops. A true answer is replaced by the method itself through PaymentMethodInfoMapper.
        return paymentProvider.canAddPaymentMethod(basePaymentActivity,
                paymentMethod.getPaymentMethodType(),
                requestAddPaymentMethod(basePaymentActivity, tripId, isPickupNow, paymentProvider, paymentMethod.getPaymentMethodType()))
                .doOnEvent((isPaymentMethodAvailable, throwable) -> RxUtils
                        .logResult(logger,"getAvailablePaymentMethod","canAddPaymentMethod", isPaymentMethodAvailable, throwable))
                .filter(availible -> availible)
                .map(new PaymentMethodInfoMapper(paymentMethod))
                .toObservable();
    }
    /**
     * Returns the first entry equal to the template by PaymentMethodInfo.equals, or null for a
     * null or empty list or when nothing matches.
     */
    private PaymentMethodInfo findMatchingPaymentMethod(@NonNull PaymentMethodInfo savingPaymentMethodInfo,
                                                        @Nullable List<PaymentMethodInfo> paymentMethodInfoList) {
        if (!ListUtils.isEmpty(paymentMethodInfoList)) {
            for (PaymentMethodInfo paymentMethodInfo : paymentMethodInfoList) {
                if (savingPaymentMethodInfo.equals(paymentMethodInfo)) {
                    return paymentMethodInfo;
                }
            }
        }

        return null;
    }

    private Single<PaymentMethodForInit> getEncryptedCardObservable(ViaRiderActivity activity, PaymentMethodInfo paymentMethodInfo, CreditCardForm creditCardForm, Long paymentMethodId, ViewableCardDetails viewableCardDetails, Single<PaymentSessionInfo> paymentSessionInfoObservable) {
        logger.debug("getEncryptedCardObservable is called");
        PaymentProvider paymentProvider = getPaymentProvider(paymentMethodInfo);
        // The provider encrypts the card form, and the encrypted details are paired with the
        // viewable ones into a PaymentMethodForInit; an encryption error skips the flatMap and
        // reaches the subscriber.
        return paymentProvider.getEncryptedCreditCard(activity, creditCardForm, paymentSessionInfoObservable)
                .doOnEvent((encryptedCardDetails, throwable) -> RxUtils
                        .logResult(logger,"getEncryptedCardObservable","encryptedCardDetails", encryptedCardDetails, throwable))
                .flatMap(encryptedCardDetails -> createCreditCardPaymentMethod(paymentMethodInfo, viewableCardDetails, paymentMethodId, encryptedCardDetails));
    }

    /**
     * Builds a credit card template only to search the server list. On a match it returns a fresh
     * entry copying the provider type, zip requirement, server types and dynamic fields from the
     * match; with no match the fallback is an empty list.
     */
    private List<PaymentMethodInfo> getFallbackPaymentMethods(
            @Nullable List<PaymentMethodInfo> paymentMethodInfoList) {
        logger.error("something went wrong. getFallbackPaymentMethods()");
        PaymentMethodType paymentMethodType = PaymentMethodType.CREDIT_CARD;
        String title = ProfileUtils.getPaymentMethodTypeName(paymentMethodType);
        PaymentMethodInfo paymentMethod = new PaymentMethodInfo(
                paymentMethodType, title,
                "", "",
                false,
                null,
                false,
                null, false);
        PaymentMethodInfo matchPaymentMethodInfo = findMatchingPaymentMethod(paymentMethod, paymentMethodInfoList);
        if (matchPaymentMethodInfo != null) {
            paymentMethod = new PaymentMethodInfo(
                    paymentMethodType, title,
                    "", "",
                    false,
                    null,
                    false,
                    false,
                    matchPaymentMethodInfo.getPaymentProviderType().toString(),
                    matchPaymentMethodInfo.isZipRequired(),
                    matchPaymentMethodInfo.getServerPaymentProviderType(),
                    matchPaymentMethodInfo.getServerPaymentMethodType(),
                    matchPaymentMethodInfo.getDynamicFields());
            return Collections.singletonList(paymentMethod);
        } else {
            return Collections.emptyList();
        }
    }

    private Single<PaymentSessionInfo> requestAddPaymentMethod(BasePaymentActivity basePaymentActivity,
                                                                      String rideId,
                                                                      boolean isPickupNow,
                                                                      PaymentProvider paymentProvider,
                                                                      PaymentMethodType paymentMethodType) {
        // Creates an ADD_PAYMENT_METHOD session for the given ride, then fetches client data for
        // it. The inner subscription's disposable is handed to the emitter, so disposing this
        // Single disposes the session request. tryOnError drops an error that arrives after
        // disposal instead of passing it to RxJava's global error handler.
        return Single.create(emitter -> emitter.setDisposable(basePaymentActivity.createPaymentSessionRequest(rideId,
                isPickupNow, PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentProvider, paymentMethodType)
                .flatMap(basePaymentActivity::fetchPaymentClientData).subscribe(emitter::onSuccess, emitter::tryOnError)));
    }

    private Single<PaymentMethodForInit> createPaymentMethodForInit(PaymentMethodInfo paymentMethodInfo,
                                                               CreditCardDetails creditCardDetails,
                                                               String nonce,
                                                               String payeeId,
                                                               String paymentMethodVisibleData,
                                                               Long paymentMethodId,
                                                               Boolean isDeafault,
                                                               boolean shouldSkip3DS) {
        logger.debug("getPaymentMethodForInit is called");
        boolean isGenericNativePaymentMethod = paymentMethodInfo.isGenericNativePaymentMethod();
        PaymentMethodType paymentMethodType = paymentMethodInfo.getPaymentMethodType();
        String paymentProviderString = paymentMethodInfo.getPaymentProviderString();
        // The PaymentMethodForInit is built eagerly when this method is called, not on
        // subscription. Type, provider string, generic-native flag and dynamic fields come from
        // paymentMethodInfo.
        return Single.just(
                new PaymentMethodForInit(
                        paymentMethodType, paymentProviderString, creditCardDetails, isDeafault, paymentMethodId,
                        nonce, payeeId, paymentMethodVisibleData, shouldSkip3DS, isGenericNativePaymentMethod,
                        paymentMethodInfo.getDynamicInputFields())
        );
    }

    private PaymentProvider getPaymentProvider(PaymentMethodInfo paymentMethodInfo) {
        return PaymentProviderFactory.getProvider(paymentMethodInfo.getPaymentProviderType());
    }

    private Single<PaymentMethodForInit> getPaymentStringObservable(ViaRiderActivity activity, PaymentMethodInfo paymentMethodInfo, CreditCardForm creditCardForm, BankTransferInfo bankTransferDetails, Long paymentMethodId, PaymentProvider.PaymentIdType paymentIdType, Boolean isDefault, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentSessionInfo> paymentSessionInfoObservable, PaymentMethodType paymentMethodType, PaymentProvider paymentProvider) {
        logger.debug("getPaymentStringObservable is called");

        // Order matters: the provider's initialize must complete first. Then zip subscribes to the
        // payment string and the skip-3DS flag and pairs them, resolvePaymentString may swap in a
        // 3DS string, and the result becomes the token. Only whether the string is non-null is
        // logged, never the string itself.
        return paymentProvider.initialize(activity).andThen(
                Single.zip(paymentProvider
                        .getPaymentString(activity, paymentMethodInfo.getPaymentMethodType(), creditCardForm, bankTransferDetails,paymentSessionInfoObservable)
                        .doOnEvent((paymentString, throwable) -> RxUtils
                                .logResult(logger,"getPaymentStringObservable","paymentString is null ? ", paymentString != null, throwable)),
                        shouldSkip3ds(paymentSessionInfoObservable, paymentProvider),
                        Pair::new))
                .flatMap(response -> resolvePaymentString(activity, paymentMethodType, paymentProvider, threeDsAnalyticsLogger, paymentSessionInfoObservable, response))
                .flatMap(paymentString -> createPaymentMethodWithToken(paymentMethodInfo, paymentIdType, paymentMethodId, isDefault, paymentString));
    }

    /**
     * Card results carry no nonce, payee id or visible data, never skip 3DS, and have a null
     * default flag when no viewable details are given.
     */
    private SingleSource createCreditCardPaymentMethod(PaymentMethodInfo paymentMethodInfo, ViewableCardDetails viewableCardDetails, Long paymentMethodId, EncryptedCardDetails encryptedCardDetails) throws Exception {
        return createPaymentMethodForInit(paymentMethodInfo,
                new CreditCardDetails(encryptedCardDetails, viewableCardDetails),
                null, null, null, paymentMethodId,
                viewableCardDetails != null ? viewableCardDetails.isDefault() : null, false);
    }

    private ObservableSource<PaymentMethodInfo> checkPaymentMethodAvailability(BasePaymentActivity basePaymentActivity, String tripId, boolean isPickupNow, boolean skipCheckPaymentMethod, PaymentMethodInfo paymentMethodInfo) throws Exception {
        // Reorders the arguments for the concatMap lambda.
        return getAvailablePaymentMethod(basePaymentActivity, tripId, isPickupNow, paymentMethodInfo, skipCheckPaymentMethod);
    }

    /**
     * Called from onErrorReturn, so a failure in any single provider check discards every result
     * collected so far and returns the fallback list built from the full server list.
     */
    private List fallbackOnFilterError(List availablePaymentMethods, Throwable throwable) throws Exception {
        logger.error("getPaymentMethodListFromResponse Filtering payment methods failed, retrieving fallback methods", throwable);
        return getFallbackPaymentMethods(availablePaymentMethods);
    }

    private SingleSource createPaymentMethodWithToken(PaymentMethodInfo paymentMethodInfo, PaymentProvider.PaymentIdType paymentIdType, Long paymentMethodId, Boolean isDefault, String paymentString) throws Exception {
        // The string goes to the nonce slot for NONCE and to the visible-data slot for
        // VISIBLE_DATA, and the other slot stays null. Skip-3DS is always false here, whatever
        // flag the zip produced.
        return createPaymentMethodForInit(paymentMethodInfo,
                null, PaymentProvider.PaymentIdType.NONCE.equals(paymentIdType) ? paymentString : null,
                null, PaymentProvider.PaymentIdType.VISIBLE_DATA.equals(paymentIdType) ? paymentString : null,
                paymentMethodId, isDefault, false);
    }

    public Single<String> getPaymentString(@NonNull ViaRiderActivity activity, @Nullable String paymentResponse, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, @NonNull Single<PaymentSessionInfo> nextAuthorizeObservable, PaymentProvider paymentProvider, boolean shouldSkip3ds) {
        // The provider's 3DS step, also reached from resolvePaymentString.
        return paymentProvider.getThreeDsPaymentString(activity, paymentResponse, threeDsAnalyticsLogger, nextAuthorizeObservable, shouldSkip3ds);
    }

       public Single<Optional<PaymentMethodNonce2>> requestPaymentNonce(
            @NonNull ViaRiderActivity activity,
            @NonNull PaymentRequest paymentRequest,
            @Nullable PaymentMethodType paymentMethodType,
            @Nullable PaymentProvider paymentProvider,
            @NonNull Single<PaymentSessionInfo> sessionInfo
    ) {
        logger.debug("requestPaymentNonce is called");
        // With no provider the result is an empty Optional and nothing is requested. Otherwise the
        // provider's token is wrapped together with the requested type, which may be null.
        if (paymentProvider != null) {
            return paymentProvider.requestPaymentNonce(activity, paymentRequest, paymentMethodType, sessionInfo)
                    .doOnEvent((tokenOrId, throwable) -> RxUtils
                            .logResult(logger,"requestPaymentNonce","nonce is null ? ", tokenOrId != null, throwable))
                    .map(tokenOrId -> Optional.of(
                            new PaymentMethodNonce2(tokenOrId, paymentMethodType)
                    ));
        } else {
            return Single.just(Optional.<PaymentMethodNonce2>empty());
        }
    }

    /**
     * Example: with the toggle on, a price of 0 cents gives false, while a null request gives true
     * because an unknown amount counts as above zero.
     */
    public boolean shouldVerifyWith3ds2(PaymentRequest paymentRequest, Context context) {
        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(context);
        boolean is3dsAvailable = featureToggleRepository.shouldVerifyWith3ds();
        boolean amountIsHigherThanZeroOrUnknown = true;
        if (paymentRequest != null) {
            amountIsHigherThanZeroOrUnknown = paymentRequest.getPriceInCents() > 0;
        }

        logger.info("shouldVerifyWith3ds: is3dsAvailable = " + is3dsAvailable +
                    ", amountIsHigherThanZeroOrUnknown = " + amountIsHigherThanZeroOrUnknown);

        return is3dsAvailable && amountIsHigherThanZeroOrUnknown;
    }

    public Single<ProviderClientData> getPaymentMethodDetails(ViaRiderActivity activity, String paymentExtra, PaymentProvider paymentProvider) {
        return paymentProvider.getPaymentDetails(activity, paymentExtra);
    }

    public Single<PaymentMethodForInit> getPaymentMethodForInit(
            ViaRiderActivity activity,
            PaymentMethodInfo paymentMethodInfo,
            CreditCardForm creditCardForm,
            String paymentString,
            Long paymentMethodId,
            ViewableCardDetails viewableCardDetails,
            boolean skip3ds,
            ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
            PaymentProvider paymentProvider,
            BankTransferInfo bankTransferDetails,
            Single<PaymentSessionInfo> paymentSessionInfoObservable) {
        PaymentMethodType paymentMethodType = paymentMethodInfo.getPaymentMethodType();
        // The id type comes from the provider of paymentMethodInfo, not from the paymentProvider
        // argument, which is used only on the payment string path. A null id type would make the
        // switch throw.
        PaymentProvider.PaymentIdType paymentIdType = getPaymentProvider(paymentMethodInfo).getPaymentIdType(paymentMethodType);

        switch (paymentIdType) {
            case CREDIT_CARD:
                return getEncryptedCardObservable(activity, paymentMethodInfo, creditCardForm, paymentMethodId, viewableCardDetails, paymentSessionInfoObservable);
            case VISIBLE_DATA:
            case NONCE:
                // VISIBLE_DATA and NONCE share one path and differ only in which field
                // createPaymentMethodWithToken fills.
                Boolean isDefault = viewableCardDetails != null ? viewableCardDetails.isDefault() : null;
                return getPaymentStringObservable(
                        activity, paymentMethodInfo, creditCardForm, bankTransferDetails,
                        paymentMethodId, paymentIdType, isDefault,
                        threeDsAnalyticsLogger, paymentSessionInfoObservable, paymentMethodType, paymentProvider);
            default:
                // Any other id type wraps the caller's paymentString as the payee id without
                // contacting the provider; only this path honours skip3ds.
                Boolean isDefaultPaymentMethod = viewableCardDetails != null ? viewableCardDetails.isDefault() : null;
                return createPaymentMethodForInit(paymentMethodInfo, null,
                        null, paymentString, null, paymentMethodId,
                        isDefaultPaymentMethod, skip3ds);
        }

    }

    public Single<List<PaymentMethodInfo>> getPaymentMethodListFromResponse(BasePaymentActivity basePaymentActivity,
                                                                       GetAvailablePaymentMethodsResponse availablePaymentMethodsResponse,
                                                                       String tripId,
                                                                       boolean isPickupNow,
                                                                       boolean skipCheckPaymentMethod) {
        logger.debug("getPaymentMethodListFromResponse availablePaymentMethodsResponse = " + availablePaymentMethodsResponse);
        List<PaymentMethodInfo> availablePaymentMethods = availablePaymentMethodsResponse.getAvailablePaymentMethodsDetails();
        // A null or empty server list yields an empty list, not the fallback.
        if (!ListUtils.isEmpty(availablePaymentMethods)) {
            // concatMap checks one method at a time and keeps server order in the result. Methods
            // with a null type are dropped before the check.
            return Observable
                    .fromIterable(availablePaymentMethods)
                    // skipping payment methods of unknown type
                    .filter(paymentMethodInfo -> paymentMethodInfo.getPaymentMethodType() != null)
                    .doOnNext(paymentMethodInfo -> RxUtils.logResult(logger,"getPaymentMethodListFromResponse:filter","paymentMethodInfo", paymentMethodInfo, null))
                    .concatMap(paymentMethodInfo -> checkPaymentMethodAvailability(basePaymentActivity, tripId, isPickupNow, skipCheckPaymentMethod, paymentMethodInfo))
                    .toList()
                    .onErrorReturn(throwable -> fallbackOnFilterError(availablePaymentMethods, throwable));
        } else {
            logger.error("getPaymentMethodListFromResponse No methods available");
            return Single.just(Collections.emptyList());
        }

    }

    public boolean isRequire3ds(PaymentMethodType paymentMethodType, PaymentProvider paymentProvider) {
        // A method requires 3DS exactly when its provider reports the type as a credit card.
        boolean is3ds = paymentProvider.isCreditCard(paymentMethodType);
        logger.info("isPaymentMethodRequire3ds: "+ is3ds);
        return is3ds;
    }

}
