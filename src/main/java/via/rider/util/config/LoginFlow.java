/*
 * Sends a rider into one of three login paths, chosen from the rider configuration kept in app
 * settings: the native login screen, a web (SSO) login, or phone-number SMS verification.
 * LoginSettings reads that configuration and picks out the integrations, and its flags decide
 * whether openLoginPage goes straight to SSO or opens LoginActivity. openSsoLogin first asks the
 * backend for a login URL when the integration is SAML, then hands off to loginWithIntegration,
 * which logs analytics and starts WebLoginActivity. sendSmsVerification either skips the request
 * when a settings flag is on or sends StartVerificationRequest, and opens
 * EnterVerificationCodeActivity on success. The progress bar passed in is shown and hidden around
 * each asynchronous step, and the helpers accept a null view.
 */
package via.rider.util.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.LoginPhoneActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.RequestSmsVerificationCodeAnalyticsLog;
import via.rider.callbacks.ProgressListener;
import via.rider.callbacks.SsoLoginUrlCallback;
import via.rider.genericlisteners.ResponseCallback;
import via.rider.configurations.Country;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.request.SsoLoginUrlRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppSettings;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.MParticleTracker;
import via.rider.util.ClientInfoFactory;
import via.rider.util.CountryLocator;
import via.rider.util.DialogUtils;

public final class LoginFlow {
    private static final ViaLogger log = ViaLogger.getLogger(LoginFlow.class);

    /**
     * The click listener does nothing, so the alert only closes when tapped.
     */
    private static void showServerError(ViaRiderActivity activity) {
        DialogUtils.showAlertWithListener(activity, activity.getString(R.string.error_server), (dialog, which) -> {
        });
    }

    /**
     * Accepts a null view because callers pass optional progress bars. Hidden uses GONE rather
     * than INVISIBLE, so the view gives up its layout space.
     */
    private static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only from the PhoneVerificationGeneralError branch of sendSmsVerification. The
     * message is built from the dialed number, the app version name and code, and the city id. The
     * ProgressListener hides the keyboard and shows the progress bar while the dialog's own action
     * runs, then hides the bar. onDismiss may be null.
     */
    private static void showVerificationCodeError(LoginPhoneActivity activity, APIError error, View progressBar, String phoneNumber, DialogInterface.OnClickListener onDismiss) {
        DialogUtils.showPhoneVerificationError(activity, activity.getString(R.string.verify_phone_enter_verification_code, phoneNumber, ClientInfoFactory.getVersionName(activity), ClientInfoFactory.getVersionCode(activity), activity.getCityId()), (PhoneVerificationGeneralError) error,
                new ProgressListener() {
                    @Override
                    public void onStart() {
                        KeyboardUtils.hideKeyboard(activity);
                        setViewVisible(progressBar, true);
                    }

                    @Override
                    public void onFinish() {
                        setViewVisible(progressBar, false);
                    }
                },
                (dialog, which) -> {
                    if (onDismiss != null) {
                        onDismiss.onClick(dialog, which);
                    }
                });
    }

    /**
     * Same as new LoginSettings().load(), which reads the configuration stored in app settings.
     */
    public static LoginSettings loadSettings() {
        LoginSettings settings = new LoginSettings();
        settings.load();
        return settings;
    }

    /**
     * The phone code is put in front of the local number before formatting, so phoneNumber must
     * not already contain it. For example, code "44" and number "7700900000" give "447700900000",
     * which is then passed to formatPhoneNumber.
     */
    public static PhoneDetails buildPhoneDetails(Country country, String phoneNumber) {
        return new PhoneDetails(country.getIso(), CountryLocator.formatPhoneNumber(country.getPhoneCode() + phoneNumber), country.getPhoneCode());
    }

    /**
     * The request runs asynchronously. Both outcomes go to the callback, and are dropped when the
     * callback is null.
     */
    private static void fetchSsoLoginUrl(ViaRiderActivity activity, String integrationName, SsoLoginUrlCallback callback) {
        new SsoLoginUrlRequest(activity.getCityId(), activity.getClientInfo(), integrationName, response -> {
            if (callback != null) {
                callback.onSuccess(response);
            }
        }, error -> {
            if (callback != null) {
                callback.onError(error);
            }
        }).send();
    }

    /**
     * The caller's analytics are merged after "3rd_party_name", so a caller key with that same
     * name replaces the integration name.
     */
    private static void logLoginLinkClick(String integrationName, Map<String, String> analytics) {
        Map<String, String> properties = new ArrayMap<>();
        properties.put("3rd_party_name", integrationName);
        if (analytics != null) {
            properties.putAll(analytics);
        }
        AnalyticsLogger.logCustomProperty("login_button_webpage_link", MParticle.EventType.Transaction, properties);
    }

    /**
     * Hides the progress bar first so it does not stay spinning behind the error alert.
     */
    private static void showSsoError(View progressBar, ViaRiderActivity activity) {
        setViewVisible(progressBar, false);
        showServerError(activity);
    }

    private static void openLoginScreen(ViaRiderActivity activity, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint, LoginSettings settings) {
        final Intent intent = LoginActivity.createIntent(activity, entryPoint, settings.isLoginEnabled(), settings.hasIntegration(), settings.hasGoogleIntegration(), settings.isSignUpDisabled());
        // Passes a pending proposal deeplink from the current screen on to the login screen, so it
        // survives the hand-off.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        activity.startActivitySlide(intent);
    }

    public static void openLoginPage(ViaRiderActivity activity,
                                     View progressBar,
                                     LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        log.debug("openLoginPage");

        // Without a connection no settings are read and no screen opens; only the connection error
        // is shown.
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionErrorWithListener(activity, null);
            return;
        }
        LoginSettings settings = new LoginSettings();
        settings.load();
        // When automatic custom login is on but no non-Google integration was found, this call
        // does nothing: no screen opens and no message is shown.
        if (settings.isAutomaticCustomLogin()) {
            final Integration integration = settings.getIntegration();
            final String integrationName = settings.getIntegrationName();
            if (integration != null) {
                // Analytics is null here, so the click log records only the integration name.
                openSsoLogin(activity, progressBar, integration, integrationName, null);
            }
        } else {
            openLoginScreen(activity, entryPoint, settings);
        }
    }

    private static void openPhoneNumberScreen(ViaRiderActivity activity) {
        log.debug("openLoginPage");

        // The only caller, openPhoneLoginPage, has already checked connectivity, so this check
        // repeats it.
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionErrorWithListener(activity, null);
            return;
        }
        final Intent intent = LoginPhoneActivity.createIntent(activity);
        activity.startActivitySlide(intent);
    }

    public static void openPhoneLoginPage(ViaRiderActivity activity) {
        log.debug("openPhoneLoginPage");

        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionErrorWithListener(activity, null);
            return;
        }
        openPhoneNumberScreen(activity);
    }

    /**
     * integration must be non-null, because its web type is read at once. For SAML the login URL
     * is fetched fresh from the backend and written into the Integration object with setLoginUrl;
     * any other type uses the URL the integration already holds.
     */
    public static void openSsoLogin(ViaRiderActivity activity,
                                    View progressBar,
                                    final Integration integration,
                                    final String integrationName,
                                    final Map<String, String> analytics) {
        log.debug("openSSOLogin");

        if ("SAML".equals(integration.getWebIntegrationType())) {
            setViewVisible(progressBar, true);
            fetchSsoLoginUrl(activity, integrationName, new SsoLoginUrlCallback() {
                @Override
                public void onSuccess(@NonNull GetSSOLoginUrlResponse response) {
                    setViewVisible(progressBar, false);
                    String url = response.getUrl();
                    // A null or empty URL is handled the same way as a request error.
                    if (!TextUtils.isEmpty(url)) {
                        integration.setLoginUrl(url);
                        loginWithIntegration(activity, integration, integrationName, analytics);
                    } else {
                        showSsoError(progressBar, activity);
                    }
                }

                @Override
                public void onError(APIError error) {
                    showSsoError(progressBar, activity);
                }
            });
        } else {
            // Hides a progress bar that a caller may have shown earlier, since no network wait
            // follows on this branch.
            setViewVisible(progressBar, false);
            loginWithIntegration(activity, integration, integrationName, analytics);
        }
    }

    /**
     * The bundle already holds the phone details put in by sendSmsVerification. The screen's
     * result comes back to this activity under request code 376.
     */
    private static void openVerificationCodeScreen(LoginPhoneActivity activity, Bundle arguments, boolean isTriggeredByRider) {
        Intent intent = new Intent(activity, EnterVerificationCodeActivity.class);
        intent.putExtras(arguments);
        intent.putExtra("triggered_by_rider", isTriggeredByRider);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.PHONE_NUMBER_SCREEN);
        activity.startActivityForResultSlide(intent, 376);
    }

    public static void loginWithIntegration(ViaRiderActivity activity, Integration selectedIntegration, String integrationName, Map<String, String> analyticsProperties) {
        // Analytics are logged only when the device is online, right before the web login opens,
        // so offline clicks are not counted.
        if (ConnectivityUtils.isConnected(activity)) {
            logLoginLinkClick(integrationName, analyticsProperties);
            openWebLogin(activity, selectedIntegration, integrationName);
        } else {
            DialogUtils.showConnectionError(activity);
        }
    }

    private static void openWebLogin(ViaRiderActivity activity, Integration selectedIntegration, String integrationName) {
        log.debug("WebLogin: login with IDM click");
        Intent intent = new Intent(activity, WebLoginActivity.class);
        // Same deeplink carry-over as in openLoginScreen, so a web login keeps the pending
        // proposal too.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.log_in_title));
        // In response-code mode the substring "response_mode=form_post" is removed from the URL as
        // plain text. For example, "...?a=1&response_mode=form_post" becomes "...?a=1&". Otherwise
        // the URL is used unchanged.
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", selectedIntegration.isResponseCode() ? selectedIntegration.getLoginUrl().replace("response_mode=form_post", "") : selectedIntegration.getLoginUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", selectedIntegration.getRedirectUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE", selectedIntegration.isResponseCode());
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", integrationName);
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", selectedIntegration.getWebIntegrationType());
        activity.startActivitySlideOptional(intent, true);
    }

    /**
     * Phone details go into the bundle before either branch runs, so the verification screen gets
     * them either way. The callback receives Boolean true on the flag branch and the response
     * object on the request branch, so callers must accept both.
     */
    public static void sendSmsVerification(LoginPhoneActivity activity,
                                           Bundle bundle,
                                           AppSettings appSettings,
                                           View progressBar,
                                           String phoneNumber,
                                           Country country,
                                           ResponseCallback callback) {
        setViewVisible(progressBar, true);
        bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", buildPhoneDetails(country, phoneNumber));
        // When isFlagTwoEnabled is true, the progress bar is shown and hidden again within this
        // same call.
        if (appSettings.isFlagTwoEnabled()) {
            log.debug("SMSVerification: fake verification mechanism");
            // No request is sent; the verification screen is opened directly
            openVerificationCodeScreen(activity, bundle, false);
            setViewVisible(progressBar, false);
            callback.onResponse(true);
        } else {
            // The number is sent unformatted as phone code plus local number, unlike the formatted
            // number kept in PhoneDetails. The last argument is the sign-up type, with
            // "email_password" given to resolveOrElse as the fallback.
            new StartVerificationRequest(null,
                    country.getPhoneCode() + phoneNumber,
                    country.getPhoneCode(),
                    VerificationType.SMS,
                    activity.getCityId(),
                    activity.getClientInfo(),
                    (response) -> {
                        log.debug("SMSVerification: response received");
                        if (response.isSuccess()) {
                            // the sms request analytics are emitted only after a success from the backend
                            final boolean isOtp = ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(activity)
                                    .getSignUpConfigurations().getSignUpType().equals("otp"), false);
                            final String signupType = isOtp ? "otp" : "email_password";
                            MParticleTracker.getInstance().trackAnalyticsLog(new RequestSmsVerificationCodeAnalyticsLog(false,
                                    VerificationType.SMS, PhoneVerificationFlow.PHONE_NUMBER_SCREEN, signupType));
                            // The order is: hide the progress bar, tell the callback, then open
                            // the verification screen.
                            setViewVisible(progressBar, false);
                            callback.onResponse(response);
                            openVerificationCodeScreen(activity, bundle, false);
                        }
                    },
                    (error) -> {
                        log.debug("SMSVerification: error received");
                        // The callback hears about the error before any dialog is chosen.
                        setViewVisible(progressBar, false);
                        callback.onError(error);
                        // handleError may throw. A PhoneVerificationGeneralError gets the
                        // dedicated verification dialog, and any other Throwable gets the generic
                        // error dialog. Both bring the keyboard back when closed. If handleError
                        // returns normally, neither dialog is shown here.
                        try {
                            activity.handleError(error, AccessFromScreenEnum.Login);
                        } catch (PhoneVerificationGeneralError phoneVerificationGeneralError) {
                            showVerificationCodeError(activity, error, progressBar, country.getPhoneCode() + phoneNumber, (dialog, which) -> KeyboardUtils.showKeyboard(activity));
                        } catch (Throwable throwable) {
                            activity.showErrorDialog(error, (dialog, which) -> KeyboardUtils.showKeyboard(activity));
                        }
                    }
                    , ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(activity)
                    .getSignUpConfigurations().getSignUpType(), "email_password")).send();
        }
    }

    /**
     * Login options read from the rider configuration.
     */
    public static class LoginSettings {
        /**
         * Holds the last non-"IDM_GOOGLE" entry the map iteration reached, so with several such
         * entries the map's iteration order decides which one is kept.
         */
        private Integration integration;
        /**
         * Set only from the "IDM_GOOGLE" entry, and null when that entry is absent.
         */
        private Integration googleIntegration;
        /**
         * The configuration used by the read methods below. It may be null, in which case they
         * throw and the public wrappers fall back to their defaults.
         */
        private GetRiderConfigurationResponse riderConfiguration;
        /**
         * The map key of integration, always updated together with it.
         */
        private String integrationName;

        /**
         * Dereferences googleIntegration directly, so getLoginErrorText wraps it in resolveOrNull
         * instead of calling it bare.
         */
        private String readLoginErrorMessage() {
            return googleIntegration.getLoginErrorMessage();
        }

        /**
         * Each read method returns a boxed Boolean that may be null or may throw. The public
         * is-methods resolve them with false as the fallback.
         */
        private Boolean readAutomaticCustomLogin() {
            return riderConfiguration.getLoginConfigurations().isAutomaticCustomLogin();
        }

        private Boolean readDisableSignUp() {
            return riderConfiguration.getLoginConfigurations().isDisableViaSignUp();
        }

        private Boolean readDisableLogin() {
            return riderConfiguration.getLoginConfigurations().isDisableViaLogin();
        }

        public Integration getGoogleIntegration() {
            return googleIntegration;
        }

        public String getLoginErrorText() {
            return ObjectUtils.resolveOrNull(this::readLoginErrorMessage);
        }

        public Integration getIntegration() {
            return integration;
        }

        public String getIntegrationName() {
            return integrationName;
        }

        /**
         * Package-private, so outside code gets settings through LoginFlow.loadSettings.
         */
        LoginSettings load() {
            return apply(null);
        }

        /**
         * A null argument falls back to the stored configuration. If that is also null, every
         * field stays as it was and the flags use their defaults. Fields are never cleared, so a
         * later apply keeps integrations that the new configuration lacks. With keys A,
         * IDM_GOOGLE, B in iteration order, integration ends up as B.
         */
        LoginSettings apply(GetRiderConfigurationResponse riderConfiguration) {
            if (riderConfiguration == null) {
                riderConfiguration = ViaRiderApplication.getInstance().getAppSettings().getRiderConfigurationResponse();
            }
            this.riderConfiguration = riderConfiguration;
            if (riderConfiguration != null) {
                Map<String, Integration> integrations = riderConfiguration.getIntegrations();
                if (integrations != null && integrations.size() > 0) {
                    for (Map.Entry<String, Integration> setIntegration : integrations.entrySet()) {
                        if (setIntegration.getKey().equals("IDM_GOOGLE")) {
                            googleIntegration = integrations.get(setIntegration.getKey());
                        } else {
                            integrationName = setIntegration.getKey();
                            integration = integrations.get(integrationName);
                        }
                    }
                }
            }

            return this;
        }

        public boolean isAutomaticCustomLogin() {
            return ObjectUtils.resolveOrElse(this::readAutomaticCustomLogin, false);
        }

        public boolean isSignUpDisabled() {
            return ObjectUtils.resolveOrElse(this::readDisableSignUp, false);
        }

        /**
         * Inverts the disable-login flag, so login counts as enabled when the flag is missing.
         */
        public boolean isLoginEnabled() {
            return !ObjectUtils.<Boolean>resolveOrElse(this::readDisableLogin, false);
        }

        /**
         * True only when the configuration held an "IDM_GOOGLE" entry.
         */
        public boolean hasGoogleIntegration() {
            return googleIntegration != null;
        }

        public boolean hasIntegration() {
            return integration != null;
        }
    }
}
