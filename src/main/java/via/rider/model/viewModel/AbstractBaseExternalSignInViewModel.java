/*
 * Holds the shared steps of an external sign-in flow, leaving the provider-specific sign-out to
 * subclasses through clearSignInSession. After a successful web login, logWebLoginSuccess reports
 * the event along two analytics paths. onExistingUser then stores the returned account locally:
 * the AppsFlyer user id, a default help-info record, the credentials and the login flag. onError
 * turns a failed login into a dialog whose button hands control back to the caller's callback.
 */
package via.rider.model.viewModel;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;

import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.logs.authentication.LoginSuccessAnalyticsLog;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;

public abstract class AbstractBaseExternalSignInViewModel extends ViewModel {
    protected static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    /**
     * GoogleSignInViewModel's startSignIn launches its sign-in screen only from the callback
     * passed here.
     */
    public abstract void clearSignInSession(Activity activity, String webClientId, @Nullable OnCompleteListener<Void> callback);

    public void logWebLoginSuccess(final boolean isNewUser, String email, final String partnerName, String id) {
        // Built as an anonymous HashMap subclass. new_user is "1" for a new user and "0"
        // otherwise; for example, isNewUser false gives new_user=0.
        HashMap<String, String> extraInfo = new HashMap<String, String>() {{
            put("3rd_party_name", partnerName);
            put("new_user", isNewUser ? "1" : "0");
        }};
        AnalyticsLogger.logCustomProperty("webpage_login_success", MParticle.EventType.Transaction, extraInfo);
        // The MParticle log always records the source as sso, whereas
        // GoogleSignInViewModel.logSignInAnalytics takes the source from its caller.
        MParticleTracker.getInstance().trackAnalyticsLog(new LoginSuccessAnalyticsLog(id, email, "sso"));
    }

    public void onExistingUser(@NonNull ViaRiderActivity activity, ExistingRiderAccount existingUserData, CredentialsRepository credentialsRepository, LoginEmailRepository loginEmailRepository) {
        logger.debug("SignInViewModel: onExistingUser");
        // getWhosAsking() must be non-null. Its id keys the AppsFlyer user, the help-info record
        // and the saved credentials.
        long userId = existingUserData.getWhosAsking().getId();
        if (PlatformConfigManager.FrameworksHelper.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        }
        // try-with-resources closes the repository once the lookup and insert finish. A record is
        // added only when none exists for this user, so a returning user keeps the stored flags.
        try (UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(activity)) {
            if (userHelpInfoRepository.getUserHelpInfoById(userId) == null) {
                SerializableUserHelpInfo serializableUserHelpInfo = new SerializableUserHelpInfo(userId);
                serializableUserHelpInfo.setWaiveSurchargeThresholdShown(false);
                userHelpInfoRepository.add(serializableUserHelpInfo);
            }
        }
        credentialsRepository.saveCredentials(userId, existingUserData.getWhosAsking().getAuthToken());
        Leanplum.forceContentUpdate();
        loginEmailRepository.setIsIdmLogin(true);
    }

    public void onError(@Nullable via.rider.frontend.entity.ride.Error error, ViaRiderActivity activity, ActionCallback applicationMethod) {
        if (error != null && error.getAnnouncement() != null) {
            Announcement announcement = error.getAnnouncement();
            logger.debug("WebLogin: onError = " + announcement.getBody());
            DialogUtils.showTitledAlertWithListener(
                    activity,
                    announcement.getTitle(),
                    announcement.getBody(),
                    announcement.getButtons().get(0).getLabel(),
                    (dialog, which) -> {
                        if (applicationMethod != null) {
                            applicationMethod.call(null);
                        }
                    }
            );
        } else {
            // With no error or no announcement, a generic server-error text is shown instead. In
            // either dialog, the button runs applicationMethod with null when it is set.
            DialogUtils.showAlertWithListener(activity,
                    activity.getString(R.string.error_server),
                    (dialog, which) -> {
                        if (applicationMethod != null) {
                            applicationMethod.call(null);
                        }
                    }
            );
        }
    }
}
