/*
 * Runs the ride-credit screen. It shows the rider's credit balance, a list of credit packages to
 * buy, and an auto-refill toggle. Once the location client connects, or fails to connect, the
 * current city is looked up and the account is fetched. AccountResponseListener then either fills
 * the balance, options list and auto-refill state, or shows a no-options placeholder. A purchase
 * runs from option selection through a confirmation dialog, a payment nonce, a PurchaseRequest and
 * an account refresh, and ends with a result dialog that updates the balance when dismissed.
 * Toggling auto-refill flips the checkbox first; every failure path flips it back. A visible
 * progress layout doubles as a busy flag.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditPurchaseAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.AutoRefillRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.PurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.tracking.events.BookRideDialogSource;
import via.rider.tracking.events.CreditsItemPurchaseConfirmationClickEvent;
import via.rider.tracking.events.CreditsListImpressionEvent;
import via.rider.tracking.events.PurchaseConfirmationResult;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.RideCounterRepository;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.FontLoader;
import via.rider.util.AldabexTracker;
import via.rider.util.ProfileUtils;

public class RideCreditActivity extends ProfilePaymentActivity implements View.OnClickListener,
        CreditPurchaseAdapter.OnOptionSelectedListener {
    /**
     * Logger for this class
     */
    private static final ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);
    /**
     * When an activity result arrives with this request code, onActivityResult re-enables fetching
     * and reloads the account.
     */
    private static final int ACCOUNT_SELECTION_REQUEST_CODE = 22;

    private RecyclerView purchaseOptionsList;
    private CheckableImageView autoRefillCheckbox;
    private View autoRefillLayout;
    private RelativeLayout screenContainer, progressLayout;
    private CustomTextView rideCreditBalanceText, autoRefillHelpText, autoRefillHeader,remainingCreditText;
    /**
     * Holds the confirmation text from BuyRidesInfo. When it is non-empty and the balance is low,
     * enabling auto-refill asks for confirmation before any request is sent.
     */
    private String autoRefillConfirmation;
    /**
     * Written only by updateBalance. It is true when the ride-credit balance is below 1000.0, and
     * it decides whether enabling auto-refill shows the confirmation dialog.
     */
    private Boolean hasLowBalance = false;
    private CreditPurchaseAdapter purchaseOptionsAdapter;
    private TextView profilesInfoText;
    /**
     * Starts true so the first onConnected2 loads the account. The first successful account
     * response clears it, so later reconnects do not refetch. An account-selection result sets it
     * again.
     */
    private boolean shouldFetchAccount = true;
    private View topDivider;
    private CustomLinkerBar viaPassLinkerBar;
    private ImageView referFriendsIcon;
    /**
     * True only for a PERSONAL persona. It gates option selection, auto-refill clicks, the
     * adapter's enabled state and the text colours.
     */
    private boolean isPurchaseEnabled = true;
    private View multiCurrencyInfo;
    /**
     * Set when a purchase confirmation dialog opens, so further option taps are ignored. It is
     * cleared on cancel, when offline, on nonce or purchase failure, on success, and in onStop.
     */
    private Boolean isPurchaseInProgress = false;

    /**
     * Receives the post-purchase balance and the reset of the balance-goes-to-zero flag.
     */
    private RideCounterRepository rideCounterRepository;
    /**
     * Replaces screenContainer when the account has no credit purchase options and the platform
     * config allows the placeholder.
     */
    private RelativeLayout noOptionsHolder;

    @Override
    protected AccessFromScreenEnum getAccessFromScreen() {
        return AccessFromScreenEnum.RideCredit;
    }

    /**
     * The persona or payment method may change on the screens opened from here, so the profile
     * view is rebound on every resume.
     */
    @Override
    protected boolean shouldRefreshProfile() {
        return true;
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ride_credit_activity;
    }

    @Override
    protected boolean isCustomToolbarEnabled() {
        return false;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The refer-friends icon is looked up only when the toolbar exists. Its visibility comes
        // from the rider configuration, and taps go to onClick.
        if (toolbar != null) {
            referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(PlatformConfigManager.ReferFriendsHelper.getToolbarIconResId());
                referFriendsIcon.setVisibility(PlatformConfigManager.RideCreditHelper.isRideCreditReferFriendsShown(getRiderConfigurationRepository()) ? View.VISIBLE : View.GONE);
                referFriendsIcon.setOnClickListener(this);
            }
        }

        rideCounterRepository = new RideCounterRepository(this);
        noOptionsHolder = findViewById(R.id.rlRideCreditNoOptionsHolder);
        // Stays hidden until an account response arrives with no purchase options.
        noOptionsHolder.setVisibility(View.GONE);

        topDivider = findViewById(R.id.topDivider);
        progressLayout = findViewById(R.id.progress_layout);
        screenContainer = findViewById(R.id.ride_credit_screen_container);
        purchaseOptionsList = findViewById(R.id.purchase_options_list);
        purchaseOptionsList.setHasFixedSize(true);
        purchaseOptionsList.setLayoutManager(new LinearLayoutManager(this));
        autoRefillLayout = findViewById(R.id.llAutorefill);
        autoRefillCheckbox = findViewById(R.id.billing_auto_refill);
        autoRefillCheckbox.setOnClickListener(this);
        autoRefillCheckbox.setOnCheckListener(this::updateAutoRefillDescription);
        autoRefillHelpText = findViewById(R.id.auto_refill_help_1);
        autoRefillHeader = findViewById(R.id.auto_refill_header);
        multiCurrencyInfo = findViewById(R.id.ivMulticurrencyInfo);
        remainingCreditText = findViewById(R.id.tvRemainingCreditText);
        rideCreditBalanceText = findViewById(R.id.ride_credit_balance);
        profilesInfoText = findViewById(R.id.tvProfilesInfo);
        // Shows the empty-balance placeholder until updateBalance or showNoOptionsState writes the
        // real value.
        rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        updateRemainingCreditLabel();

        // When offline, the dialog's dismissal finishes the screen. The early return also skips
        // setting up viaPassLinkerBar, so that field stays null and setViaPassVisibility must
        // check for it.
        if (!ConnectivityUtils.isConnected(this)) {
            // inform the user that there is no connection
            DialogUtils.showConnectionErrorWithListener(RideCreditActivity.this,
                    (dialog, which) -> onNoConnectionDismissed(dialog, which));
            return;
        }
        // The app settings' subscription title is inserted into the pass linker bar hint text.
        String suggestionHintReward = ViaRiderApplication.getInstance().getAppSettings().getBuySubscriptionTitle();

        viaPassLinkerBar = findViewById(R.id.open_via_pass);
        viaPassLinkerBar.setAnswerHint(getString(R.string.ride_credit_suggestion_hint_link_bar, suggestionHintReward));
        viaPassLinkerBar.setOnClickListener(this::openViaPass);
        // The bar's starting visibility depends only on the platform switch. The account response
        // may later hide it again based on the rider's subscriptions.
        if (!PlatformConfigManager.RideCreditHelper.isSwitchToViaPassEnabled()) {
            setViaPassVisibility(View.GONE);
        } else {
            setViaPassVisibility(View.VISIBLE);
        }
        // The progress layout stays up until the account response or error listener hides it.
        // Meanwhile onClick treats it as busy and ignores auto-refill taps.
        progressLayout.setVisibility(View.VISIBLE);
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        // The adapter does not exist yet at this point, so only the purchase flag, colours and
        // checkbox enabled state are applied.
        if (personaInfo != null) {
            onPersonaTypeChanged(personaInfo.getPersonaType());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the purchase guard so options can be selected again when the screen comes back.
        setPurchaseInProgress(false);
    }

    @Override
    protected void updatePaymentVisibility(boolean isVisible) {
        // Payment section visibility affects only the divider above it here.
        topDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPersonaTypeChanged(PersonaType personaType) {
        // The adapter is null until the first account response. That response calls this method
        // again after building the adapter from the same flag.
        if (purchaseOptionsAdapter != null) {
            purchaseOptionsAdapter.setEnabled(personaType.equals(PersonaType.PERSONAL));
        }

        isPurchaseEnabled = personaType.equals(PersonaType.PERSONAL);

        // The auto-refill controls are active only when purchasing is allowed and the
        // auto-refill-with-default-payment-method feature toggle is on. Otherwise they are greyed
        // out and the checkbox is disabled.
        boolean useAutoRefillWithDefaultPM = isPurchaseEnabled && getFeatureToggleRepository().isAutoRefillWithDefaultPMEnabled();

        int colorDisabled = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
        int colorEnabled = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);

        remainingCreditText.setTextColor(isPurchaseEnabled ? colorEnabled : colorDisabled);
        rideCreditBalanceText.setTextColor(isPurchaseEnabled ? colorEnabled : colorDisabled);
        autoRefillHeader.setTextColor(useAutoRefillWithDefaultPM ? colorEnabled : colorDisabled);
        // Enabled help text uses its own profile colour, not the shared enabled colour used by the
        // header.
        autoRefillHelpText.setTextColor(useAutoRefillWithDefaultPM ? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : colorDisabled);
        autoRefillCheckbox.setImageResource(useAutoRefillWithDefaultPM ? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled);

        autoRefillCheckbox.setEnabled(useAutoRefillWithDefaultPM);
        profilesInfoText.setTextColor(isPurchaseEnabled ? colorEnabled : colorDisabled);
        updateProfilesInfo();
    }

    private void updateProfilesInfo() {
        // Without an active persona there is no default payment method, so no voucher warning.
        PersonaInfo activePersona = ProfileUtils.getActivePersona();
        // With no active persona there is no default payment method to check, so the voucher
        // branch cannot apply.
        PaymentMethodDetails paymentMethodDetails = activePersona != null ? ProfileUtils.getPaymentMethodById(activePersona.getDefaultPaymentMethodId()) : null;
        // A personal persona whose default payment method is a voucher gets a warning naming the
        // ride-credit title and the voucher. Otherwise the profile info line shows only when more
        // than one persona exists.
        if (paymentMethodDetails != null && PaymentMethodType.VOUCHER.equals(paymentMethodDetails.getPaymentMethod()) && PersonaType.PERSONAL.equals(activePersona.getPersonaType())) {
            profilesInfoText.setText(getString(R.string.voucher_warning, getString(R.string.ride_credit_title), ProfileUtils.getPaymentMethodDisplayName(paymentMethodDetails)));
            profilesInfoText.setVisibility(View.VISIBLE);
        } else {
            profilesInfoText.setVisibility(ProfileUtils.getPersonaCount() > 1 ? View.VISIBLE : View.GONE);
            profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
        }
    }

    private void updateRemainingCreditLabel() {
        // The personal-balance label is used only when the rider can switch profiles.
        remainingCreditText.setText(ProfileUtils.canSwitchProfiles()
                ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACCOUNT_SELECTION_REQUEST_CODE) {
            // Re-enables fetching and reloads at once, because the selected account may differ
            // from the one shown.
            shouldFetchAccount = true;
            fetchAccount(new RequestFailureInvestigation(RideCreditActivity.class, "onActivityResult"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.billing_auto_refill) {
            // Non-personal personas cannot change auto-refill. The checkbox is also disabled for
            // them in onPersonaTypeChanged.
            if(!isPurchaseEnabled) {
                return;
            }
            // Records the state before the tap. The checkbox is then flipped right away, so it
            // already holds the requested state that toggleAutoRefill reads.
            boolean isCurrentlyChecked = autoRefillCheckbox.isChecked();
            autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
            // While a request is running, the flip is undone and the tap has no effect.
            if (progressLayout.getVisibility() == View.VISIBLE) {
                autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
            } else {
                // The confirmation appears only when turning auto-refill on with a low balance and
                // a confirmation text. Example: unchecked, balance 500, text present gives a
                // dialog; Confirm calls toggleAutoRefill and Cancel flips the checkbox back.
                if (hasLowBalance && !TextUtils.isEmpty(
                        autoRefillConfirmation) && !isCurrentlyChecked) {
                    DialogUtils.showAlertWithTwoButtons(this, autoRefillConfirmation,
                            this.getString(R.string.confirm),
                            (d, w) -> onAutoRefillConfirmed(d, w),
                            this.getString(R.string.cancel),
                            (d, w) -> onAutoRefillCancelled(d, w),
                            false);
                } else {
                    toggleAutoRefill();
                }
            }
        } else if (id == R.id.ivGoToReferFriends) {
            openSpreadTheLove();
        }
    }

    private void toggleAutoRefill() {
        // The checkbox was already flipped by onClick, so its current value is the target state,
        // not the old one.
        final boolean willAutoRefillBeChecked = autoRefillCheckbox.isChecked();

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(RideCreditActivity.this, null);

            // Offline, the optimistic flip is undone and nothing is sent.
            autoRefillCheckbox.setChecked(!willAutoRefillBeChecked);
            return;
        }
        AldabexTracker.logAldabexEvent(TrackType.TAP, "AUTO_REFILL_CREDIT");

        progressLayout.setVisibility(View.VISIBLE);

        AnalyticsLogger.logCustomProperty(willAutoRefillBeChecked ? "enable_ride_credit_auto_refill"
                : "disable_ride_credit_auto_refill", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    // The ride id is logged only when the screen was started in a ride and the
                    // repository holds an id. Otherwise the literal string "null" is sent.
                    put("ride_id", isStartedInRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null");
                }});

        // Enabling first needs a payment nonce for the first recurring credit purchase, and
        // onNonceCreated then sends the request. Disabling sends the request at once with an empty
        // nonce.
        if (willAutoRefillBeChecked) {
            addDisposable(requestNonceWithDefaults(null, PaymentAction.FIRST_RECURRING_PURCHASE_CREDIT, null)
                    .subscribe(nonce -> onNonceCreated(nonce), error -> onNonceError(error)));
        } else {
            startAutoRefillRequest(false, Optional.empty());
        }

    }

    private void fetchAccount(RequestFailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);

        // Both listeners hide the progress layout, so the busy state always ends whether the fetch
        // succeeds or fails.
        new GetAccountRequest(getCredentialsOrNull(),
                getCityId(),
                getClientInfo(), false,
                new AccountResponseListener(), new AccountErrorListener())
                .setFailureInvestigation(failureInvestigation)
                .send();
    }

    private void onNonceCreated(Optional<PaymentMethodNonce2> nonceOpt) throws Exception {
        // A nonce only ever exists on the enabling path, so the request always asks to turn
        // auto-refill on.
        startAutoRefillRequest(true, nonceOpt);
    }

    private void onNonceError(Throwable error) throws Exception {
        logger.error("Unable to generate nonce");
        // A NonceCreationException that carries a cancel request code means the payment flow was
        // cancelled.
        boolean isRequestCanceled = error instanceof NonceCreationException &&
                ((NonceCreationException) error).getCancelRequestCode() != null;
        // API errors go through the full auto-refill error handling. A cancelled flow only reverts
        // the checkbox quietly. Any other error reverts it and shows an error dialog. Each
        // listener is built with true, so reverting always unchecks the box.
        if (error instanceof APIError) {
            new AutoRefillErrorListener(true).onErrorResponse((APIError) error);
        } else if (!isRequestCanceled) {
            new AutoRefillErrorListener(true).showErrorDialog(error);
        } else {
            new AutoRefillErrorListener(true).restoreCheckedState();
        }
    }

    @Override
    public void onConnected2(Bundle connectionHint) {
        super.onConnected2(connectionHint);

        logger.debug("onConnected()");
        // Once the account is loaded, reconnecting does not trigger another city lookup or fetch.
        if (shouldFetchAccount) {
            getCurrentCity(success -> onApiClientConnected(success),
                    new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
        }
    }

    @Override
    public void onOptionSelected(final CreditPurchaseOption option, final int position) {
        logger.debug("onOptionClicked. setIsABuyRidesButtonAlreadyClicked" + isPurchaseInProgress + " mIsPurchaseEnabled = " + isPurchaseEnabled);
        // The guard is set before the dialog opens, so a second tap while the dialog is up is
        // ignored. Non-personal personas never see the dialog.
        if (!isPurchaseInProgress && isPurchaseEnabled) {
            setPurchaseInProgress(true);
            DialogUtils.showAlertWithTwoButtons(this, option.getOptionConfirmation(),
                    this.getString(R.string.confirm), (d, w) -> onPurchaseConfirmed(option, position, d, w),
                    this.getString(R.string.cancel), (d, w) -> onPurchaseCancelled(option, position, d, w),
                    false);
        }
    }

    @Override
    public void onConnectionFailed2(ConnectionResult result) {
        super.onConnectionFailed2(result);

        logger.debug("onConnectionFailed()");
        // Tries to resolve the failure with request code 9000. Either way, the city lookup and
        // account fetch still run. Unlike onConnected2, this path does not check
        // shouldFetchAccount.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.debug("onConnectionFailed() with error: " + result.getErrorCode());
        }

        getCurrentCity(success -> onApiClientConnectionFailed(success),
                new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    public void startPurchase(CreditPurchaseOption option) {
        // The nonce is obtained first. A successful nonce leads to the purchase request, and a
        // failed nonce goes to onPurchaseNonceError, which clears the busy state.
        addDisposable(requestPurchaseNonce(option).subscribe((a) -> onPaymentOptionReady(option, a),
                (error) -> onPurchaseNonceError(error)));
    }


    private void onAutoRefillConfirmed(DialogInterface dialog, int id) {
        toggleAutoRefill();
    }

    private void onAutoRefillCancelled(DialogInterface dialog, int id) {
        // Undoes the flip that onClick made before showing the confirmation.
        autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
    }

    private void updateAutoRefillDescription(final boolean isSelected) {
        // The TalkBack description names the next action: a checked box offers to unselect, an
        // unchecked one offers to select.
        if(isSelected) {
            autoRefillCheckbox.setContentDescription(getString(R.string.talkback_unselect_auto_refill));
        } else {
            autoRefillCheckbox.setContentDescription(getString(R.string.talkback_select_auto_refill));
        }

    }

    private void onNoConnectionDismissed(DialogInterface dialog, int id) {
        finish();
    }


    private void onApiClientConnected(boolean success) {
        fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    private void onApiClientConnectionFailed(boolean success) {
        fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    private void openViaPass(View v) {
        Intent intent = new Intent(this, ViaPassActivity.class);
        // Opens the pass screen and then calls superFinish, so this screen does not stay in the
        // back stack.
        startActivitySlide(intent);
        superFinish();
    }

    private void openPromoCodes(View v) {
        Intent intent = new Intent(this, PromoCodesActivity.class);
        startActivitySlide(intent);
    }

    private void onPurchaseConfirmed(CreditPurchaseOption option, int position, DialogInterface dialogInterface, int id) {
        // The choice is tracked before the connectivity check, so confirmations made while offline
        // are still recorded.
        trackOptionSelected(option, position, PurchaseConfirmationResult.Confirm.INSTANCE);

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            // Offline, the guard is cleared so the rider can pick again once reconnected.
            setPurchaseInProgress(false);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        startPurchase(option);
    }

    private void onPurchaseCancelled(CreditPurchaseOption option, int position, DialogInterface dialogInterface, int which) {
        trackOptionSelected(option, position, PurchaseConfirmationResult.Cancel.INSTANCE);
        setPurchaseInProgress(false);
    }

    private void onPaymentOptionReady(CreditPurchaseOption option, Optional<PaymentMethodNonce2> nonceOpt) throws Exception {
        progressLayout.setVisibility(View.VISIBLE);
        // When no nonce was produced, the purchase request is sent with null as the nonce.
        sendPurchaseRequest(option, nonceOpt.orElse(null));
    }

    private void onPurchaseNonceError(Throwable error) throws Exception {
        logger.error("Unable to generate nonce");
        boolean isRequestCanceled = error instanceof NonceCreationException &&
                ((NonceCreationException) error).getCancelRequestCode() != null;
        // A cancelled payment flow shows no dialog. TechnicalIssueException shows the generic
        // server error, and any other failure shows the payment-provider error text. Every path
        // hides progress and clears the guard.
        if (error != null && !isRequestCanceled) {
            if (error instanceof TechnicalIssueException) {
                DialogUtils.showAlert(RideCreditActivity.this, getString(R.string.error_server));
            } else {
                DialogUtils.showAlert(RideCreditActivity.this, getString(R.string.gpay_regular_error));
            }
        }

        progressLayout.setVisibility(View.GONE);
        setPurchaseInProgress(false);
    }

    private void trackRideCreditOpened() {
        // The extra must be present and true to count as coming from an announcement.
        boolean isOpenFromAnnouncement = getIntent().hasExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT")
                && getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", false);
        // resolveOrElse covers a missing active payment method or payment type by treating the
        // account as not auto-debit.
        boolean isAutoDebit = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod()
                .equals(PaymentMethodType.NRCC), false);
        // Only announcement-opened screens with NRCC auto-debit report the book-with-debit source.
        // Everything else reports "side_menu".
        String sourceName = isOpenFromAnnouncement && isAutoDebit ? BookRideDialogSource.BookWithDebit.INSTANCE.getValue()
                : "side_menu"; // default value
        CreditsListImpressionEvent creditsListImpressionEvent = new CreditsListImpressionEvent(sourceName);
        MParticleTracker.getInstance().trackAnalyticsLog(creditsListImpressionEvent);
    }

    private void trackOptionSelected(CreditPurchaseOption option, int position, PurchaseConfirmationResult result) {
        // Records the list position and option id with the confirm or cancel result, from the
        // "credits_list" source.
        CreditsItemPurchaseConfirmationClickEvent event = new CreditsItemPurchaseConfirmationClickEvent("credits_list", position, option.getId(), result);
        MParticleTracker.getInstance().trackAnalyticsLog(event);
    }

    private void showNoOptionsState(AccountBalance accountBalance){
        CustomTextView balanceText = (CustomTextView) noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
        CustomTextView balanceValue = (CustomTextView) noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
        LinearLayout promoButton = (LinearLayout) noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);
        CustomTextView comingSoonHint = (CustomTextView) findViewById(R.id.tvRideCreditComingSoon);

        comingSoonHint.setVisibility(PlatformConfigManager.RideCreditHelper.isRideCreditComingSoonShown() ?
                View.VISIBLE : View.GONE);

        // Uses the same label rule as updateRemainingCreditLabel, but writes to the placeholder's
        // own text view.
        int balanceTextId = ProfileUtils.canSwitchProfiles() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance;
        balanceText.setText(balanceTextId);

        // A null or empty balance string falls back to the empty-balance placeholder. Otherwise
        // the trimmed balance is formatted into the value string.
        if(!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            balanceValue.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            balanceValue.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        promoButton.setOnClickListener(this::openPromoCodes);

        // Swaps the whole purchase screen for the placeholder. Nothing here switches it back.
        screenContainer.setVisibility(View.GONE);
        noOptionsHolder.setVisibility(View.VISIBLE);
    }

    private void sendPurchaseRequest(@NonNull CreditPurchaseOption option, @Nullable PaymentMethodNonce2 nonce) {
        // Progress is shown again, since the request can also be reached after the nonce step has
        // run.
        progressLayout.setVisibility(View.VISIBLE);

        new PurchaseRequest(getCredentialsOrNull(),
                getCityId(),
                option.getId(),
                null,
                getClientInfo(), nonce,
                new PurchaseResponseListener(option), new PurchaseErrorListener(option)).send();
    }

    private io.reactivex.Single<Optional<PaymentMethodNonce2>> requestPurchaseNonce(CreditPurchaseOption option) {
        // The amount is given in cents with the option's currency. The option id is sent as a
        // string along with the purchase-credit action.
        return requestNonceWithDefaults(new PaymentRequest(option.getAmountToPayInCents(), option.getCurrency(), false, true),
                PaymentAction.PURCHASE_CREDIT, String.valueOf(option.getId()));
    }


    private void startAutoRefillRequest(final boolean autoRefill,
                                        Optional<PaymentMethodNonce2> nonceOpt) {
        // autoRefill is passed both as the requested state and to the error listener, so a failure
        // can restore the checkbox to the opposite value.
        new AutoRefillRequest(getCredentialsOrNull(),
                getCityId(),
                autoRefill,
                getClientInfo(),
                nonceOpt.orElse(null),
                new AutoRefillResponseListener(this),
                new AutoRefillErrorListener(autoRefill)).send();
    }

    private void updateBalance(AccountBalance accountBalance) {
        // update the balance
        if(!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value,
                    accountBalance.getBalanceAsString().trim()));
        } else {
            rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        // The balance string goes back to the caller as the activity result. Each update
        // overwrites the previous result.
        Intent data = new Intent();
        data.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", accountBalance.getBalanceAsString());
        setResult(RESULT_OK, data);

        // Example: a ride-credit balance of 999.5 sets the flag; exactly 1000.0 does not.
        hasLowBalance = accountBalance.getBalanceRideCredit().doubleValue() < 1000.0;
    }

    private void setPurchaseInProgress(boolean isPurchase) {
        this.isPurchaseInProgress = isPurchase;
        logger.debug("setIsABuyRidesButtonAlreadyClicked = " + isPurchase);
    }

    private void setViaPassVisibility(int viaPassVisibility) {
        // Null when onCreate returned early because there was no connection.
        if (viaPassLinkerBar != null) {
            viaPassLinkerBar.setVisibility(viaPassVisibility);
        }
    }

    /**
     * Handles a successful auto-refill change. It reloads the account, saves it, refreshes the
     * profile view and shows either the server message or the new balance.
     */
    private class AutoRefillResponseListener implements ResponseListener<SetAutoRefillResponse> {

        private Activity activity;

        private AutoRefillResponseListener(Activity ar) {
            this.activity = ar;
        }

        @Override
        public void onResponse(final SetAutoRefillResponse refillResponse) {
            // The account is fetched again so the saved rider account matches the new auto-refill
            // setting. Refresh failures are ignored.
            requestAccount(
                    response -> handleRefillResult(refillResponse, response),
                    this::onRefreshError,
                    new RequestFailureInvestigation(AutoRefillResponseListener.class, "onActivityResult")
            );
        }

        private void handleRefillResult(SetAutoRefillResponse refillResponse, GetAccountResponse response) {
            handleAccountRefresh(response, refillResponse);
        }

        private void onRefreshError(APIError error) {
            // Do nothing, the account was correctly updated.
        }

        private void handleAccountRefresh(GetAccountResponse accountResponse,
                                          SetAutoRefillResponse refillResponse) {
            // If no account response is available, the rider account returned with the refill
            // response is used instead.
            RiderAccount riderAccount = accountResponse != null ? accountResponse.getRiderAccount()
                    : refillResponse.getRiderAccount();
            if (riderAccount != null) {
                ViaRiderApplication.getInstance().getAppSettings().setRiderAccount(riderAccount);
            }

            progressLayout.setVisibility(View.GONE);

            updateProfileView();

            // When the server sends a message, the balance updates only after the rider dismisses
            // it. Otherwise it updates at once, and only if an account was found.
            if (refillResponse.getMessage() != null) {
                DialogUtils.showAlertWithListener(activity, refillResponse.getMessage(), (d, w) -> showBalanceOnDismiss(riderAccount, d, w));
            } else if (riderAccount != null) {
                updateBalance(ObjectUtils.resolveOrNull(riderAccount::getAccountBalance));
            }

        }

        private void showBalanceOnDismiss(RiderAccount account, DialogInterface d, int which) {
            updateBalance(ObjectUtils.resolveOrNull(account::getAccountBalance));
        }

    }

    /**
     * Handles a successful purchase. It reloads the account, saves it, logs analytics, shows the
     * server message and updates the balance when that message is dismissed.
     */
    private class PurchaseResponseListener implements ResponseListener<MakePurchaseResponse> {
        private CreditPurchaseOption purchaseOption;

        private PurchaseResponseListener(CreditPurchaseOption option) {
            this.purchaseOption = option;
        }

        @Override
        public void onResponse(final MakePurchaseResponse purchaseResponse) {
            requestAccount(response -> handleRefreshedPurchase(purchaseResponse, response),
                    this::onRefreshError,
                    new RequestFailureInvestigation(PurchaseResponseListener.class, "onActivityResult"));
        }

        private void onRefreshError(APIError error) {
            // Do nothing, the account was correctly updated.
        }

        private void handleRefreshedPurchase(MakePurchaseResponse purchaseResponse,
                                             GetAccountResponse accountResponse) {
            applyPurchaseResult(accountResponse, purchaseResponse);
        }

        private void applyPurchaseResult(GetAccountResponse accountResponse,
                                         MakePurchaseResponse purchaseResponse) {
            // Same fallback as the auto-refill listener: the purchase response's account is used
            // when there is no account response.
            RiderAccount riderAccount = accountResponse != null ? accountResponse.getRiderAccount()
                    : purchaseResponse.getAccount();
            ViaRiderApplication.getInstance().getAppSettings().setRiderAccount(riderAccount);
            //update toolbar
            updateProfileView();
            // Logs price and granted credit in cents with a Success status, so it can be compared
            // with the Failure event from PurchaseErrorListener.
            if (this.purchaseOption != null) {
                HashMap<String, String> purchaseAnalytics = new HashMap<>();
                purchaseAnalytics.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()));
                purchaseAnalytics.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()));
                purchaseAnalytics.put("status", "Success");
                if (isStartedInRide()) {
                    purchaseAnalytics.put("during_ride", "Yes");
                } else {
                    purchaseAnalytics.put("during_ride", "No");
                }
                AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, purchaseAnalytics);
            }
            // The guard and progress are cleared before the result dialog, so the list is usable
            // again as soon as the dialog closes.
            setPurchaseInProgress(false);
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showAlertWithListener(RideCreditActivity.this, purchaseResponse.getMessage(),
                    (d, w) -> showBalanceOnDismiss(riderAccount, d, w));
            // Stores the new ride-credit balance and resets the balance-goes-to-zero flag, so that
            // notice can be shown again.
            rideCounterRepository.setLastBalanceValue(riderAccount.getAccountBalance().getBalanceRideCredit());
            rideCounterRepository.setBalanceGoesToZeroShown(false);
        }

        private void showBalanceOnDismiss(RiderAccount account, DialogInterface d, int which) {
            updateBalance(account.getAccountBalance());
        }

    }

    /**
     * Handles a failed purchase request. It logs analytics, clears the busy state and routes the
     * error to the right dialog.
     */
    private class PurchaseErrorListener implements ErrorListener {

        private CreditPurchaseOption purchaseOption;

        private PurchaseErrorListener(CreditPurchaseOption option) {
            this.purchaseOption = option;
        }

        @Override
        public void onErrorResponse(final APIError error) {
            // Logs the same analytics fields as the success path, but with a Failure status.
            if (this.purchaseOption != null) {
                HashMap<String, String> purchaseAnalytics = new HashMap<>();
                purchaseAnalytics.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()));
                purchaseAnalytics.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()));
                purchaseAnalytics.put("status", "Failure");
                if (isStartedInRide()) {
                    purchaseAnalytics.put("during_ride", "Yes");
                } else {
                    purchaseAnalytics.put("during_ride", "No");
                }
                AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, purchaseAnalytics);
            }
            setPurchaseInProgress(false);
            progressLayout.setVisibility(View.GONE);
            // Errors that handleError throws are sorted by type. CreditCardInvalid and
            // PaymentError come first, then other APIErrors, then anything else.
            try {
                handleError(error, AccessFromScreenEnum.RideCredit);
            } catch (CreditCardInvalid| PaymentError paymentError) {
                // A payment error with an announcement shows the announcement or tourist dialog.
                // Without one, a plain error dialog is shown.
                if (paymentError.getAnnouncement() != null) {
                    AnnouncementHandler.showApiErrorOrTouristDialog(RideCreditActivity.this, paymentError, AccessFromScreenEnum.RideCredit.getValue(), null);
                } else {
                    showErrorDialog(error, null);
                }
            } catch (APIError apiError) {
                // Falls back to a plain error dialog when no announcement could be shown for the
                // API error.
                if (!AnnouncementHandler.showApiErrorAnnouncement(RideCreditActivity.this, apiError)) {
                    showErrorDialog(error, null);
                }
            } catch (Throwable t) {
                showErrorDialog(t, null);
            }
        }
    }

    /**
     * Fills the screen from a fetched account. It saves the account, posts it on the event bus,
     * and then shows either the no-options placeholder or the full purchase screen.
     */
    private class AccountResponseListener implements ResponseListener<GetAccountResponse> {

        @Override
        public void onResponse(final GetAccountResponse response) {
            // Cleared first, so later connection callbacks do not fetch the account again.
            shouldFetchAccount = false;
            // set the cached RiderAccount object that will be used from now on
            ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(response);
            // Other components subscribed to the event bus receive the same account response.
            ViaRiderApplication.getInstance().getEventBus().post(response);
            AccountBalance accountBalance = response.getRiderAccount().getAccountBalance();
            // update action bar items/visibility
            updateProfileView();

            // The placeholder needs both the platform setting and a null or empty options list.
            // With the setting off, an empty list still shows the normal screen.
            if (PlatformConfigManager.RideCreditHelper.shouldShowEmptyRideCreditPlaceholder()
                    && (response.getCreditPurchaseOptions() == null || response.getCreditPurchaseOptions().isEmpty())) {
                showNoOptionsState(accountBalance);
            } else {
                // update balance and auto-refill option
                updateBalance(accountBalance);
                // The && is evaluated before the ||. Example: no subscription options and no
                // active subscription hides the bar, as does turning off the switch. One active
                // subscription with the switch on shows it.
                if ((response.getSubscriptionPurchaseOptions() == null || response.getSubscriptionPurchaseOptions().isEmpty()) &&
                        response.getRiderAccount().getActiveSubscription() == null
                        || !PlatformConfigManager.RideCreditHelper.isSwitchToViaPassEnabled()) {
                    setViaPassVisibility(View.GONE);
                } else {
                    setViaPassVisibility(View.VISIBLE);
                }

                BuyRidesInfo buyRidesInfo = response.getBuyRidesInfo();
                // Without BuyRidesInfo the screen cannot be built. A server error dialog is shown,
                // and dismissing it closes the screen.
                if (null != buyRidesInfo) {
                    updateRemainingCreditLabel();
                    autoRefillConfirmation = buyRidesInfo.getAutorefillConfirmationText();
                    // The checkbox reflects the server's auto-refill state. The OnCheck listener
                    // updates its TalkBack description.
                    autoRefillCheckbox.setChecked(accountBalance.getDoAutoRefill());

                    autoRefillHelpText.setText(buyRidesInfo.getAutorefillSubHeader());

                    TextPaint paintForOneSizeFontOnlyBuyRidePrice = new TextPaint();
                    paintForOneSizeFontOnlyBuyRidePrice.setTextSize(
                            getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
                    paintForOneSizeFontOnlyBuyRidePrice.setTypeface(FontLoader.getTypeface(RideCreditActivity.this,
                            getResources().getString(R.string.typeface_thin)));

                    // Null options skip the adapter entirely. A non-empty list, or an empty one
                    // when the placeholder setting is off, builds a new adapter.
                    if (response.getCreditPurchaseOptions() != null) {
                        PersonaInfo activePersona = ProfileUtils.getActivePersona();
                        if (activePersona != null) {
                            if (PersonaType.PERSONAL.equals(activePersona.getPersonaType())) {
                                isPurchaseEnabled = true;
                            } else {
                                isPurchaseEnabled = false;
                            }
                            // Applies persona styling before the adapter exists. The new adapter
                            // gets its enabled state from isPurchaseEnabled. With no active
                            // persona, the flag keeps its previous value.
                            onPersonaTypeChanged(activePersona.getPersonaType());
                        }

                        // A new adapter is built for every account response, with this activity
                        // receiving option selections.
                        purchaseOptionsAdapter = new CreditPurchaseAdapter(RideCreditActivity.this,
                                response.getCreditPurchaseOptions(), RideCreditActivity.this,
                                0, isPurchaseEnabled);
                        purchaseOptionsList.setAdapter(purchaseOptionsAdapter);
                        purchaseOptionsAdapter.notifyDataSetChanged();
                        // The list impression is tracked each time the options list is rebuilt.
                        trackRideCreditOpened();
                    }


                    // An activated account with an active subscription always hides the pass bar,
                    // whatever the check above decided.
                    if (response.getRiderAccount().getActivated() &&
                            response.getRiderAccount().getActiveSubscription() != null) {
                        setViaPassVisibility(View.GONE);
                    }

                    autoRefillHeader.setText(response.getBuyRidesInfo().getAutorefillHeader());

                    String multiCurrencyMsg = response.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();
                    // The info icon opens the multi-currency message in a dialog. INVISIBLE rather
                    // than GONE keeps its space in the layout when there is no message.
                    if(multiCurrencyMsg != null) {
                        multiCurrencyInfo.setOnClickListener(v -> DialogUtils.showTitledAlert(RideCreditActivity.this,
                                null, multiCurrencyMsg, getString(R.string.got_it)));
                        multiCurrencyInfo.setVisibility(View.VISIBLE);
                    } else {
                        multiCurrencyInfo.setVisibility(View.INVISIBLE);
                    }

                    screenContainer.setVisibility(View.VISIBLE);

                    // update the action bar again
                    updateProfileView();
                    int padding = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);
                    // Widens the checkbox's touch area by the extra padding on each side. The
                    // runnable can be null, and it is posted to run later on the UI thread instead
                    // of immediately.
                    Runnable runnable = ActivityUtil.getTouchDelegateAction(autoRefillCheckbox, true, padding, padding, padding, padding);
                    if (runnable != null) {
                        autoRefillLayout.post(runnable);
                    }

                    updateProfilesInfo();
                } else {
                    DialogUtils.showAlertWithListener(RideCreditActivity.this,
                            getString(R.string.error_server), (d, w) -> closeOnDismiss(d, w));
                }
            }
            // Progress is hidden on every branch, including the placeholder and the server-error
            // dialog.
            progressLayout.setVisibility(View.GONE);
        }

        private void closeOnDismiss(DialogInterface d, int which) {
            finish();
        }
    }

    /**
     * Handles a failed account fetch. It hides progress, resets the balance label and shows an
     * error dialog.
     */
    private class AccountErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(final APIError apiError) {
            progressLayout.setVisibility(View.GONE);
            updateRemainingCreditLabel();

            try {
                // The error is rethrown so it can be sorted by type. A TException shows a dialog
                // that closes the screen when dismissed. Any other APIError shows a dialog and
                // leaves the screen open.
                throw apiError;
            } catch (TException e) {
                showErrorDialog(apiError, (d, w) -> finishActivity(d, w));
            } catch (APIError e) {
                showErrorDialog(apiError, null);
            }
        }

        private void finishActivity(DialogInterface d, int which) {
            finish();
        }
    }

    /**
     * wasChecked is the requested auto-refill state, so restoring sets the checkbox back to the
     * opposite of that request.
     */
    private class AutoRefillErrorListener implements ErrorListener {
        private final boolean wasChecked;

        private AutoRefillErrorListener(boolean wasChecked) {
            this.wasChecked = wasChecked;
        }

        /**
         * Used for errors that are not API errors, such as nonce failures: reverts the checkbox
         * and progress, then shows the activity's error dialog.
         */
        void showErrorDialog(Throwable error) {
            restoreCheckedState();
            RideCreditActivity.this.showErrorDialog(error, null);
        }

        private void restoreCheckedState() {
            autoRefillCheckbox.setChecked(!wasChecked);
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onErrorResponse(final APIError apiError) {
            // The checkbox and progress are restored before any dialog. Payment errors with an
            // announcement then show the announcement or tourist dialog, and all others show a
            // plain error dialog.
            restoreCheckedState();
            try {
                throw apiError;
            } catch (CreditCardInvalid|PaymentError paymentError) {
                if (paymentError.getAnnouncement() != null) {
                    AnnouncementHandler.showApiErrorOrTouristDialog(RideCreditActivity.this, paymentError, AccessFromScreenEnum.RideCredit.getValue(), null);
                } else {
                    RideCreditActivity.this.showErrorDialog(apiError, null);
                }
            } catch (APIError e) {
                RideCreditActivity.this.showErrorDialog(apiError, null);
            }
        }
    }
}
