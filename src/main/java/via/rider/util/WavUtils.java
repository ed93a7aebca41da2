/*
 * Changes the rider's WAV-required profile flag from a toggle view, optionally after a
 * confirmation dialog. confirmAndToggleWav makes the toggle unclickable and either shows an
 * OK/Cancel dialog or goes straight to applyWavToggle; toggleWav is the same path without a
 * profile-update listener. applyWavToggle sets the flag on the passed profile, reports busy
 * through stateChangedListener, sends the update, then on success refreshes the account and
 * feature toggles before reporting idle. On failure it shows the server's announcement or error
 * text and, once that is dismissed, hands the toggle back through resetToggle.
 */
package via.rider.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.profileupdate.ProfileUpdateListener;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.managers.PlusOneManager;

public class WavUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(WavUtils.class);

    /**
     * Where the change came from; only logWavToggle reads it.
     */
    public enum Source {
        MAP,
        ACCOUNT,
        CONCESSIONS;
    }

    /**
     * Tells the caller the toggle was released without a successful change.
     */
    public interface WavToggleCallback {
        void onComplete();
    }

    public static void toggleWav(@NonNull ViaRiderActivity activity,
                                 @NonNull View wavToggle,
                                 @NonNull RiderProfile tempProfile,
                                 @NonNull ResponseListener<Boolean> stateChangedListener,
                                 final boolean isChecked,
                                 @NonNull ResponseListener<GetAccountResponse> accountResponseListener,
                                 @NonNull ErrorListener errorListener,
                                 @NonNull WavToggleCallback callback,
                                 @NonNull Source source,
                                 boolean showConfirmDialog) {
        // Same flow as confirmAndToggleWav, with no update-profile listener.
        confirmAndToggleWav(activity, wavToggle, tempProfile,
                stateChangedListener, isChecked, null, accountResponseListener,
                errorListener, callback, source, showConfirmDialog);
    }

    public static void confirmAndToggleWav(@NonNull ViaRiderActivity activity,
                                           @NonNull View wavToggle,
                                           @NonNull RiderProfile tempProfile,
                                           @NonNull ResponseListener<Boolean> stateChangedListener,
                                           final boolean isChecked,
                                           @Nullable ResponseListener<UpdateProfileResponse> updateProfileListener,
                                           @NonNull ResponseListener<GetAccountResponse> accountResponseListener,
                                           @NonNull ErrorListener errorListener,
                                           @NonNull WavToggleCallback callback,
                                           @NonNull Source source,
                                           boolean showConfirmDialog) {
        // Made unclickable before any dialog, so further taps cannot start a second change while
        // one is pending.
        wavToggle.setClickable(false);
        if (showConfirmDialog) {
            String message = activity.getString(R.string.wav_toggle_confirmation_text);
            // OK runs applyWavToggle; Cancel makes the toggle clickable again and calls the
            // callback without changing the profile.
            DialogUtils.showAlertWithTwoButtons(activity,
                    message, activity.getString(R.string.ok), (dialog, which) -> applyWavToggle(activity, wavToggle,
                            tempProfile, stateChangedListener, isChecked, updateProfileListener,
                            accountResponseListener, errorListener, callback, source),
                    activity.getString(R.string.cancel), (dialog, which) -> resetToggle(wavToggle, callback), false);
        } else {
            applyWavToggle(activity, wavToggle, tempProfile, stateChangedListener, isChecked,
                    updateProfileListener, accountResponseListener, errorListener, callback, source);
        }
    }

    public static void logWavToggle(boolean isChecked, @NonNull Source source) {
        Map<String, String> value = new HashMap<>();
        value.put("is_wav", isChecked ? "Yes" : "No");
        // Only MAP is logged as "map"; ACCOUNT and CONCESSIONS are both logged as "account".
        value.put("source", Source.MAP.equals(source) ? "map" : "account");
        // Sent as a custom property event of the user-preference type.
        AnalyticsLogger.logCustomProperty("wav_toggle", MParticle.EventType.UserPreference,value);
    }

    /**
     * Used on the error path and when the confirmation is cancelled; the success path re-enables the toggle itself and never calls
     * the callback.
     */
    private static void resetToggle(View wavToggle, WavToggleCallback callback) {
        wavToggle.setClickable(true);
        callback.onComplete();
    }

    private static void applyWavToggle(@NonNull ViaRiderActivity activity,
                                       @NonNull View wavToggle,
                                       @NonNull RiderProfile tempProfile,
                                       @NonNull ResponseListener<Boolean> stateChangedListener,
                                       final boolean isChecked,
                                       @Nullable ResponseListener<UpdateProfileResponse> updateProfileListener,
                                       @NonNull ResponseListener<GetAccountResponse> accountResponseListener,
                                       @NonNull ErrorListener errorListener,
                                       @NonNull WavToggleCallback callback,
                                       @NonNull Source source) {
        wavToggle.setClickable(false);
        // The caller's profile object is changed before the request, so it holds the new flag even
        // if the update fails.
        tempProfile.setWavRequired(isChecked);
        // True marks a change in progress; each completion path below later reports false.
        stateChangedListener.onResponse(true);
        ProfileUtils.sendProfileRequest(activity, tempProfile, new ProfileUpdateListener() {
            @Override
            public void onUpdateSuccess(@NonNull UpdateProfileResponse updateProfileResponse) {
                logger.debug("WAVToggle: state changed");
                // Clears the plus-one types kept for the activity's city after the profile change.
                PlusOneManager.getInstance().clearPlusOneTypes(activity.getCityId());
                if (updateProfileListener != null) {
                    updateProfileListener.onResponse(updateProfileResponse);
                }
                // Shows the message returned with the update.
                DialogUtils.showAlert(activity, updateProfileResponse.getMessage());
                WavUtils.logWavToggle(isChecked, source);
                // The account is fetched again; on success the toggle becomes clickable, and the
                // response is stored in app settings before the listener sees it.
                activity.requestAccount(response -> {
                    wavToggle.setClickable(true);
                    ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(response);
                    accountResponseListener.onResponse(response);
                    // Feature toggles are then re-requested and saved on success; false is
                    // reported on both success and failure, so the busy state always ends once the
                    // request returns.
                    new FeatureTogglesRequest(activity.getCredentialsOrNull(), activity.getCityId(), activity.getClientInfo(), RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                            r -> {
                                activity.getFeatureToggleRepository().save(r);
                                stateChangedListener.onResponse(false);
                            },
                            er -> stateChangedListener.onResponse(false)
                    ).setFailureInvestigation(new RequestFailureInvestigation(getClass(), "requestFeatureToggles")).send();
                }, error -> {
                    // If the account refresh fails, the busy state ends and the error goes to the
                    // caller's listener; the callback is not called here.
                    stateChangedListener.onResponse(false);
                    errorListener.onErrorResponse(error);
                    wavToggle.setClickable(true);
                }, new RequestFailureInvestigation(getClass(), "WavToggle: onCheckedChanged, success"));
            }

            @Override
            public void onError(@NonNull APIError error) {
                logger.error("WAVToggle: can't change state", error);
                // The busy state ends before any dialog is shown.
                stateChangedListener.onResponse(false);

                // Dismissing either dialog below re-enables the toggle and calls the callback.
                DialogInterface.OnClickListener onClickListener = (dialog, which) -> resetToggle(wavToggle, callback);

                // An announcement with a non-empty body is preferred, then the frontend error
                // text; with neither, the toggle is reset at once without a dialog.
                if (error.getAnnouncement() != null && !TextUtils.isEmpty(error.getAnnouncement().getBody())) {
                    String okButtonText = activity.getString(R.string.ok);

                    if (error.getAnnouncement().getButtons() != null && !error.getAnnouncement().getButtons().isEmpty()) {
                        // The label of the last DISMISS button replaces the OK text; e.g. DISMISS
                        // buttons "Close" then "Got it" give "Got it".
                        for (AnnouncementButton button : error.getAnnouncement().getButtons()) {
                            if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                okButtonText = button.getLabel();
                            }
                        }
                    }

                    DialogUtils.showAlertWithButton(activity, error.getAnnouncement().getBody(), okButtonText, onClickListener);
                } else if (!TextUtils.isEmpty(error.getFrontendError())) {
                    DialogUtils.showAlertWithListener(activity, error.getFrontendError(), onClickListener);
                } else {
                    resetToggle(wavToggle, callback);
                }
            }
        });
    }
}
