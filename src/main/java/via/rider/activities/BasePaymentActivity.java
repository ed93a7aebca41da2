/*
 * Fetches payment nonces, payment sessions and lists of available payment methods for payment
 * screens, and starts card scanning after the camera permission is granted. It turns
 * callback-style network requests into RxJava Singles. A nonce request starts in
 * requestNonceWithDefaults or requestNonceForDetails and takes one of three routes: a web-view
 * verification, a server payment session created before the charge, or the provider route in
 * requestNonceForProvider, where one cached session Single feeds both the provider's skip check
 * and an optional 3DS step. Every path uses paymentController, which is created in onCreate, so
 * these methods need onCreate to have run first. Disposables registered through addDisposable are
 * disposed in onDestroy.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.mobile.fortersdk.models.TrackType;

import hall.georgia.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.controllers.PaymentMethodController;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.payment.PaymentSessionInfo;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.purchase.PurchaseRequest;
import via.rider.frontend.request.GetAvailablePaymentMethodsRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.request.api.PaymentClientDataRequest;
import via.rider.frontend.request.CreatePaymentSessionRequest;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.tracking.events.PaymentValidationCheckEvent;
import via.rider.tracking.events.PaymentValidationLoadEvent;
import via.rider.tracking.events.ScanCreditCardClickLog;
import via.rider.tracking.events.DebitCardPaymentStartEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ButtonActionListener;
import via.rider.managers.PaymentManager;
import via.rider.managers.SessionManager;
import via.rider.model.payments.BankTransferInfo;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.util.ProfileUtils;
import via.rider.util.RxUtils;
import via.rider.util.PermissionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;
import via.rider.util.SessionUtil;
import via.rider.genericlisteners.RefreshCallback;
import via.rider.webpayments.WebPaymentsIntentBuilder;

/**
 * Abstract base for activities that handle payments. Subclasses get the nonce, session and
 * method-list Singles, the card-scan entry point and the onCardScanned hook. Results from the web
 * payment screen come back through a callback stored in SessionManager, and card scans come back
 * through onActivityResult.
 */
public abstract class BasePaymentActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(BasePaymentActivity.class);

    protected boolean pending;

    /**
     * Null until onCreate runs. Every nonce, session and method-list method calls into it.
     */
    protected PaymentMethodController paymentController;
    protected List<PaymentMethodInfo> paymentMethods;

    /**
     * Keeps the callbacks registered in requestPermissionsWithCallback, which is why
     * onRequestPermissionsResult forwards every result to it.
     */
    private PermissionUtils permissionHelper = new PermissionUtils();
    /**
     * Ready-made action that subclasses can hand to views. Running it asks for the camera
     * permission first and only then opens the scanner.
     */
    protected RefreshCallback scanCardAction = this::requestCameraScan;
    /**
     * Created lazily by addDisposable, so it stays null, and onDestroy skips it, if nothing was
     * ever added.
     */
    private CompositeDisposable disposables;

    /**
     * Looks up the provider for the given type in PaymentProviderFactory and passes no extra
     * networks.
     */
    protected Single<Optional<PaymentMethodNonce2>> requestNonce(PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, PaymentAction paymentAction, String canonicalRiderId, PaymentProviderType paymentProviderType) {
        return requestNonceWithProvider(paymentRequest, paymentMethodType,
                paymentAction, canonicalRiderId, paymentProviderType, PaymentProviderFactory.getProvider(paymentProviderType));
    }

    /**
     * Same as requestNonceForProvider with an empty networks map.
     */
    protected Single<Optional<PaymentMethodNonce2>> requestNonceWithProvider(PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, PaymentAction paymentAction, String canonicalRiderId, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider) {
        return requestNonceForProvider(paymentRequest, paymentMethodType,
                paymentAction, canonicalRiderId, paymentProviderType, paymentProvider, new ArrayMap<>());
    }

    /**
     * Emits an empty Optional at once, with no network call, unless a nonce payment is required or
     * 3DS2 verification applies. Both checks also need a non-null provider type. For example, a
     * null paymentMethodType with 3DS2 off gives an empty Optional, and so does a method that
     * requires a nonce but has a null provider type.
     */
    protected Single<Optional<PaymentMethodNonce2>> requestNonceForProvider(PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, PaymentAction paymentAction, String canonicalRiderId, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider, Map<String, Integer> networks) {
        final boolean shouldVerifyWith3ds2 = paymentController.shouldVerifyWith3ds2(paymentRequest, this) && paymentProviderType != null;
        final boolean noncePaymentRequired = paymentMethodType != null && paymentMethodType.isNoncePaymentRequired() && paymentProviderType != null;

        if (!noncePaymentRequired && !shouldVerifyWith3ds2) {
            return Single.just(Optional.empty());
        }

        // defer postpones fetchPaymentNonce, and with it the creation of the session request,
        // until subscription, so each subscriber gets its own chain. doOnEvent logs both the
        // success and the error outcome.
        return Single.defer(() -> fetchPaymentNonce(paymentAction, canonicalRiderId, paymentRequest, paymentProvider, paymentMethodType, networks, noncePaymentRequired, paymentProviderType))
                .doOnEvent((optionalNonce, throwable) -> RxUtils.logResult(logger, "requestPaymentNonce", "PaymentNonce", optionalNonce, throwable));
    }


    /**
     * Entry point that uses the profile's active payment method and an empty networks map.
     */
    protected Single<Optional<PaymentMethodNonce2>> requestNonceWithDefaults(PaymentRequest paymentRequest, PaymentAction paymentAction, String canonicalRiderId) {
        return requestNonceForDetails(paymentRequest, paymentAction, canonicalRiderId, new ArrayMap<>());
    }

    /**
     * Reads the active payment method from the profile and tries three routes in order. The
     * web-view flow is used only for PURCHASE_CREDIT when the method asks for web-view auth. Next
     * comes a server session created before the charge, and last the provider route. resolveOrNull
     * yields null for the type and the provider type when there is no active method.
     */
    protected Single<Optional<PaymentMethodNonce2>> requestNonceForDetails(PaymentRequest paymentRequest, PaymentAction paymentAction, String canonicalRiderId, Map<String, Integer> networks) {
        final PaymentMethodDetails paymentMethodDetails = ProfileUtils.getActivePaymentMethod();
        final PaymentMethodType paymentMethodType = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getPaymentMethod());
        final PaymentProviderType paymentProviderType = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getPaymentProviderType());

        // The web-view route applies only to ride-credit purchases. Other actions on a web-view
        // method fall through to the checks below.
        if (requiresWebViewAuth(paymentMethodDetails) && isPurchaseCredit(paymentAction)) {
            trackNrccAnalytics(paymentMethodType, paymentAction, canonicalRiderId, true, paymentProviderType, paymentRequest);
            // The stage label is fixed here, and env and extra details are null. The session route
            // instead takes all three from the server's web-view state.
            return requestWebViewTransaction(paymentAction, canonicalRiderId, paymentMethodType, "pre_credit_transaction", null, null);
        }

        if (shouldCreatePaymentSessionBeforeCharge(ProfileUtils.getActivePaymentMethod())) {
            // Logs the validation check before the session request, so the event is recorded even
            // if the request fails.
            MParticleTracker.getInstance().trackAnalyticsLog(new PaymentValidationCheckEvent(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                    ObjectUtils.resolveOrNull(() -> paymentMethodType.getServerName()),
                    ObjectUtils.resolveOrNull(() -> paymentProviderType.toString()),
                    ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getServerPaymentProviderType()),
                    ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequest.getPriceInCents())),
                    canonicalRiderId));
            // Requires credentials, so a logged-out user is sent to login and the chain ends in an
            // error. The session that comes back decides the outcome in handlePaymentDetails.
            return getPaymentClientDataSingle(null, true, paymentAction, canonicalRiderId,
                    formatPriceInCents(paymentRequest), PaymentProviderFactory.getProvider(paymentProviderType), paymentMethodType, networks)
                    .flatMap(paymentSessionInfo -> handlePaymentDetails(paymentAction, paymentMethodType, paymentProviderType, paymentMethodDetails, paymentRequest, canonicalRiderId, paymentSessionInfo));
        } else {
            // Reached when neither the web-view nor the session-before-charge route applies. The
            // event records false, while the web-view branch records true.
            trackNrccAnalytics(paymentMethodType, paymentAction, canonicalRiderId, false, paymentProviderType, paymentRequest);
            return requestNonceForProvider(paymentRequest, paymentMethodType, paymentAction, canonicalRiderId, paymentProviderType, PaymentProviderFactory.getProvider(paymentProviderType), networks);
        }
    }

    @Nullable
    private String formatPriceInCents(PaymentRequest paymentRequest) {
        // A null request counts as a price of 0. For example, 1250 becomes "1250", while 0 or a
        // negative price becomes null, so no amount is sent.
        int priceInCents = paymentRequest != null ? paymentRequest.getPriceInCents() : 0;
        return priceInCents > 0 ? String.valueOf(priceInCents) : null;
    }

    /**
     * Does nothing for any method type other than NRCC. Null action, provider type or request
     * simply leave those event fields null.
     */
    private void trackNrccAnalytics(PaymentMethodType paymentMethodType, PaymentAction paymentAction, String canonicalRiderId, boolean isNrccSuccess, PaymentProviderType paymentProviderType,
            PaymentRequest paymentRequest) {
        if (PaymentMethodType.NRCC.equals(paymentMethodType)) {
            MParticleTracker.getInstance().trackAnalyticsLog(new DebitCardPaymentStartEvent(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                    canonicalRiderId, isNrccSuccess, ObjectUtils.resolveOrNull(() -> paymentProviderType.toString()),
                    ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequest.getPriceInCents()))));
        }
    }

    private boolean requiresWebViewAuth(PaymentMethodDetails paymentMethodDetails) {
        // Null details mean no web-view auth.
        return paymentMethodDetails != null && paymentMethodDetails.isTransactionWebViewAuth();
    }

    private boolean shouldCreatePaymentSessionBeforeCharge(PaymentMethodDetails paymentMethodDetails) {
        // Null details mean no session before charge.
        return paymentMethodDetails != null && paymentMethodDetails.isCreatePaymentSessionBeforeCharge();
    }

    private boolean isPurchaseCredit(PaymentAction paymentAction) {
        // Calls equals on the constant, so a null action returns false instead of throwing.
        return PaymentAction.PURCHASE_CREDIT.equals(paymentAction);
    }

    /**
     * Two steps: first the server request for a verification URL, then the web payment screen,
     * whose outcome becomes the nonce.
     */
    private Single<Optional<PaymentMethodNonce2>> requestWebViewTransaction(PaymentAction paymentAction, String canonicalRiderId, PaymentMethodType paymentMethodType, String stage, String env, Map<String, String> extraDetails) {
        return requestWebVerification(new PurchaseRequest(canonicalRiderId, paymentAction, paymentMethodType), stage, env, extraDetails).flatMap(response -> startWebVerification(paymentAction, response));
    }

    private SingleSource<Optional<PaymentMethodNonce2>> startWebVerification(PaymentAction paymentAction, WebVerificationResponse webVerificationResponse) throws Exception {
        // The web screen is launched only when the Single is subscribed, and the emitter is
        // completed later by the ButtonActionListener set up in launchWebPayment.
        return Single.create(emitter -> launchWebPayment(webVerificationResponse, paymentAction, emitter));
    }

    private Single<WebVerificationResponse> requestWebVerification(PurchaseRequest purchaseRequest, String stage, String env, Map<String, String> extraDetails) {
        return Single.create(emitter -> sendWebVerificationRequest(env, stage, extraDetails, purchaseRequest, emitter));
    }

    /*
     * Sends the web verification request; fails when the response carries no URL.
     */
    private void sendWebVerificationRequest(String env, String stage, Map<String, String> extraDetails, PurchaseRequest purchaseRequest, SingleEmitter<WebVerificationResponse> emitter) throws Exception {
        // tryOnError returns false instead of throwing when the subscriber has already gone, so a
        // late failure does not surface elsewhere.
        new WebVerificationRequest(getClientInfo(), env, getCityId(), stage, extraDetails, LocaleUtils.getLocale(this), purchaseRequest, emitter::tryOnError, response -> {
            // isEmpty treats both null and "" as missing, so either fails the Single instead of
            // opening a blank web screen.
            if (!TextUtils.isEmpty(response.getUrl())) {
                emitter.onSuccess(response);
            } else {
                emitter.tryOnError(new Throwable("Web view verification response has an empty URL"));
            }
        }).send();
    }

    /**
     * Returns true at the first credit-card entry that requires a zip code. A null list, an empty
     * list, or zip requirements on other method types all give false.
     */
    protected boolean hasZipRequiredCardPayment(List<PaymentMethodInfo> paymentMethodsInfo) {
        if (paymentMethodsInfo == null) {
            return false;
        }
        for (final PaymentMethodInfo paymentInfo : paymentMethodsInfo) {
            if (PaymentMethodType.CREDIT_CARD.equals(paymentInfo.getPaymentMethodType()) && paymentInfo.isZipRequired()) {
                return true;
            }
        }
        return false;
    }

    private void requestCameraScan() {
        // Private wrapper that lets the scanCardAction field refer to the permission-then-scan
        // flow.
        requestCameraPermissionAndScan();
    }

    protected void addDisposable(Disposable disposable) {
        // Once onDestroy has disposed the composite, RxJava disposes any disposable added to it
        // afterwards right away.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /*
     * Returns the stored credentials. When they are missing and required, navigates to login
     * and completes empty; otherwise emits the (possibly empty) credentials.
     */
    protected Maybe<Optional<WhoAmI>> getAuthCredentials(boolean isCredentialsRequired) {
        // Present credentials are always emitted, whatever the flag says. With
        // isCredentialsRequired false, an empty Optional is emitted, so callers have to handle a
        // null WhoAmI.
        final Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        logger.debug("getAuthCredentialsOrGoToLogin isCredentialsRequired = " + isCredentialsRequired + " credentials.isPresent() = " + credentials.isPresent());
        if (credentials.isPresent()) {
            return Maybe.just(credentials);
        }
        logger.debug("auth credentials not found");
        if (isCredentialsRequired) {
            // Opens login as a side effect. The empty Maybe then makes flatMapSingle or toSingle
            // in the callers fail with NoSuchElementException.
            SessionUtil.goToLogin(this);
            return Maybe.empty();
        } else {
            return Maybe.just(credentials);
        }
    }

    private SingleSource<GetAvailablePaymentMethodsResponse> fetchAvailablePaymentMethods(Optional<WhoAmI> credentialsOptional) throws Exception {
        // When there are no credentials, the request is sent with a null WhoAmI.
        return getPaymentMethodsRequest((credentialsOptional).orElse(null));
    }

    /**
     * Gets credentials, loads the raw method list, turns it into PaymentMethodInfo items through
     * the controller with the search term and flags, and stores the result in PaymentManager. Each
     * stage logs its result. If login is required and missing, the Single fails instead of
     * emitting.
     */
    protected Single<List<PaymentMethodInfo>> getAvailablePaymentMethods(@Nullable String term, boolean loadPaymentMethods, boolean any_2ds) {
        // If it's required to load payment methods, will go to login in case user is not logged in.
        return getAuthCredentials(loadPaymentMethods)
                .doOnEvent((obj, throwable) -> RxUtils.logResult(logger, "getAvailablePaymentMethods", "credentials", obj, throwable))
                .flatMapSingle(credentials -> fetchAvailablePaymentMethods(credentials))
                .doOnEvent((obj, throwable) -> RxUtils.logResult(logger, "getAvailablePaymentMethods", "paymentMethodsResponse", obj, throwable))
                .flatMap(response -> fetchPaymentMethods(term, loadPaymentMethods, any_2ds, response))
                .doOnEvent((obj, throwable) -> RxUtils.logResult(logger, "getAvailablePaymentMethods", "paymentMethodInfos", obj, throwable))
                .doOnSuccess(paymentMethods -> PaymentManager.getInstance().setPaymentMethodTypes(paymentMethods));
    }

    private SingleSource<List<PaymentMethodInfo>> fetchPaymentMethods(@Nullable String searchTerm, boolean loadPaymentMethods, boolean any_2ds, GetAvailablePaymentMethodsResponse response) throws Exception {
        // The controller does the filtering. term, loadPaymentMethods and any_2ds go through
        // unchanged.
        return (paymentController.getPaymentMethodListFromResponse(this, response, searchTerm, loadPaymentMethods, any_2ds));
    }

    private Single<GetAvailablePaymentMethodsResponse> getPaymentMethodsRequest(@Nullable WhoAmI credentials) {
        return Single.create(emitter -> sendPaymentMethodsRequest(credentials, emitter));
    }

    private void sendPaymentMethodsRequest(WhoAmI credentials, SingleEmitter<GetAvailablePaymentMethodsResponse> emitter) throws Exception {
        // The response goes straight to onSuccess, and errors go through tryOnError.
        new GetAvailablePaymentMethodsRequest(credentials,
                getCityId(),
                getClientInfo(),
                emitter::onSuccess,
                emitter::tryOnError).send();
    }

    public Single<PaymentSessionInfo> fetchPaymentClientData(PaymentClientDataRequest paymentClientDataReq) {
        // create sends a fresh CreatePaymentSessionRequest on every subscription. Only the payment
        // client data inside the response is emitted.
        return Single.create(emitter -> {
            // Only the hashCode is logged, which matches the debug line written when the request
            // body is built.
            logger.debug("getPaymentClientDataResult paymentClientDataReq=" + paymentClientDataReq.hashCode());
            new CreatePaymentSessionRequest(paymentClientDataReq,
                    createPaymentSessionResponse -> emitter.onSuccess(createPaymentSessionResponse.getPaymentClientDataResult()),
                    emitter::tryOnError).send();
        });
    }

    public Single<PaymentClientDataRequest> createPaymentSessionRequest(String canonicalRiderId, boolean isCredentialsRequired, PaymentAction paymentAction, String issuerName, String verifiedRiderId, PaymentProvider paymentProvider, PaymentMethodType paymentMethodType) {
        // Same as createPaymentSessionRequestWithMap with an empty networks map.
        return createPaymentSessionRequestWithMap(canonicalRiderId, isCredentialsRequired, paymentAction, issuerName, verifiedRiderId, paymentProvider, paymentMethodType, new ArrayMap<>());
    }

    public Single<PaymentClientDataRequest> createPaymentSessionRequestWithMap(String canonicalRiderId, boolean isCredentialsRequired, PaymentAction paymentAction, String issuerName, String verifiedRiderId, PaymentProvider paymentProvider, PaymentMethodType paymentMethodType, Map<String, Integer> networks) {
        // Builds the request body on each subscription. It does not send anything;
        // fetchPaymentClientData does.
        return Single.create(emitter -> loadPaymentClientData(isCredentialsRequired, canonicalRiderId, paymentProvider,
                paymentAction, issuerName, verifiedRiderId, paymentMethodType, networks, emitter));
    }

    private Single<PaymentSessionInfo> getPaymentClientDataSingle(String verifiedRiderId, boolean isCredentialsRequired, PaymentAction paymentAction, String issuerName, String canonicalRiderId, PaymentProvider paymentProvider, PaymentMethodType paymentMethodType, Map<String, Integer> networks) {
        // cache makes every subscriber to this one instance share a single request build and
        // session call. For example, fetchPaymentNonce passes it to the skip check, the nonce
        // request and the 3DS step, and the server sees one session request.
        final Single<PaymentSessionInfo> cached = createPaymentSessionRequestWithMap(verifiedRiderId, isCredentialsRequired, paymentAction, issuerName, canonicalRiderId, paymentProvider, paymentMethodType, networks)
                .flatMap(this::fetchPaymentClientData)
                .cache();
        // Each caller gets its own subscription to the cached Single, so disposing one caller
        // cancels only that caller's subscription.
        return Single.create(emitter -> emitter.setDisposable(cached.subscribe(emitter::onSuccess, emitter::tryOnError)));
    }

    private Single<PaymentSessionInfo> createPaymentClientData(String canonicalRiderId, boolean isCredentialsRequired, PaymentAction paymentAction, String issuerName, String canonicalRiderId2, PaymentProvider paymentProvider, PaymentMethodType paymentMethodType) {
        // Session Single for a new payment method, with an empty networks map.
        return getPaymentClientDataSingle(canonicalRiderId, isCredentialsRequired, paymentAction, issuerName, canonicalRiderId2, paymentProvider, paymentMethodType, new ArrayMap<>());
    }

    private void loadPaymentClientData(boolean isCredentialsRequired, String canonicalRiderId, PaymentProvider paymentProvider, PaymentAction paymentAction, String issuerName, String canonicalRiderId2, PaymentMethodType paymentMethodType, Map<String, Integer> networks, SingleEmitter<PaymentClientDataRequest> emitter) throws Exception {
        // When credentials are required but missing, this Maybe is empty and toSingle below fails
        // with NoSuchElementException.
        final Maybe<Optional<WhoAmI>> credentialsMaybe = getAuthCredentials(isCredentialsRequired);

        final Single<ProviderClientData> providerClientDataSingle = paymentController.getPaymentMethodDetails(this, canonicalRiderId, paymentProvider);

        // Waits for both the credentials and the provider's client data before building the
        // request. A failure in either one fails the zip.
        final Single<PaymentClientDataRequest> paymentClientDataRequestSingle = Single.zip(credentialsMaybe.toSingle(), providerClientDataSingle,
                (credentialsOptional, providerClientData) ->
                        buildPaymentClientRequest(paymentProvider, paymentAction, issuerName, canonicalRiderId2, paymentMethodType, networks, credentialsOptional, providerClientData)
        );
        // blockingGet holds the subscribing thread until both sources finish. An error it rethrows
        // is caught by Single.create and delivered as this emitter's error.
        emitter.onSuccess(paymentClientDataRequestSingle.blockingGet());
    }

    private PaymentClientDataRequest buildPaymentClientRequest(PaymentProvider paymentProvider, PaymentAction paymentAction, String canonicalRiderId, String issuerName, PaymentMethodType paymentMethodType, Map<String, Integer> networks, Optional<WhoAmI> credentialsOptional, ProviderClientData providerClientData) throws Exception {
        // A missing WhoAmI becomes null. The server provider type is read from the active payment
        // method and is null when there is none.
        final PaymentClientDataRequest request = new PaymentClientDataRequest(credentialsOptional.orElse(null),
                getCityId(),
                getClientInfo(),
                paymentProvider.getProviderType(),
                ObjectUtils.resolveOrNull(() -> ProfileUtils.getActivePaymentMethod().getServerPaymentProviderType()),
                providerClientData,
                paymentAction,
                canonicalRiderId,
                issuerName,
                paymentMethodType, networks);

        logger.debug("getPaymentClientReqBody paymentClientDataReq=" + request.hashCode());
        return request;
    }

    private SingleSource<Optional<PaymentMethodNonce2>> fetchPaymentNonce(PaymentAction paymentAction, String canonicalRiderId, PaymentRequest paymentRequest, PaymentProvider paymentProvider, PaymentMethodType paymentMethodType, Map<String, Integer> networks, boolean noncePaymentRequired, PaymentProviderType paymentProviderType) throws Exception {
        // The price string goes through formatPriceInCents, so a zero or missing price is sent as
        // null. Credentials are always required here.
        final Single<PaymentSessionInfo> paymentClientDataSingle = getPaymentClientDataSingle(null, true,
                paymentAction, canonicalRiderId, formatPriceInCents(paymentRequest), paymentProvider, paymentMethodType, networks);

        // The provider decides from the session whether 3DS can be skipped, and that flag reaches
        // every 3DS call below.
        return paymentProvider.isThreeDsSkipped(paymentClientDataSingle).flatMap(skipThreeDs ->
                resolveNoncePayment(noncePaymentRequired, paymentMethodType, paymentRequest, paymentProvider, paymentClientDataSingle, paymentAction, canonicalRiderId, paymentProviderType, skipThreeDs)
        );
    }

    private SingleSource<Optional<PaymentMethodNonce2>> resolveNoncePayment(boolean noncePaymentRequired, PaymentMethodType paymentMethodType, PaymentRequest paymentRequest, PaymentProvider paymentProvider, Single<PaymentSessionInfo> paymentClientDataSingle, PaymentAction paymentAction, String canonicalRiderId, PaymentProviderType paymentProviderType, Boolean skipThreeDs) throws Exception {
        // With a nonce required, the provider nonce is created first and may then get the 3DS
        // step. Without one, the 3DS step runs alone when the controller requires it. Otherwise
        // the result is empty.
        if (noncePaymentRequired) {
            return createNonceWithRequest(paymentMethodType, paymentRequest, paymentProvider, paymentClientDataSingle)
                    .flatMap(optionalNonce -> resolvePaymentNonce(paymentMethodType, paymentAction, canonicalRiderId, paymentClientDataSingle, paymentProviderType, paymentProvider, skipThreeDs, optionalNonce));
        } else if (paymentController.isRequire3ds(paymentMethodType, paymentProvider)) {
            // No nonce exists on this route, so the 3DS step starts from a null nonce.
            return createNonceWithLogger(paymentMethodType, createThreeDsLogger(paymentAction, canonicalRiderId, paymentProviderType), null, paymentClientDataSingle, paymentProvider, skipThreeDs);
        }
        return Single.just(Optional.empty());
    }

    private Single<Optional<PaymentMethodNonce2>> createNonceWithRequest(PaymentMethodType paymentMethodType, PaymentRequest paymentRequest, PaymentProvider paymentProvider, Single<PaymentSessionInfo> paymentClientDataSingle) {
        // Receives the shared cached session Single, so no second session request is made.
        return paymentController.requestPaymentNonce(this, paymentRequest,
                paymentMethodType, paymentProvider, paymentClientDataSingle);
    }

    private SingleSource<Optional<PaymentMethodNonce2>> resolvePaymentNonce(PaymentMethodType paymentMethodType, PaymentAction paymentAction, String canonicalRiderId, Single<PaymentSessionInfo> paymentClientDataSingle, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider, Boolean skipThreeDs, Optional<PaymentMethodNonce2> optionalNonce) throws Exception {
        return createNonceIfPresent(optionalNonce, paymentMethodType, paymentAction, canonicalRiderId, paymentClientDataSingle, paymentProviderType, paymentProvider, skipThreeDs);
    }

    private Single<Optional<PaymentMethodNonce2>> createNonceIfPresent(Optional<PaymentMethodNonce2> nonceOptional, PaymentMethodType paymentMethodType, PaymentAction paymentAction, String canonicalRiderId, Single<PaymentSessionInfo> paymentClientDataSingle, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider, boolean skipThreeDs) {
        // The 3DS step runs only on a nonce that is present and only when the controller requires
        // 3DS. Any other case returns the Optional unchanged, including an empty one.
        if (nonceOptional.isPresent() && paymentController.isRequire3ds(paymentMethodType, paymentProvider)) {
            return createNonceWithLogger(paymentMethodType, createThreeDsLogger(paymentAction, canonicalRiderId, paymentProviderType), nonceOptional.get().getNonce(), paymentClientDataSingle, paymentProvider, skipThreeDs);
        }
        return Single.just(nonceOptional);
    }

    /**
     * Logs a load event that records whether the session carries web-view state, then picks the
     * result. Web-view state wins over a nonce. A nonce alone is emitted directly. Neither one
     * shows a server error alert and emits an empty Optional, so the Single still succeeds.
     */
    private SingleSource handlePaymentDetails(PaymentAction paymentAction, PaymentMethodType paymentMethodType, PaymentProviderType paymentProviderType, PaymentMethodDetails paymentMethodDetails, PaymentRequest paymentRequest, String canonicalRiderId, PaymentSessionInfo paymentSessionInfo) throws Exception {

        final MParticleTracker tracker = MParticleTracker.getInstance();
        final PaymentValidationLoadEvent loadEvent = new PaymentValidationLoadEvent(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                ObjectUtils.resolveOrNull(() -> paymentMethodType.getServerName()),
                ObjectUtils.resolveOrNull(() -> paymentProviderType.toString()),
                ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getServerPaymentProviderType()),
                ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequest.getPriceInCents())),
                paymentSessionInfo.getWebViewState() != null,
                canonicalRiderId,
                paymentSessionInfo.getClientToken());
        tracker.trackAnalyticsLog(loadEvent);


        if (paymentSessionInfo.getWebViewState() != null) {
            // Stage, env and extra details come from the server's web-view state instead of the
            // fixed values used in requestNonceForDetails.
            return requestWebViewTransaction(paymentAction, canonicalRiderId, paymentMethodType,
                    ObjectUtils.resolveOrNull(() -> paymentSessionInfo.getWebViewState().getStage()),
                    ObjectUtils.resolveOrNull(() -> paymentSessionInfo.getWebViewState().getEnv()),
                    ObjectUtils.resolveOrNull(() -> paymentSessionInfo.getWebViewState().getExtraDetails()));
        } else if (paymentSessionInfo.getNonce() != null) {
            // The session's nonce is used as is, with no 3DS step.
            return Single.just(Optional.of(new PaymentMethodNonce2(paymentSessionInfo.getNonce(), paymentMethodType)));
        } else {
            // The alert is shown on this activity. Callers only get an empty Optional, not an
            // error.
            DialogUtils.showAlert(this, getString(R.string.error_server));
            return Single.just(Optional.empty());
        }
    }

    private ThreeDsAnalyticsLogger createThreeDsLogger(PaymentAction paymentAction, String canonicalRiderId, PaymentProviderType paymentProviderType) {
        // A new logger for every call, carrying the action, provider type and rider id for the 3DS
        // analytics events.
        final ThreeDsAnalyticsLogger threeDsAnalyticsLogger = new ThreeDsAnalyticsLogger();
        threeDsAnalyticsLogger.setPaymentAction(paymentAction);
        threeDsAnalyticsLogger.setPaymentProviderType(paymentProviderType);
        threeDsAnalyticsLogger.setCanonicalRiderId(canonicalRiderId);
        return threeDsAnalyticsLogger;
    }

    private Single<Optional<PaymentMethodNonce2>> createNonceWithLogger(PaymentMethodType paymentMethodType, ThreeDsAnalyticsLogger logger, String nonce, Single<PaymentSessionInfo> paymentClientDataSingle, PaymentProvider paymentProvider, boolean skipThreeDs) {
        // The parameter named logger is the 3DS analytics logger, not the static field, and it
        // logs both success and error. The string returned by the 3DS step becomes the nonce of
        // the emitted PaymentMethodNonce2.
        return paymentController.getPaymentString(this, nonce, logger, paymentClientDataSingle, paymentProvider, skipThreeDs)
                .doOnEvent(logger::logResult)
                .map(threeDSecureLookup -> Optional.of(new PaymentMethodNonce2(threeDSecureLookup, paymentMethodType)));
    }

    private void launchWebPayment(WebVerificationResponse webVerificationResponse, PaymentAction paymentAction, SingleEmitter<Optional<PaymentMethodNonce2>> emitter) throws Exception {
        // The web payment screen calls this back. A result emits the nonce and closes that screen.
        // A dismissal fails the Single with NonceCreationException, so the chain ends instead of
        // waiting forever.
        final ButtonActionListener callback = new ButtonActionListener() {
            @Override
            public void onActionTriggered(ViaRiderActivity activity, String nonce, String paymentMethodType, boolean analyticsLogReported, View fragmentManager, String orderID) {
                logger.debug("onWebPaymentFinished");
                // The method type arrives as a string from the web screen and is converted through
                // PaymentMethodType.forValue.
                emitter.onSuccess(Optional.of(new PaymentMethodNonce2(nonce, PaymentMethodType.forValue(paymentMethodType))));
                activity.finish();
            }

            @Override
            public void onDismiss() {
                logger.debug("onWebPaymentCanceled");
                emitter.tryOnError(new NonceCreationException(null, 0));
            }
        };
        // Stored before the screen starts, so the callback is already in place when the web screen
        // finishes.
        SessionManager.getInstance().setSession(callback);

        WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
        intentBuilder.setHost(this);
        intentBuilder.setVerificationResponse(webVerificationResponse);
        // The payment profile id comes from the active persona.
        intentBuilder.setPaymentProfileId(ProfileUtils.getActivePersona().getPersonaId());
        intentBuilder.setAccessFromScreen(toAccessFromScreen(paymentAction));
        // The intent's stage is always "add_payment_method", whichever stage was sent in the
        // verification request.
        intentBuilder.setStage("add_payment_method");
        // Opened with request code 14. onActivityResult here handles only code 3, so the outcome
        // arrives through the callback above.
        startActivityForResultSlide(intentBuilder.build(), 14);
    }

    private AccessFromScreenEnum toAccessFromScreen(PaymentAction paymentAction) {
        // Only PURCHASE_CREDIT maps to a screen, and every other action gives null. A null action
        // throws NullPointerException from the switch.
        switch (paymentAction) {
            case PURCHASE_CREDIT:
                return AccessFromScreenEnum.RideCredit;
            default:
                return null;
        }
    }

    private void requestCameraPermission(Boolean shouldAskPermissionByForce) {
        // Opens the app settings only when the prompt reports true. Otherwise it does nothing.
        if (shouldAskPermissionByForce) {
            PermissionUtils.openAppSettings(this);
        }
    }

    private void handleScanCardPermission(Boolean areAllPermissionsGranted) {
        // Granted: logs the click, hides the keyboard and opens the card.io scanner. Permanently
        // denied: asks the user to grant access in settings. Denied but still askable: does
        // nothing.
        if (Boolean.TRUE.equals(areAllPermissionsGranted)) {
            MParticleTracker.getInstance().trackAnalyticsLog(new ScanCreditCardClickLog());
            AldabexTracker.trackAction(TrackType.TAP, "SCAN_CARD");

            KeyboardUtils.hideKeyboard(this);

            Intent scanIntent = new Intent(this, CardIOActivity.class);
            // These card.io extras turn off manual entry, scan the expiry date, skip the
            // confirmation screen and hide the logo.
            scanIntent.putExtra("io.card.payment.suppressManual", true);
            scanIntent.putExtra("io.card.payment.scanExpiry", true);
            scanIntent.putExtra("io.card.payment.suppressConfirmation", true);

            scanIntent.putExtra("io.card.payment.hideLogo", true);
            scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

            // Request code 3 is the code onActivityResult checks for the scan result.
            startActivityForResultSlide(scanIntent, 3);
        } else if (permissionHelper.areAllPermissionsPermanentlyDenied(PermissionUtils.CAMERA_PERMISSIONS)) {
            PermissionUtils.askToGrantPermissionsThroughSettings(this, getString(R.string.permission_camera_prompt), this::requestCameraPermission);
        }
    }

    protected void requestCameraPermissionAndScan() {
        // Asks for the camera permissions with request code 8. The outcome reaches
        // handleScanCardPermission through permissionHelper once onRequestPermissionsResult
        // forwards it.
        permissionHelper.requestPermissionsWithCallback(this, 8, this::handleScanCardPermission, PermissionUtils.CAMERA_PERMISSIONS);
    }

    /**
     * Hook that does nothing here. Subclasses override it to receive the scanned card.
     */
    protected void onCardScanned(CreditCard card) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the card scan started in handleScanCardPermission.
        if (requestCode == 3 && data != null && data.hasExtra("io.card.payment.scanResult")) {
            // The scan is delivered whenever the result extra is present, whatever resultCode is.
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
            onCardScanned(scanResult);
        }
        // Always called, so superclass handling also sees the scan result and every other result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every payment flow above depends on this instance, so none can start before this point.
        paymentController = new PaymentMethodController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // Disposes every subscription registered through addDisposable, so pending requests
            // stop delivering to a destroyed activity.
            disposables.dispose();
        }
    }

    /**
     * Resolves the provider from the method info, then passes to the controller a 3DS logger
     * tagged ADD_PAYMENT_METHOD with no rider id and a cached session Single that requests a
     * session for adding a payment method. The controller combines them with the form or import
     * data.
     */
    protected Single<PaymentMethodForInit> getPaymentMethodForInit(PaymentMethodInfo info, CreditCardForm creditCardForm, String canonicalRiderId, String issuerName, boolean isCredentialsRequired, Long billingId, ViewableCardDetails creditCardDetailsForImport, boolean zipRequired, BankTransferInfo payIn3Info) {
        final PaymentProviderType paymentProviderType = info.getPaymentProviderType();
        final PaymentProvider paymentProvider = PaymentProviderFactory.getProvider(paymentProviderType);
        return paymentController.getPaymentMethodForInit(this, info, creditCardForm, canonicalRiderId, billingId, creditCardDetailsForImport,
                zipRequired, createThreeDsLogger(PaymentAction.ADD_PAYMENT_METHOD, null, paymentProviderType), paymentProvider, payIn3Info, createPaymentClientData(issuerName, isCredentialsRequired, PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentProvider, info.getPaymentMethodType()))
                .doOnEvent((paymentMethodForInit, throwable) -> RxUtils.logResult(logger, "getPaymentMethodForInit", "paymentMethodForInit", paymentMethodForInit, throwable));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the superclass so permissionHelper can run the callback registered for
        // this request, such as handleScanCardPermission for code 8.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * @return the price in cents
     * this method converts the price to cents and loses the decimal part (0.571 => 57 cents)
     */
    public int convertToCents(double price) {
        // For example, 12.345 × 100 = 1234.5, which becomes 1234, and -0.571 becomes -57 because
        // the cast cuts toward zero. Values beyond the int range saturate at Integer.MAX_VALUE or
        // MIN_VALUE.
        return (int) (price * 100);
    }
}
