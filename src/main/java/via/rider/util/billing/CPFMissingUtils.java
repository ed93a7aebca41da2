/*
 * Handles an API error that carries an announcement. It shows the announcement, and on confirm it
 * requests a web verification session and opens it in WebVerificationActivity. The caller's
 * listeners are told before the dialog shows, after the verification flow starts, and when the
 * flow ends. The StateCallback gets true while the request is in flight and false when either
 * callback returns. An error without an announcement only produces a generic server-error alert.
 */
package via.rider.util.billing;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;

import hall.georgia.R;

import via.rider.activities.WebVerificationActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.walking.StateCallback;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.repository.AccountResponseRepository;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;

public class CPFMissingUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(CPFMissingUtils.class);

    public static void promptForCpf(APIError apiError, ViaRiderActivity activity,
                                    @Nullable OnCompleteListener dismissListener,
                                    @Nullable OnCompleteListener beforeShowDialogListener,
                                    OnCompleteListener onWebPageLoadedListener,
                                    OnCompleteListener onBeforeWebPageProgressBarHiddenListener,
                                    StateCallback webVerificationResponseStateCallback) {
        // With no announcement there is nothing to prompt with, so only the alert is shown and
        // none of the listeners fire.
        if (apiError != null && apiError.getAnnouncement() != null) {
            Announcement announcement = apiError.getAnnouncement();
            logger.debug("onErrorAddCreditCard" + announcement.getBody());
            // Tells the caller just before the announcement dialog is requested.
            beforeShowDialogListener.onComplete(null);

            AnnouncementHandler.showAnnouncementFromScreen(
                    activity, apiError.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementCallback() {
                        @Override
                        public void onConfirm() {
                            // onWebPageLoadedListener is called right after openWebVerification
                            // returns, not from the request's response callback.
                            openWebVerification(announcement.getWebViewState(), activity,
                                    dismissListener, webVerificationResponseStateCallback);
                            onWebPageLoadedListener.onComplete(null);
                        }

                        @Override
                        public void onBack() {
                            // Backing out ends the flow without any request: the caller hears of
                            // the dismissal, and the progress-bar listener fires as well.
                            dismissListener.onComplete(null);
                            onBeforeWebPageProgressBarHiddenListener.onComplete(null);
                        }
                    }, null, AccessFromScreenEnum.Proposal);
        } else {
            DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
        }
    }

    /**
     * Builds a WebVerificationRequest from the announcement's environment and stage, plus the
     * activity's client info, city and locale. The StateCallback brackets the request: true before
     * sending, false in both the error and success callbacks, and dismissListener fires in both as
     * well.
     */
    private static void openWebVerification(final InfraWebVerificationState webVerificationState,
                                            final ViaRiderActivity activity,
                                            final OnCompleteListener dismissListener,
                                            StateCallback webVerificationResponseStateCallback) {
        webVerificationResponseStateCallback.onStateChanged(true);

        new WebVerificationRequest(
                activity.getClientInfo(),
                webVerificationState.getEnv(),
                activity.getCityId(),
                webVerificationState.getStage(),
                LocaleUtils.getLocale(activity),
                null,
                error -> {
                    // On failure the busy state is cleared before the server error dialog is
                    // shown.
                    webVerificationResponseStateCallback.onStateChanged(false);
                    activity.showErrorDialog(error, null);
                    dismissListener.onComplete(null);
                },
                webVerificationResponse -> {
                    // Both URLs are needed: the activity loads the page URL and receives the
                    // success URL as EXTRA_REDIRECT_URL. If either is empty, an alert is shown
                    // instead of the page.
                    if (!TextUtils.isEmpty(webVerificationResponse.getUrl())
                            && !TextUtils.isEmpty(webVerificationResponse.getSuccessRedirectUrl())) {
                        logger.debug("VerificationResponse: opening web verification page");

                        // Double-brace initialisation creates an anonymous Intent subclass so the
                        // extras can be added inline.
                        activity.startActivityForResultSlide(new Intent(activity, WebVerificationActivity.class) {{
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());
                            // Phone details are read from the stored account response through an
                            // unchecked chain of getters, so an account response must already be
                            // saved.
                            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS",
                                    new AccountResponseRepository(activity).getAccountResponse().getRiderAccount().getRiderProfile().getContact().getPhoneDetails());
                            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                            putStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS",
                                    webVerificationResponse.getJavaScriptAllowedDomains());
                            // The analytics source "booking" and the access point Proposal match
                            // the AccessFromScreenEnum.Proposal used when the announcement was
                            // shown.
                            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE",
                                    "booking");
                            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_ACCESS_FROM",
                                    AccessFromScreenEnum.Proposal.getValue());
                        }}, 50);
                    } else {
                        logger.error("VerificationResponse: no URLs specified");

                        DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
                    }

                    // Runs after both branches, so the caller is dismissed whether the page opened
                    // or the alert appeared.
                    dismissListener.onComplete(null);
                    webVerificationResponseStateCallback.onStateChanged(false);
                }).send();
    }
}
