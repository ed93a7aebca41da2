/*
 * Collects the phone verification code a rider types in, or fills it from an SMS caught by the SMS
 * Retriever, and checks it with the server through VerificationCheckRequest. A successful check
 * leads to one of several paths: a web verification page whose outcome comes back as a broadcast,
 * sign-in of an account the server already knows, the sign-up screen, account creation (possibly
 * after a web payments screen), or a phone update on the rider's profile. A bottom support sheet
 * offers resending by SMS, a call or contacting support, and a countdown keeps its resend option
 * disabled for 30 seconds after each code request. The flow, phone details, rider info and billing
 * type all come from the launching Intent's extras. onCreate must build the views first, because
 * the callbacks read codeInputView, progressLayout and bottomSupportSheet.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.PhoneVerificationSuccessAnalyticsLog;
import via.rider.analytics.logs.authentication.ReceiveSmsVerificationCodeDrawerClickAnalyticsLog;
import via.rider.analytics.logs.authentication.RequestSmsVerificationCodeAnalyticsLog;
import via.rider.analytics.logs.authentication.SmsVerificationCodeResultAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.support.EnterVerificationBottomSupportSheet;
import via.rider.components.verification.InputCodeView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.request.UpdateProfilePhoneRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.VerificationCheckRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.tracking.events.AddPaymentCardLog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.ProgressListener;
import via.rider.callbacks.ButtonActionListener;
import via.rider.managers.PlatformConfigManager;
import via.rider.managers.AppSettings;
import via.rider.managers.SessionManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.model.viewModel.AccountViewModel;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.GeoUtils;
import via.rider.util.AnnouncementHandler;
import via.rider.util.BidiUtils;
import via.rider.util.StringUtils2;
import via.rider.util.CitySynchronizer;
import via.rider.util.ClientInfoFactory;
import via.rider.util.PermissionUtils;
import via.rider.util.LocationTracker;
import via.rider.util.DialogUtils;
import via.rider.util.ActivityUtils;
import via.rider.util.FontLoader;
import via.rider.util.config.LoginFlow;
import via.rider.webpayments.WebPaymentsIntentBuilder;

/**
 * A screen to show input view and its related bottom sheet view.
 */
public class EnterVerificationCodeActivity extends ToolbarActivity implements View.OnClickListener,
        InputCodeView.CodeEnteredListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(EnterVerificationCodeActivity.class);

    /* Broadcast code from WebVarification */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {

        // Handles the result broadcast from WebVerificationActivity. It is registered only in
        // openWebVerification, just before the web page starts, and unregistered when request code
        // 50 returns in onActivityResult.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both the verification response and the phone details must be present, because
            // onCodeVerifiedFlow reads both of them. A broadcast that lacks either extra is
            // ignored.
            if (intent != null &&
                    intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE") &&
                    intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {

                verificationReceived = true;

                // Re-enters the same branching used after a check that needs no web step, with the
                // response and phone details the web screen carried back.
                onCodeVerifiedFlow((VerificationResponse) intent.getSerializableExtra(
                                "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"),
                        (PhoneDetails) intent.
                                getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
            }
        }
    };

    /* SMS code from SMS Broadcast Receiver */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        // Runs only after startSmsRetriever's task has succeeded and registerSmsReceiver has
        // registered this receiver for SMS_RETRIEVED_ACTION.
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mSMSBroadcastReceiver called with intent.getAction():" + intent.getAction());
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The retriever's Status extra selects the case. SUCCESS comes with the
                    // message text. TIMEOUT means no matching message arrived while the retriever
                    // was listening, and it is only logged.
                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    LOGGER.debug("mSMSBroadcastReceiver called with status.getStatusCode():" + status.getStatusCode());
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                            LOGGER.debug("mSMSBroadcastReceiver message received");

                            if (codeInputView != null & message != null) {
                                try {
                                    // Builds a pattern of exactly the configured digit count, so a
                                    // length of 6 gives \d{6}. find() takes the first run of that
                                    // many digits anywhere in the message, so text around the code
                                    // does not matter. For example, "code 482913 expires" yields
                                    // "482913".
                                    Pattern pattern = Pattern.compile("\\d{" + getCodeLength() + "}");
                                    LOGGER.debug("mSMSBroadcastReceiver called with pattern:" + pattern);
                                    Matcher matcher = pattern.matcher(message);
                                    LOGGER.debug("mSMSBroadcastReceiver called with matcher:" + matcher);
                                    if (matcher.find()) {
                                        String code = matcher.group(0);
                                        LOGGER.debug("mSMSBroadcastReceiver code found");
                                        if (!TextUtils.isEmpty(code)) {
                                            // Fills the input view, then unregisters the receiver
                                            // so that a later SMS cannot replace a code that was
                                            // already filled in.
                                            codeInputView.setCode(code);
                                            unregisterSmsReceiver();
                                        }
                                    }
                                } catch (PatternSyntaxException e) {
                                    LOGGER.error("PatternSyntaxException " + e);
                                }
                            }
                            break;
                        // A timeout is only logged. The rider can still type the code or ask for a
                        // new one from the bottom sheet.
                        case CommonStatusCodes.TIMEOUT:
                            LOGGER.error("mSMSBroadcastReceiver CommonStatusCodes.TIMEOUT status: " + status.toString());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    /**
     * Tappable row that opens the bottom support sheet after a short delay. Its click is routed
     * through onClick.
     */
    private LinearLayout resendCodeLayout;
    /**
     * Overlay shown while a server request is pending. submitCode treats a visible overlay as a
     * check already in flight and sends nothing.
     */
    private RelativeLayout progressLayout;
    /**
     * The code entry shared by the whole screen. submitCode and the analytics logs read it, the
     * SMS receiver fills it, and hideProgressAndDismiss clears it after errors and dialogs.
     */
    private InputCodeView codeInputView;
    private CustomButton loginWithPasswordButton;
    /**
     * Sheet holding the call, resend, support and cancel actions. startResendCountdown enables and
     * disables its resend option.
     */
    private EnterVerificationBottomSupportSheet bottomSupportSheet;
    /**
     * Sent with the verification result analytics. It starts from the "triggered_by_rider" extra
     * and becomes true once the rider successfully requests a new code.
     */
    private boolean triggeredByRider;
    private boolean verificationReceived;
    /**
     * Receives the permission results that onRequestPermissionsResult forwards.
     */
    private PermissionUtils permissionsHelper = new PermissionUtils();
    /**
     * Channel of the latest code request: SMS until the rider asks for a call. It is saved and
     * restored across recreation, so later analytics still report the channel that was used.
     */
    private VerificationType verificationType = VerificationType.SMS;

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_verification_code;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Null when the launcher passed no phone details. In that case submitCode and the server
     * branch of requestNewCode send nothing, and the subtitle shows an empty number.
     */
    private PhoneDetails getPhoneDetailsExtra() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") ? (PhoneDetails) getIntent().
                getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") : null;
    }

    /**
     * Null when no flow extra was passed. continueAfterVerification then takes no branch, and
     * getSubtitleForFlow returns an empty string.
     */
    private PhoneVerificationFlow getVerificationFlow() {
        return getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")
                ? ((PhoneVerificationFlow) getIntent().getSerializableExtra(
                        "via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW"))
                : null;
    }

    /**
     * The configuration getters read the repository anew on each call. Every caller in this class
     * wraps them in ObjectUtils.resolveOrElse with a default value.
     */
    private Integer getCodeLengthConfig() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getCodeLength();
    }

    private String getSignUpType() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType();
    }

    /**
     * True only when the configured sign-up type is exactly "otp". The comparison is
     * case-sensitive.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().
                equals("otp");
    }

    private String getSupportMail() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getSupportMail();
    }

    private Boolean isNumericCodeConfig() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().isNumericCode();
    }

    private Boolean isLoginByUsernameEnabled() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    private Boolean isWebPaymentProcessor() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Reads the same key as getRiderInfo(host), but always from this activity's own Intent.
     */
    private RiderInfo getRiderInfoExtra() {
        return getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT") ? ((RiderInfo) getIntent().
                getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) : null;
    }

    /**
     * Returns null when no billing type was passed. continueAfterVerification treats null the same
     * as BillingType.NONE.
     */
    @Nullable
    private BillingType getBillingType() {
        return (BillingType) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE");
    }

    /**
     * Reads the entered code from the input view at the moment of logging. onCodeVerifyError
     * therefore logs before any dialog can clear the input.
     */
    private void logVerificationEvent(boolean isSuccess, VerificationType type, boolean isSignup) {
        MParticleTracker.getInstance().trackAnalyticsLog(new SmsVerificationCodeResultAnalyticsLog(isSuccess,
                triggeredByRider,
                getVerificationFlow(),
                codeInputView.getCode(),
                getSignUpTypeOrDefault(),
                type,
                isSignup,
                credentialsRepository.getCredentials().isPresent()));
    }

    /**
     * A verification answered with a rider id belongs to an account that already exists.
     */
    private boolean isRegisteredUser(WhoAmI whoAmI) {
        return whoAmI != null && whoAmI.getId() != null;
    }

    /**
     * Called only after a successful check. isSignup receives isRegisteredUser of the server's
     * answer, or true on the local path in submitCode.
     */
    private void logLoginScreenEvent(boolean isSignup) {
        MParticleTracker.getInstance().trackAnalyticsLog(new PhoneVerificationSuccessAnalyticsLog(getVerificationFlow(),
                getSignUpTypeOrDefault(),
                isSignup,
                credentialsRepository.getCredentials().isPresent()));
    }

    /**
     * clickTarget is the sheet action that onClick passes in: "call_me", "resend_code",
     * "contact_support" or "cancel".
     */
    private void trackVerificationClick(String clickTarget) {
        MParticleTracker.getInstance().trackAnalyticsLog(new ReceiveSmsVerificationCodeDrawerClickAnalyticsLog(
                clickTarget, getVerificationFlow(),
                getSignUpTypeOrDefault()));
    }

    /**
     * Formats the seconds into the timer string and applies three typeface spans: light before the
     * number, medium over it, and light after it.
     */
    private void setTimerText(long timeToResendSeconds) {
        LOGGER.debug("SMSVerification: setTimerText: " + timeToResendSeconds);

        String secondsStr = String.valueOf(timeToResendSeconds);
        String timerContentStr = getString(R.string.enter_code_timer_text, secondsStr);

        SpannableStringBuilder timerString = new SpannableStringBuilder(timerContentStr);
        // The first span ends at the length minus the digit count minus one. For a 20-character
        // string with secondsStr "25", it covers indices 0 to 17.
        timerString.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(this, R.string.typeface_light)), 0,
                timerContentStr.length() - secondsStr.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // indexOf finds the first occurrence of the digits, so the medium span lands on the number
        // only if those same digits do not appear earlier in the text.
        timerString.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(this, R.string.typeface_medium)),
                timerContentStr.indexOf(secondsStr),
                timerContentStr.indexOf(secondsStr) + secondsStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Continuing the example, if "25" starts at index 10, this light span runs from index 13
        // to index 19 of the 20 characters.
        timerString.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(this, R.string.typeface_light)),
                timerContentStr.indexOf(secondsStr) + secondsStr.length() + 1, timerContentStr.length() - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        bottomSupportSheet.setTimerText(timerString);
    }

    /**
     * Copies every extra of this Intent, so the sign-up screen gets the same phone details, rider
     * info and flow. This screen then finishes, so back does not return to it.
     */
    private void goToSignUp() {
        Intent intent = new Intent(EnterVerificationCodeActivity.this, SignUpActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SmsVerification);

        startActivitySlide(intent);
        finish();
    }

    /**
     * Copies the extras in the same way for the native payment method screen. The CREATE_PROFILE
     * flow uses it when billing is needed and either web payments are off or the web request
     * failed.
     */
    private void goToAddPaymentMethod() {
        Intent intent = new Intent(EnterVerificationCodeActivity.this, EditPaymentMethodsActivity.class);
        intent.putExtras(getIntent());

        startActivitySlide(intent);
        finish();
    }

    /**
     * Builds an intent for the app's configured main activity and adds only the messages that are
     * non-empty. It marks the intent as after sign-up and launches it once a location is
     * available.
     */
    private void goToMapWithMessages(final String creditCardMessage,
                                     final String wavMessage,
                                     final String webWavLink,
                                     final String appWavLink,
                                     final Announcement emailVerificationAnnouncement,
                                     final ViaRiderActivity host) {
        Intent intent = new Intent(this, AppSettings.getInstance(this).getActivityClass());
        // NEW_TASK together with CLEAR_TASK empties the task, so back from the map cannot lead
        // into the verification or sign-up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(creditCardMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", creditCardMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(webWavLink)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", webWavLink);
        }
        if (!TextUtils.isEmpty(appWavLink)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", appWavLink);
        }
        if (emailVerificationAnnouncement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA",
                    emailVerificationAnnouncement);
        }
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);

        // Nothing launches until LocationTracker answers. The intent is completed with location
        // extras inside the callback.
        LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location -> launchWithLocation(host, intent, location));
    }

    /**
     * host is either this screen (existing-user path and direct account creation) or the activity
     * that the web payments listener receives. After the launch, both this screen and the host are
     * finished.
     */
    private void launchWithLocation(ViaRiderActivity host, Intent intent, Location myLocation) {
        // Passes both the fresh location and ViaRiderActivity's stored current location to
        // GeoUtils, which writes them into the intent.
        GeoUtils.putLocationExtras(intent, myLocation, ViaRiderActivity.getCurrentLocation());

        host.startActivityWithAnimation(intent, R.anim.start_activity_alpha_enter,
                R.anim.start_activity_alpha_exit, true);
        // The isFinishing checks stop finish from running twice when host is this same activity.
        if (!isFinishing()) {
            finish();
        }
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }

    /**
     * Builds the support email asynchronously from the credentials, the configured support address
     * (an empty string when the config cannot be read) and the last ride id. The resulting intent
     * is passed to startEmailApp.
     */
    private void contactSupport() {

        ActivityUtils.sendAboutEmailAsync(credentialsRepository.getCredentials(),
                ObjectUtils.resolveOrElse(() -> getSupportMail(), ""),
                getLastKnownRideId(),
                this::startEmailApp);
    }

    /**
     * Shows a long toast when no installed app can handle the email intent, instead of letting
     * ActivityNotFoundException escape.
     */
    private void startEmailApp(Intent intent) {

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The channel is stored before the connectivity check, so it is updated even when no request
     * goes out.
     */
    private void requestNewCode(VerificationType verificationType) {

        this.verificationType = verificationType;

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }

        PhoneDetails phoneDetails = getPhoneDetailsExtra();

        // When this AppSettings flag is on, no server request is made. The input is cleared and
        // the 30-second countdown starts again locally.
        if (AppSettings.getInstance(this).isFlagTwoEnabled()) {

            LOGGER.debug("SMSVerification: fake verification mechanism");

            hideProgressAndDismiss();
            startResendCountdown(30000L);
        } else {

            if (phoneDetails != null) {

                setProgressVisible(true);
                // Credentials are null for a rider who is not signed in. The sign-up type falls
                // back to "email_password" when the config cannot be read. Success and failure go
                // to onNewCodeResponse and handleNewCodeError.
                StartVerificationRequest request = new StartVerificationRequest(
                        credentialsRepository.getCredentials().orElse(null), phoneDetails.getE164Format(),
                        phoneDetails.getCountryPhoneCode(),
                        verificationType,
                        getCityId(),
                        getClientInfo(),
                        response -> onNewCodeResponse(verificationType, response),
                        exception -> handleNewCodeError(phoneDetails, exception),
                        ObjectUtils.resolveOrElse(this::getSignUpType, "email_password"));
                request.send();
            }
        }
    }

    /**
     * The input is cleared and the overlay hidden whatever the outcome. Only a successful response
     * marks the request as rider-triggered, logs it and restarts the 30-second countdown.
     */
    private void onNewCodeResponse(VerificationType verificationType, VerificationResponse response) {

        LOGGER.debug("SMSVerification: request new code response received");

        hideProgressAndDismiss();
        setProgressVisible(false);

        if (response.isSuccess()) {
            triggeredByRider = true;
            MParticleTracker.getInstance().trackAnalyticsLog(new RequestSmsVerificationCodeAnalyticsLog(true,
                    verificationType,
                    getVerificationFlow(),
                    getSignUpTypeOrDefault()));
            startResendCountdown(30000L);
        }
    }

    /**
     * handleErrorWithListener is called first. If it throws, the exception's type picks the
     * dialog: a general phone error gets the support dialog, a user error may close the screen for
     * an illegal number, and any other Throwable gets a plain error dialog that clears the input.
     */
    private void handleNewCodeError(PhoneDetails phoneDetails, APIError apiError) {

        LOGGER.debug("SMSVerification: request new code error received");

        setProgressVisible(false);

        try {

            handleErrorWithListener(apiError, AccessFromScreenEnum.SmsVerification, this::onNewCodeDialog);
        } catch (PhoneVerificationGeneralError error) {

            showGeneralPhoneError(phoneDetails, apiError);
        } catch (PhoneVerificationUserError error) {

            showErrorDialog(apiError, (dialog, which) -> onIllegalPhoneDialog(apiError, dialog, which));
        } catch (Throwable t) {

            showErrorDialog(apiError, this::onRetryDialog);
        }
    }

    private void onNewCodeDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Passes the flow-specific subtitle from getSubtitleForFlow to the support dialog. The
     * ProgressListener shows the overlay while the dialog's action runs, then clears the input and
     * hides the overlay.
     */
    private void showGeneralPhoneError(PhoneDetails phoneDetails, APIError error) {

        DialogUtils.showPhoneVerificationError(this,
                getSubtitleForFlow(phoneDetails.getE164Format()),
                (PhoneVerificationGeneralError) error,
                new ProgressListener() {

                    @Override
                    public void onStart() {

                        setProgressVisible(true);
                    }

                    @Override
                    public void onFinish() {

                        hideProgressAndDismiss();
                        setProgressVisible(false);
                    }
                },
                this::onPhoneVerifiedDialog);
    }

    private void onPhoneVerifiedDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Closes the screen only when the server flags the number as illegal. A null flag counts as
     * false, and the screen then stays as it was.
     */
    private void onIllegalPhoneDialog(APIError apiError, DialogInterface dialog, int which) {

        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) apiError;

        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {

            finish();
        }
    }

    private void onRetryDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Each call starts a new CountDownTimer that ticks every 1000 ms. Resend is disabled at once
     * and enabled again on the last tick or in onFinish.
     */
    private void startResendCountdown(long expirationTimeMs) {

        LOGGER.debug("SMSVerification: startProgress()");

        bottomSupportSheet.setEnabledResend(false);

        new CountDownTimer(expirationTimeMs, 1000) {

            public void onTick(long millisUntilFinished) {

                LOGGER.debug("SMSVerification: timer onTick " + millisUntilFinished);

                // A tick with less than a second left enables resend without changing the label.
                // Otherwise the seconds are truncated: 29,600 ms left shows 29.
                if (millisUntilFinished < 1000) {

                    bottomSupportSheet.setEnabledResend(true);
                } else {

                    setTimerText(millisUntilFinished / 1000);
                    bottomSupportSheet.setEnabledResend(false);
                }
            }

            public void onFinish() {

                LOGGER.debug("SMSVerification: timer onFinish()");

                bottomSupportSheet.setEnabledResend(true);
            }
        }.start();
    }

    /**
     * Handles the answer to the "add_payment_method" web verification request. A non-empty URL
     * opens the web payments flow, and an empty one shows the generic server error.
     */
    private void onWebVerificationResponse(WebVerificationResponse response) {
        setProgressVisible(false);

        if (!TextUtils.isEmpty(response.getUrl())) {
            startWebPaymentFlow(response);
        } else {
            DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(R.string.error_server));
        }
    }

    private void showResendPopup() {
        bottomSupportSheet.show();
    }

    /**
     * getRiderInfo(host) can return null, so the callers here wrap this method and getVoucherCode
     * in resolveOrElse.
     */
    private PaymentMethodForInit getPaymentMethodForInit(ViaRiderActivity host) {
        return getRiderInfo(host).getPaymentMethodForInit();
    }

    private String getVoucherCode(ViaRiderActivity host) {
        return getRiderInfo(host).getPaymentMethodForInit().getVoucherCode();
    }

    /**
     * Only hides the overlay and shows the error. The entered code stays in the input.
     */
    private void onProfileUpdateError(APIError e) {

        LOGGER.debug("SMSVerification: phone number was not updated");
        setProgressVisible(false);
        showErrorDialog(e, null);
    }

    /**
     * Shared by the direct check path and the web verification broadcast. An unsuccessful response
     * shows the default code error, and closing that dialog clears the input.
     */
    private void onCodeVerifiedFlow(@NonNull VerificationResponse response, @NonNull PhoneDetails phoneDetails) {

        LOGGER.debug("SMSVerification: code verified");

        if (response.isSuccess()) {

            // With OTP sign-up, a signed-in rider continues directly. A WhoAmI with both an
            // account type and an auth token is signed in as an existing account. Otherwise,
            // external login details let the rider continue, and without them the rider goes to
            // sign-up. Without OTP sign-up, the rider always continues.
            if (ObjectUtils.resolveOrElse(this::isOtpSignUp, false)) {

                if (credentialsRepository.getCredentials().isPresent()) {

                    continueAfterVerification();
                } else if (response.getWhoAmI() != null && response.getWhoAmI().getAccountType() != null && response.getWhoAmI().getAuthToken() != null) {

                    ExistingRiderAccount existingRiderAccount = new ExistingRiderAccount(response.getWhoAmI());
                    onExistingUser(existingRiderAccount);
                } else {

                    if (getIntent().getSerializableExtra("external_login_details_extra") != null) {

                        continueAfterVerification();
                    } else {

                        goToSignUp();
                    }
                }
            } else {

                continueAfterVerification();
            }
        } else {

            setProgressVisible(false);
            DialogUtils.showAlertWithListener(this, getString(R.string.enter_code_default_error), (dialog, which) ->
                    onCodeErrorDialog(dialog, which));
        }
    }

    private void onCodeErrorDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Sends the env and stage from the check response. The success callback carries the original
     * response and phone details into openWebVerification. The overlay that submitCode showed
     * stays up until that callback or the error handler hides it.
     */
    private void startWebVerification(@NonNull VerificationResponse response, @NonNull PhoneDetails phoneDetails) {

        InfraWebVerificationState webViewState = response.getWebViewState();

        WebVerificationRequest request = new WebVerificationRequest(
                getClientInfo(),
                webViewState.getEnv(),
                getCityId(),
                webViewState.getStage(),
                LocaleUtils.getLocale(EnterVerificationCodeActivity.this),
                null,
                this::onWebVerificationError,
                webVerificationResponse -> openWebVerification(response, phoneDetails, webVerificationResponse));
        request.send();
    }

    private void onWebVerificationError(APIError error) {

        setProgressVisible(false);
        showErrorDialog(error, (dialog, which) -> onErrorDialogDismiss(dialog, which));
    }

    private void onErrorDialogDismiss(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Signs in the account the server matched and applies the NB UI configurations. When the trip
     * state machine is enabled, it also requests city points of interest for the current location.
     * It then goes to the map with no messages and this screen as host.
     */
    private void onExistingUser(ExistingRiderAccount existingRiderAccount) {

        LOGGER.debug("LoginActivity: onExistingUser " + existingRiderAccount);

        GoogleSignInViewModel googleViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        googleViewModel.onExistingUser(this, existingRiderAccount, credentialsRepository, loginEmailRepository);
        googleViewModel.logSignInAnalytics(false, MParticleLoginType.SIGNIN.getValue(), "IDM_GOOGLE", getSignUpTypeOrDefault(), "phone_number_screen");

        getRiderConfigurationRepository().setNBUIConfigurations();
        AppSettings.getInstance(EnterVerificationCodeActivity.this).getActivityClass();
        if (AppSettings.getInstance(getApplicationContext()).isTripStateMachineEnabled()) {
            LocationTracker.getInstance().getCurrentLocation((LocationTracker.LatLngCallback) this::updateCityFromLocation);
        }
        goToMapWithMessages(null, null, null, null, null, this);
    }

    private void updateCityFromLocation(LatLng latLng) { CitySynchronizer.requestPois(getCity().getCityId(), null, getCredentialsOrNull(), getClientInfo(), latLng); }

    /**
     * The web page opens only when both its URL and its success redirect URL are present. The
     * result receiver is registered before the page starts.
     */
    private void openWebVerification(VerificationResponse response, PhoneDetails phoneDetails, WebVerificationResponse webVerificationResponse) {

        setProgressVisible(false);

        if (!TextUtils.isEmpty(webVerificationResponse.getUrl()) &&
                !TextUtils.isEmpty(webVerificationResponse.getSuccessRedirectUrl())) {

            LOGGER.debug("VerificationResponse: opening web verification page");
            WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);

            // An anonymous Intent subclass whose initializer block adds the extras. The original
            // response and phone details travel with it, so the broadcast can return them.
            final Intent intent = new Intent(EnterVerificationCodeActivity.this, WebVerificationActivity.class) {
                {
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", response);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", webVerificationResponse.getJavaScriptAllowedDomains());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                }
            };

            // Request code 50 identifies the web verification result in onActivityResult
            startActivityForResultSlide(intent, 50);
        } else {

            LOGGER.error("VerificationResponse: no URLs specified");
            DialogUtils.showAlert(this, getString(R.string.error_server));
        }
    }

    /**
     * Used when no billing is needed. It creates the account directly with this screen as host,
     * with no welcome message, and with cleared and skipPayment both false.
     */
    private void onLocationForBilling(Location location) {

        RiderInfo riderInfo = getRiderInfoExtra();

        requestAccountAvailability(this, riderInfo, GeoUtils.toLatLng(location), progressLayout,
                null, false, false);
    }

    /**
     * Like onIllegalPhoneDialog, except that a number not flagged illegal also has its input
     * cleared.
     */
    private void onUserErrorDialog(APIError apiError, DialogInterface dialog, int which) {

        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) apiError;

        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {

            finish();
        } else {

            hideProgressAndDismiss();
        }
    }

    private void onGeneralErrorDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    private void onVerifyErrorDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Stores a ButtonActionListener in SessionManager, then starts the web payments screen with
     * the verification response, billing type and rider info. When the listener is triggered, it
     * creates the account through the activity it is given as host.
     */
    private void startWebPaymentFlow(WebVerificationResponse response) {

        final ButtonActionListener buttonActionListener = new ButtonActionListener() {

            @Override
            public void onActionTriggered(final ViaRiderActivity host, String selectedVoucherCode,
                                          String paymentMethod, boolean skipPayment, final View progress, String welcomeMessage) {

                final RiderInfo riderInfo = getRiderInfo(host);
                // When payment is skipped, the rider info keeps whatever payment method the host's
                // Intent carried. Otherwise it is replaced by the chosen method type and voucher
                // code.
                if (!skipPayment) {
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(
                            PaymentMethodType.forValue(paymentMethod),
                            selectedVoucherCode));
                }

                LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) location ->
                        proceedWithLocation(host, riderInfo, progress, welcomeMessage, skipPayment,
                                location));
            }

            private void proceedWithLocation(final ViaRiderActivity host, final RiderInfo riderInfo,
                                             final View progress, String welcomeMessage, boolean skipPayment, Location location) {
                // Unlike the direct path in onLocationForBilling, this path passes cleared as true
                // and the welcome message from the web payments screen.
                requestAccountAvailability(host, riderInfo, GeoUtils.toLatLng(location), progress,
                        welcomeMessage, skipPayment, true);
            }

            @Override
            public void onDismiss() {
                /* Ignored */
            }
        };

        SessionManager.getInstance().setSession(buttonActionListener);

        WebPaymentsIntentBuilder webPaymentsBuilder = new WebPaymentsIntentBuilder();
        webPaymentsBuilder.setHost(this);
        webPaymentsBuilder.setVerificationResponse(response);
        webPaymentsBuilder.setBillingType(getBillingType());
        webPaymentsBuilder.setRiderInfo(getRiderInfoExtra());
        webPaymentsBuilder.setNeedToCheckSkip(true);
        webPaymentsBuilder.setAccessFromScreen(AccessFromScreenEnum.SignUp);

        startActivitySlide(webPaymentsBuilder.build());
    }

    /**
     * Acts in only two cases. CREATE_PROFILE creates the account or moves on to payment.
     * EDIT_PROFILE with an updated profile extra updates the phone. In any other case nothing
     * happens and the screen stays open.
     */
    private void continueAfterVerification() {

        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())) {

            if (BillingType.NONE.equals(getBillingType()) || getBillingType() == null) {

                LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) this::onLocationForBilling);
            } else {

                if (ObjectUtils.resolveOrElse(this::isWebPaymentProcessor, false)) {

                    setProgressVisible(true);

                    // Requests the web page with stage "add_payment_method" and no env. A failure
                    // falls back to the native payment screen through onPhoneVerifiedError.
                    WebVerificationRequest webVerificationRequest = new WebVerificationRequest(
                            getClientInfo(),
                            null,
                            getCityId(),
                            "add_payment_method",
                            LocaleUtils.getLocale(EnterVerificationCodeActivity.this),
                            null,
                            this::onPhoneVerifiedError,
                            this::onWebVerificationResponse);

                    webVerificationRequest.send();
                } else {

                    goToAddPaymentMethod();
                }
            }
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) && getIntent().
                hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO")) {

            updateProfilePhone((RiderProfile) getIntent().
                    getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO"));
        }
    }

    /**
     * Any failure of that web request leads to the native payment method screen rather than to an
     * error dialog. The error is only logged.
     */
    private void onPhoneVerifiedError(APIError error) {

        setProgressVisible(false);
        goToAddPaymentMethod();
        LOGGER.error(EnterVerificationCodeActivity.class.getSimpleName() + "onPhoneVerified.onError", error);
    }

    /**
     * Logs the failed attempt while the code is still in the input, then picks a dialog. General
     * phone errors get the support dialog and user errors get the illegal-number dialog. Other
     * errors try an API announcement first and fall back to a plain dialog only when none was
     * shown.
     */
    private void onCodeVerifyError(PhoneDetails phoneDetails, APIError error) {

        logVerificationEvent(false, verificationType, false);
        LOGGER.debug("SMSVerification: code not verified");

        setProgressVisible(false);

        if (error instanceof PhoneVerificationGeneralError) {

            showGeneralPhoneError(phoneDetails, error);
        } else if (error instanceof PhoneVerificationUserError) {

            showErrorDialog(error, (dialog, which) ->
                    onUserErrorDialog(error, dialog, which));
        } else {

            LOGGER.error("SMSVerification.onErrorResponse APIError: " + error.getClass().toString()
                    + " + e.getMessage(): " + error.getMessage());

            boolean handled = AnnouncementHandler.showApiErrorAnnouncementWithCallback(
                    this, error, new DefaultAnnouncementDialog.AnnouncementCallback() {

                        @Override
                        public void onConfirm() {

                            hideProgressAndDismiss();
                        }

                        @Override
                        public void onCancel() {

                            hideProgressAndDismiss();
                        }
                    }
            );
            if (!handled) {

                showErrorDialog(error, (dialog, which) ->
                        onGeneralErrorDialog(dialog, which));
            }
        }
    }

    /**
     * On success, stores the verified E.164 number in the rider session before branching. A web
     * view state with non-empty env and stage sends the rider through web verification first.
     */
    private void onCodeVerified(PhoneDetails phoneDetails, VerificationResponse response) {

        if (response.isSuccess()) {

            logLoginScreenEvent(isRegisteredUser(response.getWhoAmI()));
            logVerificationEvent(true, verificationType, isRegisteredUser(response.getWhoAmI()));

            ViaRiderApplication.getInstance().getRiderSession().setVerifiedPhone(phoneDetails.getE164Format());

            if (response.getWebViewState() != null && !TextUtils.isEmpty(response.getWebViewState().getEnv()) &&
                    !TextUtils.isEmpty(response.getWebViewState().getStage())) {

                startWebVerification(response, phoneDetails);
            } else {

                onCodeVerifiedFlow(response, phoneDetails);
            }
        } else {

            // The failure is logged and the overlay hidden. Closing the default error dialog
            // clears the input.
            logVerificationEvent(false, verificationType, isRegisteredUser(response.getWhoAmI()));

            setProgressVisible(false);
            DialogUtils.showAlertWithListener(this, getString(R.string.enter_code_default_error), (dialog, which) ->
                    onVerifyErrorDialog(dialog, which));
        }
    }

    /**
     * The overlay stays visible until onProfileUpdated finishes the screen or onProfileUpdateError
     * hides it.
     */
    private void updateProfilePhone(RiderProfile riderProfile) {

        setProgressVisible(true);
        UpdateProfilePhoneRequest request = new UpdateProfilePhoneRequest(getCredentialsOrNull(), getCityId(),
                riderProfile, getClientInfo(),
                this::onProfileUpdated, this::onProfileUpdateError);
        request.send();
    }

    /**
     * Pushes the updated profile to tracking and support identity and saves the user info if it
     * changed. It then returns RESULT_OK to the caller with the server message and any
     * announcement.
     */
    private void onProfileUpdated(UpdateProfileResponse response) {

        LOGGER.debug("SMSVerification: phone number updated");
        saveUserInfoOnMParticle(response.getRiderProfile());
        if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {

            setLeanplumUserAttributes(response.getRiderProfile());
        }
        setZendeskIdentity(response.getRiderProfile());
        saveUserInfoIfChanged(response.getRiderProfile());

        Intent intent = new Intent();

        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());

        if (response.getAnnouncement() != null) {

            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The button shows only when login by username is enabled (true is the fallback when the
     * config cannot be read) and no credentials are stored. Otherwise it is removed from the
     * layout.
     */
    private void setupLoginWithPasswordButton() {
        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);
        if (ObjectUtils.resolveOrElse(this::isLoginByUsernameEnabled, true)
                && !credentialsRepository.getCredentials().isPresent()) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    private void initProgressLayout() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    /**
     * The countdown starts as soon as the sheet is wired, so resend is unavailable for the first
     * 30 seconds the screen is open.
     */
    private void initBottomSupportSheet() {
        bottomSupportSheet = findViewById(R.id.bottomSupportSheetContainer);
        bottomSupportSheet.setOnClickListener(this);
        startResendCountdown(30000L);
    }

    /**
     * Asks the SMS Retriever to listen for a matching incoming message. The receiver is registered
     * only in the success listener. A failure is logged, and the code must then be typed.
     */
    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(getApplicationContext());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(this::registerSmsReceiver);
        task.addOnFailureListener(e -> LOGGER.error("mSMSBroadcastReceiver Failed to start retriever, exception " + e.getMessage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting the retriever before the views is possible because its receiver registers
        // asynchronously, and the receiver checks that codeInputView is set before using it.
        startSmsRetriever();
        initProgressLayout();
        initInputViews();
        initBottomSupportSheet();
        setupLoginWithPasswordButton();
        readTriggeredByRider();
    }

    /**
     * Falls back to false when the Intent has no extras or lacks "triggered_by_rider".
     */
    private void readTriggeredByRider(){
        Intent intent = getIntent();
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                triggeredByRider = extras.getBoolean("triggered_by_rider", false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterSmsReceiver tolerates a receiver that the SMS path already removed or that was
        // never registered.
        unregisterSmsReceiver();
        super.onDestroy();
    }

    private void registerSmsReceiver(Void aVoid) {
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        LOGGER.debug("mSMSBroadcastReceiver SmsRetrieverClient OnSuccessListener called");
    }

    /**
     * Sizes the input to getCodeLength. It uses numeric-only entry unless the config says
     * otherwise, with true as the fallback. The subtitle then shows the number being verified.
     */
    private void initInputViews() {
        codeInputView = findViewById(R.id.inputCodeView);
        codeInputView.setCodeEnteredListener(this);
        codeInputView.configure(getCodeLength(), ObjectUtils.resolveOrElse(this::isNumericCodeConfig, true));
        codeInputView.focus();

        resendCodeLayout = findViewById(R.id.llResendCode);
        resendCodeLayout.setOnClickListener(this);

        setPhoneNumberText(getPhoneNumberE164());
    }

    /**
     * A configured 0 and the fallback passed to resolveOrElse both give 4. A configured 6 gives
     * six input positions and the SMS pattern \d{6}.
     */
    private int getCodeLength() {
        int codeLength = ObjectUtils.resolveOrElse(this::getCodeLengthConfig, 4);
        return codeLength != 0 ? codeLength : 4;
    }

    private void setPhoneNumberText(String phoneNumber) {
        // Only the hash of the number is logged, never the number itself.
        LOGGER.debug("SMSVerification: setPhoneNumber: " + phoneNumber.hashCode());

        // In RTL layouts the leading '+' of the E.164 number is moved to the end. The empty-string
        // fallback from getPhoneNumberE164 is shown as it is.
        String subtitleString = getString(R.string.enter_code_header_text, BidiUtils.isRtlEnabled(getBaseContext()) && !phoneNumber.isEmpty() ? phoneNumber.substring(1) + "+" : phoneNumber);
        ((CustomTextView) findViewById(R.id.tvScreenSubTitle)).setText(subtitleString);
    }

    /**
     * Returns an empty string when the phone details are absent, so setPhoneNumberText always gets
     * a non-null value.
     */
    private String getPhoneNumberE164() {
        PhoneDetails phoneDetails = getPhoneDetailsExtra();
        return phoneDetails != null ? phoneDetails.getE164Format() : "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("verification_type", verificationType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key is present only if onSaveInstanceState ran, and the restored value replaces the
        // default SMS.
        if (savedInstanceState.containsKey("verification_type")) {

            verificationType = (VerificationType) savedInstanceState.getSerializable("verification_type");
        }
    }

    /**
     * Only toggles visibility. submitCode reads the same visibility as its flag for a request in
     * flight.
     */
    public void setProgressVisible(boolean shown) {
        progressLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.llResendCode:

                KeyboardUtils.hideKeyboard(this);

                LOGGER.debug("SMSVerification: show resend bottom popup");
                // Posts the popup 200 ms later on a new Handler bound to the current thread's
                // looper, after the keyboard-hide call.
                new Handler().postDelayed(this::showResendPopup, 200L);
                break;

            case R.id.tvLoginWithPassword:

                LOGGER.debug("SMSVerification: click on login");
                LoginFlow.openLoginPage(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SmsVerification);
                break;

            // The toolbar button submits whatever is in the input, including codes that contain
            // non-digits.
            case R.id.toolbar_button: // next btn

                LOGGER.debug("SMSVerification: click next btn");
                submitCode();
                break;

            case R.id.callMe:

                LOGGER.debug("SMSVerification: click on give a call btn");
                trackVerificationClick("call_me");
                bottomSupportSheet.hide();
                // Hides the sheet before requesting, and the new request uses the CALL channel.
                requestNewCode(VerificationType.CALL);
                break;

            case R.id.resendCode:

                LOGGER.debug("SMSVerification: click on resend code btn");
                trackVerificationClick("resend_code");
                bottomSupportSheet.hide();
                requestNewCode(VerificationType.SMS);
                break;

            case R.id.contactSupport:

                LOGGER.debug("SMSVerification: click contact support btn");
                trackVerificationClick("contact_support");
                bottomSupportSheet.hide();
                contactSupport();
                break;

            case R.id.cancelButton:

                LOGGER.debug("SMSVerification: click on cancel btn ");
                trackVerificationClick("cancel");
                bottomSupportSheet.hide();
                break;

            default:
                break;
        }
    }

    /**
     * Called by InputCodeView when a code is entered. Only an all-digit code is submitted
     * automatically, so other codes go through the toolbar button.
     */
    @Override
    public void onCodeEntered(String code, boolean hasNumbersOnly) {

        if (hasNumbersOnly) {

            submitCode();
        }
    }

    private void submitCode() {

        if (!ConnectivityUtils.isConnected(this)) {

            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }

        KeyboardUtils.hideKeyboard(this);

        PhoneDetails phoneDetails = getPhoneDetailsExtra();

        // With the AppSettings flag on, the code is checked locally. Only "1234" is accepted, and
        // it marks the phone verified and continues without a server call. Any other code shows an
        // error and clears the input.
        if (AppSettings.getInstance(this).isFlagTwoEnabled()) {

            LOGGER.debug("SMSVerification: fake verification mechanism");

            if (phoneDetails != null) {

                if (codeInputView.getCode().equals("1234")) {

                    ViaRiderApplication.getInstance().getRiderSession().setVerifiedPhone(phoneDetails.getE164Format());
                    logVerificationEvent(true, verificationType, true);
                    logLoginScreenEvent(true);

                    continueAfterVerification();
                } else {

                    DialogUtils.showAlertWithListener(this, getString(R.string.verify_phone_fake_error_msg), (dialog, which) ->
                            onFakeCodeDialog(dialog, which));
                }
            }
        } else {

            // A visible overlay means another request is pending, so repeated taps and
            // auto-submits send no duplicate check.
            if (progressLayout.getVisibility() != View.VISIBLE) {

                if (phoneDetails != null) {

                    setProgressVisible(true);

                    VerificationCheckRequest request = new VerificationCheckRequest(
                            credentialsRepository.getCredentials().orElse(null),
                            phoneDetails.getE164Format(),
                            phoneDetails.getCountryPhoneCode(),
                            codeInputView.getCode(),
                            getCityId(),
                            getClientInfo(),
                            response -> onCodeVerified(phoneDetails, response),
                            error -> onCodeVerifyError(phoneDetails, error),
                            getSignUpTypeOrDefault());
                    request.send();
                }
            }
        }
    }

    private void onFakeCodeDialog(DialogInterface dialog, int which) {

        hideProgressAndDismiss();
    }

    /**
     * Only clears the code input. The overlay is handled separately through setProgressVisible.
     */
    private void hideProgressAndDismiss() {

        codeInputView.clear();
    }

    @Override
    public void onBackPressed() {

        // Back closes an open support sheet first. A second back press leaves the screen.
        if (bottomSupportSheet.isVisible()) {

            bottomSupportSheet.hide();
        } else {

            super.onBackPressed();
        }
    }

    private void unregisterSmsReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which happens after the SMS path removed it or when the retriever never
            // started.
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            LOGGER.error("mSMSBroadcastReceiver receiver is already unregistered");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Request code 50 is the web verification screen. Its receiver is removed whatever the
        // result, and a cancelled result also closes this screen.
        if (requestCode == 50) {

            WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);

            if (resultCode == Activity.RESULT_CANCELED) {

                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the text given to the phone verification support dialog. The sign-up flow includes
     * the name, number, email, app version and city. The edit flow includes the rider id (or the
     * "unknown" string) in Base64, with the number, version and city. Other flows get an empty
     * string.
     */
    private String getSubtitleForFlow(@NonNull final String phoneNumber) {

        RiderInfo riderInfo = getRiderInfoExtra();

        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && riderInfo != null) {

            return getString(R.string.verify_phone_email_signup, riderInfo.getPersonName().getFirstName(),
                    riderInfo.getPersonName().getLastName(), phoneNumber, riderInfo.getContactDetails().getEmail(),
                    ClientInfoFactory.getVersionName(this), ClientInfoFactory.getVersionCode(this), getCityId());
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {

            WhoAmI whoAmI = credentialsRepository.getCredentials().orElse(null);
            return getString(R.string.verify_phone_email_edit,
                    StringUtils2.toBase64(whoAmI != null ? whoAmI.getId() : getString(R.string.unknown)), phoneNumber,
                    ClientInfoFactory.getVersionName(this), ClientInfoFactory.getVersionCode(this), getCityId());
        } else {

            return "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void requestAccountAvailability(final ViaRiderActivity host, final RiderInfo riderInfo,
                                            LatLng latLng, final View progress, final String creditCardMessage,
                                            final boolean cleared, final boolean skipPayment) {
        // Connectivity is checked against the host, so the error dialog appears on whichever
        // activity started the account creation.
        if (!ConnectivityUtils.isConnected(host)) {
            DialogUtils.showConnectionErrorWithListener(host, null);
            return;
        }

        // Client info and city id come from the host, but the sign-up type comes from this
        // screen's configuration. The callbacks carry the host, progress view and flags through to
        // the next step.
        CreateAccountRequest verifyRequest = new CreateAccountRequest(riderInfo, host.getClientInfo(), host.getCityId(), latLng,
                response -> onAccountCreatedFlow2(host, progress, creditCardMessage, cleared, skipPayment, response),
                error -> onAccountError(host, progress, cleared, skipPayment, error),
                getSignUpTypeOrDefault());
        // Tags failures of this request with this class and "onAccountAvailable" for later
        // investigation.
        verifyRequest.setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable"));
        verifyRequest.send();
    }

    private RiderInfo getRiderInfo(ViaRiderActivity host) {
        return host.getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT") ?
                (RiderInfo) host.getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT") : null;
    }

    /**
     * Writes the failure analytics only when the host's rider info has a payment method, but
     * always logs the "Sign up failed" property. It then hides the given progress view and shows
     * the error on the host.
     */
    private void onAccountError(ViaRiderActivity host, View progress, boolean cleared, boolean skipPayment, APIError error) {
        String voucherCode = ObjectUtils.resolveOrElse(() -> getVoucherCode(host), "");
        // getRiderInfo re-reads the host's Intent on each call, so this chain deserializes the
        // rider info several times.
        if (getRiderInfo(host) != null && getRiderInfo(host).getPaymentMethodForInit() != null) {
            logSignupFailure(cleared,
                    !TextUtils.isEmpty(voucherCode) ? voucherCode : "",
                    getRiderInfo(host).getPaymentMethodForInit().getCreditCardDetails() != null &&
                            getRiderInfo(host).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null &&
                            getRiderInfo(host).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),
                    "Success",
                    ObjectUtils.resolveOrElse(() -> this.getPaymentMethodForInit(host), null),
                    "onError",
                    "server",
                    error.getFrontendError(),
                    skipPayment);
        }

        AnalyticsLogger.logCustomProperty("Sign up failed",
                "error", error.getMessage());
        progress.setVisibility(View.GONE);
        host.showErrorDialog(error, null);
    }

    private void onAccountCreatedFlow2(ViaRiderActivity host, View progress, String welcomeMessage, boolean cleared, boolean skipPayment, CreateAccountResponse response) {
        CreateAccountResponse createAccountResponse = response;
        onAccountCreatedFlow(host, createAccountResponse, progress, welcomeMessage, cleared, skipPayment);
    }

    /**
     * Chooses the analytics entry by whether a welcome message came in. It then hands the response
     * to AccountViewModel, fetches the account, resolves the current city and finally navigates to
     * the map.
     */
    private void onAccountCreatedFlow(ViaRiderActivity host, CreateAccountResponse response, View progress, String welcomeMessage, boolean cleared, boolean skipPayment) {
        RiderInfo riderInfo = getRiderInfo(host);
        // resolveOrElse turns a missing payment method or missing card details into false instead
        // of an exception.
        Boolean isCommuterBenefit = ObjectUtils.resolveOrElse(() -> riderInfo.getPaymentMethodForInit().getCreditCardDetails() != null &&
                riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null &&
                riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false);
        if(!TextUtils.isEmpty(welcomeMessage)) {
            logSignupSuccess(cleared, isCommuterBenefit,
                    "Success",
                    "onSuccess",
                    "",
                    "",
                    skipPayment,
                    welcomeMessage,
                    ObjectUtils.resolveOrNull(riderInfo::getPaymentMethodForInit));
        } else  if(riderInfo != null && riderInfo.getPaymentMethodForInit() != null) {
            logSignupFailure(cleared,
                    ObjectUtils.resolveOrNull(() -> !TextUtils.isEmpty(riderInfo.getPaymentMethodForInit().getVoucherCode()) ?
                            riderInfo.getPaymentMethodForInit().getVoucherCode() : ""),
                    isCommuterBenefit,
                    "Success",
                    ObjectUtils.resolveOrElse(riderInfo::getPaymentMethodForInit, null),
                    "onSuccess",
                    "",
                    "",
                    skipPayment);
        }

        // The ViewModel is scoped to this activity even when the host is another activity.
        AccountViewModel accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        accountViewModel.handleCreateAccountResponse(this, response, credentialsRepository, userHelpInfoRepository, loginEmailRepository, getIntent(), LOGGER, userPhotoRepository);
        accountViewModel.getAccount(getCredentialsOrNull(), getCityId(),
                getClientInfo(), LOGGER,
                getAccountResponse -> onAccountFetched(response, host, progress, getAccountResponse));
    }

    /**
     * Runs the current-city lookup once the account fetch completes. onAccountCreated runs from
     * the city callback.
     */
    private void onAccountFetched(CreateAccountResponse response, ViaRiderActivity host, View progress, GetAccountResponse getAccountResponse) {
        getCurrentCity(hasNotInternetConnection -> onAccountCreated(response, host, progress, hasNotInternetConnection), null);
    }

    private void onAccountCreated(CreateAccountResponse response, ViaRiderActivity host, View progress, boolean hasNotInternetConnection) {
        // The WAV text prefers getMessageForWav and falls back to getWavMessage when the former is
        // empty.
        goToMapWithMessages(response.getMessage(),
                TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(),
                response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement(), host);
        progress.setVisibility(View.GONE);
    }

    /**
     * The billing-zip values are resolved through resolveOrElse, so missing card details give
     * false and the string "null" instead of an exception.
     */
    private void logSignupFailure(boolean isPageLoadingFailure, String selectedVoucherCode,
                                  boolean commuterbenefit, String event, PaymentMethodForInit paymentMethodForInit,
                                  String mpEventCategoryOnError, String error, String serverError, boolean showProgress) {
        MParticleTracker tracker = MParticleTracker.getInstance();
        AddPaymentCardLog addPaymentCardLog = new AddPaymentCardLog(
                isPageLoadingFailure,
                commuterbenefit,
                event,
                mpEventCategoryOnError,
                error,
                serverError,
                "",
                selectedVoucherCode,
                "signup",
                null,
                null,
                false,
                AccessFromScreenEnum.Billing,
                showProgress,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null"));
        tracker.trackAnalyticsLog(addPaymentCardLog);
    }

    /**
     * Builds the success entry with a different AddPaymentCardLog constructor that takes a promo
     * code. Missing card details fall back in the same way as in logSignupFailure.
     */
    private void logSignupSuccess(boolean isPageLoadingFailure, boolean commuterbenefit, String event,
                                  String mpEventCategoryOnSuccess, String error, String serverError,
                                  boolean showProgress, String promoCode, PaymentMethodForInit paymentMethodForInit) {
        MParticleTracker tracker = MParticleTracker.getInstance();
        AddPaymentCardLog addPaymentCardLog = new AddPaymentCardLog(
                isPageLoadingFailure,
                commuterbenefit,
                event,
                mpEventCategoryOnSuccess,
                error,
                serverError,
                "",
                "signup",
                AccessFromScreenEnum.Billing,
                promoCode,
                showProgress,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null"));
        tracker.trackAnalyticsLog(addPaymentCardLog);
    }
}
