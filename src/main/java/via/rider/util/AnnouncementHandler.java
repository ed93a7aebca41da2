/*
 * Turns an Announcement into a dialog chosen by the actions on its buttons, and reports whether
 * one was shown. showAnnouncementFromScreen is the central dispatcher, and the showApiError* entry
 * points feed it the announcement carried by an APIError. Each private show* method builds one
 * kind of dialog and wraps the caller's optional callback. Where the dialog has an app-side step
 * (opening a screen, a URL or the login page), that step runs before the caller's onConfirm or
 * onBack. Some confirm paths also send analytics events.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.dialog.CancelPrescheduledRideDialog;
import via.rider.dialog.DefaultAnnouncementDialog.AnnouncementCallback;
import via.rider.dialog.DefaultAnnouncementDialog.AnnouncementType;
import via.rider.dialog.GenericAnnouncementDialog;
import via.rider.dialog.LoginScreenAnnouncementDialog;
import via.rider.dialog.MissingCpfAnnouncementDialog;
import via.rider.dialog.MissingCpfDialog;
import via.rider.dialog.PassengersAnnouncementDialog;
import via.rider.dialog.TermsAndConditionsAnnouncementDialog;
import via.rider.dialog.UrlAnnouncementDialog;
import via.rider.tracking.MParticleTracker;
import via.rider.tracking.events.AddPmDialogClickLog;
import via.rider.tracking.events.AddPmDialogImpressionLog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.config.LoginFlow;

public class AnnouncementHandler {
    /**
     * Shared logger, used by the URL dialog to record whether a URL was found.
     */
    private static ViaLogger logger = ViaLogger.getLogger(AnnouncementHandler.class);



    /**
     * Linear scan of the buttons that returns true on the first button whose action equals
     * actionName, and false when none match or the list is empty. actionName is the receiver of
     * equals, so it must not be null; a button whose action is null simply doesn't match.
     */
    public static boolean hasButtonAction(Announcement announcement, AnnouncementButtonAction actionName){
        for(AnnouncementButton actionButton: announcement.getButtons()){
            if(actionName.equals(actionButton.getAction())){
                return true;
            }
        }
        return false;
    }

    /**
     * Has no extra step of its own: confirm and back go straight to the caller's callback, if
     * there is one.
     */
    private static void showCancelPrescheduledRideDialog(ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback) {
        CancelPrescheduledRideDialog announcementDialog = new CancelPrescheduledRideDialog(activity, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                invokeConfirmCallback(callback);
            }

            @Override
            public void onBack() {
                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    /**
     * On confirm, the given view is handed to the login flow when the login page opens.
     */
    private static void showSsoLoginDialog(ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback, View view) {
        PassengersAnnouncementDialog announcementDialog = new PassengersAnnouncementDialog(activity, AnnouncementType.SSO_LOGIN, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                // Opens the login page for each OPEN_SSO_LOGIN button found. The dispatcher routes
                // here only when at least one such button exists.
                for(AnnouncementButton actionButton: announcement.getButtons()){
                    if(AnnouncementButtonAction.OPEN_SSO_LOGIN.equals(actionButton.getAction())){
                        LoginFlow.openLoginPage(activity, view, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);
                    }
                }
                if (callback != null) {
                    callback.onConfirm();
                }
                // Logged with a null url, since this path opens the login page rather than a web
                // page.
                trackSignupFailureCta(null);
            }

            @Override
            public void onBack() {
                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    /**
     * Same flow as the SSO dialog, but keyed on OPEN_LOGIN_SCREEN and using the login-screen
     * dialog. Its confirm sends no analytics event.
     */
    private static void showLoginScreenDialog(ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback, View view) {
        LoginScreenAnnouncementDialog announcementDialog = new LoginScreenAnnouncementDialog(activity, AnnouncementType.SSO_LOGIN, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                for(AnnouncementButton actionButton: announcement.getButtons()){
                    if(AnnouncementButtonAction.OPEN_LOGIN_SCREEN.equals(actionButton.getAction())){
                        LoginFlow.openLoginPage(activity, view, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);
                    }
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onBack() {
                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    /**
     * Confirm opens the ride-credit screen and back opens the card editing screen; in either case
     * the caller's callback is forwarded to afterwards.
     */
    private static void showRideCreditDialog(ViaRiderActivity activity, Announcement announcement, final AnnouncementCallback callback){
        GenericAnnouncementDialog announcementDialog = new GenericAnnouncementDialog(activity, AnnouncementType.RIDE_CREDIT, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                // Go to ride credit screen
                Intent rideCreditIntent = new Intent(activity, RideCreditActivity.class);
                // Tells the ride-credit screen that it was opened from an announcement. The
                // via-pass dialog reuses this same extra key.
                rideCreditIntent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", true);
                // Started for a result with request code 8. The via-pass dialog uses 10, so the
                // two results carry different request codes.
                activity.startActivityForResultSlide(rideCreditIntent, 8);

                invokeConfirmCallback(callback);
            }

            @Override
            public void onBack() {
                // Move to the edit credit card screen
                Intent intent = new Intent(activity, EditCreditCardActivity.class);
                activity.startActivitySlide(intent);

                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    private static void showViaPassDialog(ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback){
        GenericAnnouncementDialog announcementDialog = new GenericAnnouncementDialog(activity, AnnouncementType.VIA_PASS, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                // Go to Via Pass screen
                Intent viaPassIntent = new Intent(activity, ViaPassActivity.class);
                viaPassIntent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", true);
                // Request code 10, distinct from the 8 used for the ride-credit screen. The extra
                // key is the ride-credit one, as above.
                activity.startActivityForResultSlide(viaPassIntent, 10);

                invokeConfirmCallback(callback);
            }

            @Override
            public void onBack() {
                // Move to the edit credit card screen
                Intent intent = new Intent(activity, EditCreditCardActivity.class);
                activity.startActivitySlide(intent);

                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    private static void showOpenUrlDialog(Activity activity, Announcement announcement, AnnouncementCallback callback){
        // Unlike the other dialogs, this one is passed no AnnouncementType.
        UrlAnnouncementDialog announcementDialog = new UrlAnnouncementDialog(activity, null, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                String url = null;
                for(AnnouncementButton actionButton: announcement.getButtons()){
                    // There is no break, so when several buttons are OPEN_URL, the value taken
                    // from the last one is what remains in url.
                    if(AnnouncementButtonAction.OPEN_URL.equals(actionButton.getAction()))
                        url = ObjectUtils.resolveOrNull(() -> actionButton.getActionData().getUrl());
                }

                if (url != null) {
                    // The %1$S conversion upper-cases the URL in this log line only; the Intent
                    // below uses the original string.
                    logger.debug(String.format("url %1$S for announcement %2$s was found. Opening website", url, announcement.getAnnouncementId()));
                    Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(openBrowser);
                } else {
                    logger.error(String.format("url for announcement %1$s was not found", announcement.getAnnouncementId()));
                }

                // The caller's confirm and the analytics event both run whether or not a URL was
                // found.
                if (callback != null) {
                    callback.onConfirm();
                }
                // Records the URL that was opened, or null when none was found.
                trackSignupFailureCta(url);
            }

            @Override
            public void onBack() {
                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    private static void showRiderMissingCpfDialog(ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback){
        MissingCpfDialog announcementDialog = new MissingCpfDialog(activity, AnnouncementType.RIDER_MISSING_CPF, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                invokeConfirmCallback(callback);
            }

            @Override
            public void onBack() {
                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    private static void showAcceptTermsDialog(ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback){
        TermsAndConditionsAnnouncementDialog announcementDialog = new TermsAndConditionsAnnouncementDialog(activity, announcement, new AnnouncementCallback() {
            @Override
            public void onConfirm() {
                invokeConfirmCallback(callback);
            }

            @Override
            public void onBack() {
                invokeBackCallback(callback);
            }
        });
        announcementDialog.show();
    }

    /**
     * Shows the tourist missing-CPF dialog when the error carries an announcement with text;
     * otherwise shows a generic server-error alert. source and placement are used only as
     * analytics properties. An impression is logged before the dialog shows, a click is logged on
     * back, and confirm does nothing.
     */
    public static void showApiErrorOrTouristDialog(ViaRiderActivity activity, APIError error, String source, String placement){

        if (error != null && hasContent(error.getAnnouncement())) {
            MParticleTracker.getInstance().trackAnalyticsLog(new AddPmDialogImpressionLog("add_pm_blocker", "local_users_only", source, placement));
            MissingCpfAnnouncementDialog announcementDialog = new MissingCpfAnnouncementDialog(activity, AnnouncementType.TOURIST_MISSING_CPF, error.getAnnouncement(), new AnnouncementCallback() {
               @Override
               public void onConfirm() {
               }

               @Override
               public void onBack() {
                    MParticleTracker.getInstance().trackAnalyticsLog(new AddPmDialogClickLog("add_pm_blocker", "local_users_only", source, placement, "ok", "back"));
               }
            });
            announcementDialog.show();
        }
        else
            DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
    }

    /**
     * An announcement is showable only if it is non-null and has a non-empty body, title or
     * subtitle; buttons alone are not enough. For example, an empty title with body "Hi" passes,
     * while all three empty fails.
     */
    public static boolean hasContent(Announcement announcement){
        return announcement != null && (!TextUtils.isEmpty(announcement.getBody()) || !TextUtils.isEmpty(announcement.getTitle()) || !TextUtils.isEmpty(announcement.getSubtitle()));
    }

    /**
     * Shortcut for the ACCEPT_TERMS_AND_CONDITIONS action, which the dispatcher checks last.
     */
    public static boolean hasAcceptTermsButton(Announcement announcement){
        return AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.ACCEPT_TERMS_AND_CONDITIONS);
    }


    /**
     * Sends a navigation event whose single url property may be null; HashMap accepts a null
     * value.
     */
    private static void trackSignupFailureCta(@Nullable String url) {
        Map<String, String> signupAnalyticsInfo = new HashMap<>();
        signupAnalyticsInfo.put("url", url);
        AnalyticsLogger.logCustomProperty("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation, signupAnalyticsInfo);
    }

    /**
     * Null-safe forwarders, so any dialog can be given a null caller callback.
     */
    private static void invokeBackCallback(AnnouncementCallback callback) {
        if (callback != null) {
            callback.onBack();
        }
    }

    private static void invokeConfirmCallback(AnnouncementCallback callback) {
        if (callback != null) {
            callback.onConfirm();
        }
    }

    /**
     * Entry point with no source screen; it passes null as accessFrom.
     */
    public static boolean showAnnouncement(@NonNull ViaRiderActivity activity, @NonNull Announcement announcement, AnnouncementCallback callback, View view){
        return showAnnouncementFromScreen(activity, announcement, callback, view, null);
    }

    /**
     * Returns false without showing anything when the announcement has no text or none of the
     * recognised actions. Otherwise one dialog is shown, chosen by the first matching action in
     * the order below. For example, an announcement with both OPEN_URL and
     * ACCEPT_TERMS_AND_CONDITIONS buttons gets the URL dialog.
     */
    public static boolean showAnnouncementFromScreen(@NonNull ViaRiderActivity activity, Announcement announcement, AnnouncementCallback callback, View view, AccessFromScreenEnum accessFrom){
        if (!hasContent(announcement)){
            return false;
        }

        if(AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_URL)) {
            showOpenUrlDialog(activity, announcement, callback);
        } else if(AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_SSO_LOGIN)) {
            showSsoLoginDialog(activity, announcement, callback, view);
        }
        else if(AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_LOGIN_SCREEN)) {
            showLoginScreenDialog(activity, announcement, callback, view);
            // This branch returns false even though the login-screen dialog has been shown, so the
            // result alone does not tell callers that a dialog is visible.
            return false;
        }
        else if(AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_PURCHASE_CREDIT)){
            showRideCreditDialog(activity, announcement, callback);
        }
        else if(AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM)){
            showViaPassDialog(activity, announcement, callback);
        }
        else if(AnnouncementHandler.hasButtonAction(announcement, AnnouncementButtonAction.OPEN_WEBVIEW)){
            // An OPEN_WEBVIEW button leads to the rider missing-CPF dialog.
            showRiderMissingCpfDialog(activity, announcement, callback);
        } 
        else if (hasButtonAction(announcement, AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE)) {
            showCancelPrescheduledRideDialog(activity, announcement, callback);
        }
        else if(AnnouncementHandler.hasAcceptTermsButton(announcement)){
            showAcceptTermsDialog(activity, announcement, callback);
        }
        else
            return false;

        // Reached only after one of the dialog branches above, other than the login-screen one.
        return true;
    }

    /**
     * Shortcuts that pass null for the callback and/or the view.
     */
    public static boolean showApiErrorAnnouncement(@NonNull ViaRiderActivity activity, @NonNull APIError error){
        return showApiErrorAnnouncementWithView(activity, error, null, null);
    }

    public static boolean showApiErrorAnnouncementWithCallback(@NonNull ViaRiderActivity activity, @NonNull APIError error, AnnouncementCallback callback){
        return showApiErrorAnnouncementWithView(activity, error, callback, null);
    }

    public static boolean showApiErrorAnnouncementWithView(@NonNull ViaRiderActivity activity, @NonNull APIError error, AnnouncementCallback callback, View view){
        // Returns false early for an error without announcement text; showAnnouncementFromScreen
        // repeats the same test.
        if (hasContent(error.getAnnouncement())) {
            return showAnnouncementFromScreen(activity, error.getAnnouncement(), callback, view, null);
        }

        return false;
    }
}
