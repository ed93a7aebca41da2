/*
 * Routes a tapped support action by its list type: it fetches details and opens the action screen,
 * composes a feedback email, opens a help center, or loads a URL in a web view. A controller
 * created in onCreate opens the help center and hides progress after a delay. Progress visibility
 * always goes through onToggled. Analytics events carry a ride id, a ride status and an origin,
 * each read from intent extras with fallbacks. Subclasses supply the ride id and receive the
 * executed flag that the action screen returns under request code 2048.
 */
package via.rider.activities.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import hall.georgia.R;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import via.rider.activities.ToolbarActivity;
import via.rider.adapters.support.SupportCenterAdapter;
import via.rider.callbacks.ToggleListener;
import via.rider.controllers.SupportActionsController;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportLegalLink;
import via.rider.frontend.request.SupportActionDetailsRequest;
import via.rider.frontend.request.SupportActionsListRequest;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.util.ActivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;
import via.rider.util.JsonPayloads;
import via.rider.util.PermissionUtils;

public abstract class BaseSupportActivity extends ToolbarActivity implements SupportCenterAdapter.SupportCenterListener, ToggleListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseSupportActivity.class);
    /**
     * Built in onCreate and null until then, so the action handlers depend on onCreate having run
     * first.
     */
    protected SupportActionsController supportActionsController;
    /**
     * Holds the subscription from the latest help-center tap; a new tap overwrites it, and it is
     * disposed only in finish.
     */
    private Disposable helpCenterDisposable;
    /**
     * Receives the permission results that onRequestPermissionsResult forwards.
     */
    private PermissionUtils permissionHelper = new PermissionUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate so the activity is initialised before being handed to the
        // controller.
        supportActionsController = new SupportActionsController(this, this);
    }

    /**
     * Called from onActivityResult with the flag that SupportActionActivity put in its result.
     */
    protected abstract void onSupportActionExecuted(boolean supportActionExecuted);

    /**
     * Delegates to this class's own ToggleListener callback, so a subclass's onToggled decides how
     * progress is shown.
     */
    private void setProgressVisible(boolean visible) {
        onToggled(visible);
    }

    /**
     * Blocks repeat taps for 1000 ms; a null view, which onSupportActionSelected passes for email
     * actions, is skipped despite the annotation.
     */
    private void disableClickBriefly(@NonNull View button) {
        if(button != null) {
            button.setClickable(false);
            button.postDelayed(() -> button.setClickable(true), 1000L);
        }
    }

    @Override
    public void onSupportActionSelected(@NonNull SupportAction action) {
        LOGGER.debug("SupportCenter: onSupportActionClick " + action);
        AldabexTracker.trackEvent(TrackType.TYPING, JsonPayloads.supportActionJson(action));
        // While offline, nothing is logged as an incident and no action runs; only the connection
        // error dialog appears.
        if (ConnectivityUtils.isConnected(BaseSupportActivity.this)) {
            logIncidentClick(action.getActionId());
            // List types without a case here only get the incident click logged.
            switch (action.getActionInfo().getActionListType()) {
                case ActionTypeView:
                    // Shows progress until the details request answers; the ride id comes from the
                    // subclass.
                    loadActionDetails(action, getRideId());
                    break;
                case ActionTypeEmail:
                    LOGGER.info("SupportCenter: click on platforms email");
                    // No button is passed here, so the click-disabling step does nothing.
                    sendUsFeedback(action, null);
                    break;
                case ActionTypeHelpCenter:
                    LOGGER.info("SupportCenter: click on faq");
                    // Without action parameters the tap has no effect beyond logging.
                    if (action.getActionInfo().getActionParameters() != null) {
                        helpCenterDisposable = supportActionsController.openSupportCenter(action.getActionInfo().getActionParameters().getHelpCenterUrl(), action.getActionInfo().getActionParameters().getCategoryId());
                    }
                    break;
                case ActionTypeWeb:
                    if (action.getActionInfo().getActionParameters() != null) {
                        // Progress is shown, the web view is started with the action URL and the
                        // support title, and then the controller is given false and 500 ms to turn
                        // progress off.
                        setProgressVisible(true);
                        Intent intent = new Intent(this, SupportCenterWebViewActivity.class);
                        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", action.getActionInfo().getActionParameters().getUrl());
                        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
                        startActivitySlide(intent);
                        supportActionsController.toggleAfterDelay(false, 500L);
                    }
                    break;
            }
        } else {
            DialogUtils.showConnectionError(this);
        }
    }

    private void sendFeedbackEmail(String email, View sendUsPlatformsButton) {
        // Builds the email asynchronously from the credentials, the support address and the last
        // known ride id; the resulting intent is launched in the callback.
        ActivityUtils.sendAboutEmailAsync(credentialsRepository.getCredentials(), email, getLastKnownRideId(), (Intent intent) -> {
            startEmailIntent(sendUsPlatformsButton, intent);
        });
    }

    @Override
    public void onItemExpanded(@NonNull int position) {

    }

    /**
     * Yields an empty string when the action, its info, its parameters or the email is missing.
     * For example, a null action returns "".
     */
    private String getSupportEmail(@Nullable SupportAction action) {
        String email = "";
        if (action != null && action.getActionInfo() != null && action.getActionInfo().getActionParameters() != null && !TextUtils.isEmpty(action.getActionInfo().getActionParameters().getSupportEmail())) {
            email = action.getActionInfo().getActionParameters().getSupportEmail();
        }
        return email;
    }

    @Nullable
    protected abstract Long getRideId();

    private String getRideStatusName() {
        // Returns the literal "null" so analytics always gets a string value.
        return HeartBeatManager.getInstance().getRideStatus() == null ? "null" : HeartBeatManager.getInstance().getRideStatus().name();
    }

    /**
     * Passes the tapped action, the details response and every extra of this activity's intent to
     * SupportActionActivity; request code 2048 is matched again in onActivityResult.
     */
    private void onActionDetailsLoaded(SupportAction originalAction, GetSupportActionDetailsResponse actionDetailsResponse) {
        LOGGER.debug("Support: get action details response");
        Intent intent = new Intent(BaseSupportActivity.this, SupportActionActivity.class);
        intent.putExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", originalAction);
        intent.putExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", actionDetailsResponse);
        intent.putExtras(getIntent());
        startActivityForResultSlide(intent, 2048);
        supportActionsController.toggleAfterDelay(false, 500L);
    }

    private void onActionDetailsError(APIError error) {
        LOGGER.error("Support: get action details error");
        // Progress is hidden before the dialog so the spinner does not stay behind it.
        setProgressVisible(false);
        showErrorDialog(error, null);
    }

    private void startEmailIntent(View sendUsPlatformsButton, Intent intent) {
        disableClickBriefly(sendUsPlatformsButton);
        try {
            // If no app can handle the intent, a toast replaces the email screen; in both cases
            // progress is hidden afterwards.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
        setProgressVisible(false);
    }

    protected void logSupportCenterImpression() {
        AnalyticsLogger.logCustomProperty("support_center_impression", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("ride_id", getRideIdParam());
                // A ride status is reported only when the screen was started in a ride and the
                // repository holds a ride id; otherwise the value is "null".
                put("ride_status", isStartedInRide() && rideRepository.getRideId().isPresent() ? getRideStatusName() : "null");
                put("origin", getActivityOrigin());
            }
        });
    }

    protected void logIncidentClick(String incidentId) {
        // A null or empty incident id logs nothing.
        if (!TextUtils.isEmpty(incidentId)) {
            AnalyticsLogger.logCustomProperty("support_center_incident_click", MParticle.EventType.Transaction, new HashMap<String, String>() {
                {
                    put("origin", getIncidentOrigin());
                    put("incident_type", incidentId);
                    put("ride_id", getRideIdParam());
                }
            });
        }
    }

    protected void sendUsFeedback(@NonNull SupportAction action, View sendUsPlatformsButton) {
        LOGGER.info("SupportCenter: onSendUsFeedbackClick");
        // The order matters: the button is locked and progress shown before the asynchronous email
        // build, and startEmailIntent hides the progress again.
        disableClickBriefly(sendUsPlatformsButton);
        setProgressVisible(true);
        sendFeedbackEmail(getSupportEmail(action), sendUsPlatformsButton);
    }

    protected void loadActionDetails(@NonNull SupportAction action, @Nullable Long rideId) {
        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        // Without credentials the method returns silently and shows no progress.
        if (whoAmIOptional.isPresent()) {
            setProgressVisible(true);
            // The success callback opens the action screen and the failure callback shows the
            // error; both keep the tapped action in the closure.
            new SupportActionDetailsRequest(whoAmIOptional.get(), getCityId(), getClientInfo(), "1", rideId, action.getActionId(), (GetSupportActionDetailsResponse response) -> {
                    onActionDetailsLoaded(action, response);
            }, (APIError apiError) -> {
                onActionDetailsError(apiError);
            }).send();
        }
    }

    protected void loadSupportActions(@NonNull WhoAmI whoAmI, @Nullable Long rideId, @NonNull ResponseListener<GetSupportActionsListResponse> responseListener, @NonNull ErrorListener errorListener) {
        // The request is sent at once, and the caller's listeners receive the outcome.
        new SupportActionsListRequest(whoAmI, getCityId(), getClientInfo(), "1", rideId, responseListener, errorListener).send();
    }

    @Override
    public void finish() {
        // Disposes and clears the help-center subscription before finishing, so a pending result
        // is no longer delivered to this activity.
        if (helpCenterDisposable != null) {
            helpCenterDisposable.dispose();
            helpCenterDisposable = null;
        }

        super.finish();
    }

    @Override
    public void onReset() {
        // Logs the same ride id, status and origin properties as the impression event, but under
        // help_center_click.
        AnalyticsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction, new HashMap<String, String>() {
            {
                put("ride_id", getRideIdParam());
                put("ride_status", isStartedInRide() && rideRepository.getRideId().isPresent() ? getRideStatusName() : "null");
                put("origin", getActivityOrigin());
            }
        });
    }

    @Override
    public void onSupportOptionSelected(@NonNull ContactSupportItemOption contactSupportItemOption) {
    }

    @Override
    public void onSupportDetailSelected(@NonNull ContactSupportLegalLink contactSupportLegalLink) {

    }

    @Override
    public void onContactSupportSelected(@NonNull ContactSupportItem contactSupportItem) {
    }

    protected String getActivityOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN");
        // Falls back to "side_menu" when the extra is absent or empty.
        if (TextUtils.isEmpty(origin)) {
            origin = "side_menu";
        }
        return origin;
    }

    protected String getIncidentOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        // Falls back to "support_center" when the extra is absent or empty.
        if (TextUtils.isEmpty(origin)) {
            origin = "support_center";
        }
        return origin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result from SupportActionActivity that carries data; a missing flag
        // reads as false.
        if (requestCode == 2048 && resultCode == RESULT_OK && data != null) {
            boolean actionExecuted = data.getBooleanExtra("via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false);
            onSupportActionExecuted(actionExecuted);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class sees the result first, then the helper.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    protected String getRideIdParam() {
        // Long.MIN_VALUE marks an absent extra. If the extra is absent and the screen was started
        // in a ride with ride 42 stored, the result is "42"; with neither, the result is "null".
        Long rideId = getIntent().getLongExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", Long.MIN_VALUE);
        if (rideId.longValue() == Long.MIN_VALUE && isStartedInRide() && rideRepository.getRideId().isPresent()) {
            rideId = rideRepository.getRideId().orElse(Long.MIN_VALUE);
        }
        return rideId.longValue() != Long.MIN_VALUE ? String.valueOf(rideId) : "null";
    }
}
