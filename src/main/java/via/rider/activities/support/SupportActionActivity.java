/*
 * Shows one support issue passed in through the intent, as a SupportAction plus its
 * already-fetched details, and lets the rider act on it by calling the driver, emailing support,
 * opening a web page or asking the server to execute the action. onCreate binds the views, reads
 * both serializable extras into fields, logs an impression and fills the screen; if either extra
 * is missing it finishes at once with a false result. The action button dispatches on the details'
 * action type. The server path shows progress, sends an ExecuteSupportActionRequest and on success
 * shows a dialog whose button finishes with a true result. The two loaded fields are shared state
 * read by every click path.
 */
package via.rider.activities.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import hall.georgia.R;
import via.rider.activities.HistoryActivity;
import via.rider.activities.ToolbarActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.ActivityUtils;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionUtils;

/**
 * Serves as the click listener for the views registered in populateViews; onClick reacts to the
 * action button and the history link.
 */
public class SupportActionActivity extends ToolbarActivity implements View.OnClickListener
{
    /**
     * Boolean result extra written by finishWithResult: false when the screen could not be built,
     * true only after the rider confirms the dialog shown for a server action result.
     */
    public static final String ACTION_EXECUTED_EXTRA = "via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA";
    /**
     * Optional string extra read by getIncidentOrigin; a missing or empty value is reported to
     * analytics as "support_center".
     */
    public static final String EXTRA_ACTIVITY_INCIDENT_ORIGIN = "via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN";
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SupportActionActivity.class);
    /**
     * Both of these serializable extras are required; onCreate finishes the activity when either
     * one is absent.
     */
    public static final String SUPPORT_ACTION_DETAILS_EXTRA = "via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA";
    public static final String SUPPORT_ORIGINAL_ACTION_EXTRA = "via.rider.activities.support.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA";

    /**
     * Contact option values sent with interaction events. The "null" value is used both as the
     * contact option of a server action and as the ride id when none is known.
     */
    private static final String INCIDENT_CONTACT_OPTION_EMAIL = "email";
    private static final String INCIDENT_CONTACT_OPTION_PHONE = "phone";
    private static final String INCIDENT_CONTACT_OPTION_ZD_TICKET = "zd_ticket";
    private static final String INCIDENT_CONTACT_OPTION_NULL_REASON = "null";
    private static final String INCIDENT_ORIGIN_SUPPORT_CENTER = "support_center";
    /**
     * Impression events carry origin, incident type and ride id; interaction events carry incident
     * type, contact option and ride id.
     */
    private static final String ANALYTICS_SUPPORT_CENTER_INCIDENT_IMPRESSION_EVENT_NAME = "support_center_incident_impression";
    private static final String ANALYTICS_SUPPORT_CENTER_INCIDENT_INTERACTION_EVENT_NAME = "support_center_incident_interaction";
    private static final String ANALYTICS_SUPPORT_CENTER_INCIDENT_ORIGIN = "origin";
    private static final String ANALYTICS_SUPPORT_CENTER_INCIDENT_TYPE = "incident_type";
    private static final String ANALYTICS_SUPPORT_CENTER_INCIDENT_RIDE_ID = "ride_id";
    private static final String ANALYTICS_SUPPORT_CENTER_INCIDENT_CONTACT_OPTION = "contact_option";

    /**
     * Full-screen progress overlay, shown while the email intent is prepared or the server request
     * is pending, and hidden in the matching callbacks.
     */
    private RelativeLayout progressLayout;
    /**
     * Stays null when the toolbar is null, so setToolbarTitle checks it before use.
     */
    private CustomTextView toolbarTitleView;
    private CustomTextView issueTitleView;
    private CustomTextView issueSubTextView;
    private CustomButton issueActionButton;
    private ResizableImageView bottomSkylineImage;

    private CustomTextView goToHistoryLink;
    private ImageView noShowLogoImage;

    private View rideDetailsCard;
    private CustomTextView originView;
    private CustomTextView destinationView;
    private CustomTextView rideDateView;
    private CustomTextView rideTimeView;
    private CustomTextView costView;

    /**
     * Filled by loadSupportAction and loadActionDetails in onCreate. The click handlers
     * dereference both without null checks, relying on onCreate having finished the activity when
     * either is null.
     */
    private SupportAction originalSupportAction;
    private GetSupportActionDetailsResponse supportActionDetails;

    /**
     * Holds the pending permission callback from callDriver, so onRequestPermissionsResult must
     * forward results to it.
     */
    private PermissionUtils permissionHelper = new PermissionUtils();

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_support_action;
    }

    @Override
    public int getToolbarResId()
    {
        return R.id.toolbar;
    }

    /**
     * Builds the property map with an anonymous HashMap subclass, which captures this activity so
     * getIncidentOrigin can be called inside it. A ride id of 42 is sent as "42", and a null one
     * as "null".
     */
    private void logIncidentImpression(@NonNull String incidentType, @Nullable Long rideId)
    {
        AnalyticsLogger.logCustomProperty(ANALYTICS_SUPPORT_CENTER_INCIDENT_IMPRESSION_EVENT_NAME, MParticle.EventType.Other, new HashMap<String, String>()
        {{
            this.put(ANALYTICS_SUPPORT_CENTER_INCIDENT_ORIGIN, getIncidentOrigin());
            this.put(ANALYTICS_SUPPORT_CENTER_INCIDENT_TYPE, incidentType);
            this.put(ANALYTICS_SUPPORT_CENTER_INCIDENT_RIDE_ID, rideId == null ? INCIDENT_CONTACT_OPTION_NULL_REASON : String.valueOf(rideId));
        }});
    }

    /**
     * Unlike the impression event, this carries no origin and is logged as a Transaction event.
     */
    private void logIncidentInteraction(@NonNull String incidentType, @NonNull String contactOption, @Nullable Long rideId)
    {
        AnalyticsLogger.logCustomProperty(ANALYTICS_SUPPORT_CENTER_INCIDENT_INTERACTION_EVENT_NAME, MParticle.EventType.Transaction, new HashMap<String, String>()
        {{
            this.put(ANALYTICS_SUPPORT_CENTER_INCIDENT_TYPE, incidentType);
            this.put(ANALYTICS_SUPPORT_CENTER_INCIDENT_CONTACT_OPTION, contactOption);
            this.put(ANALYTICS_SUPPORT_CENTER_INCIDENT_RIDE_ID, rideId != null ? String.valueOf(rideId) : INCIDENT_CONTACT_OPTION_NULL_REASON);
        }});
    }
    /**
     * Blocks repeat taps for a second, then picks the contact path from the action type. The
     * switch has no default, so any other type does nothing. The server path takes the ride id
     * only from the ride summary, not through resolveRideId.
     */
    private void onIssueActionClick(@NonNull GetSupportActionDetailsResponse supportActionDetails)
    {
        LOGGER.debug("Support: issue action click: " + supportActionDetails);
        disableClickTemporarily(issueActionButton);

        switch (supportActionDetails.getExecuteAction().getActionDetailsType())
        {
            case ActionDetailsCall:
                callDriver(supportActionDetails.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsEmail:
                sendFeedbackEmail(supportActionDetails.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
            case ActionDetailsServer:
                executeServerAction(supportActionDetails.getRideSummary() != null ? supportActionDetails.getRideSummary().getRideId() : null, originalSupportAction.getActionId());
                break;
            case ActionDetailsWeb:
                openWebAction(supportActionDetails);
                break;
        }
    }

    /**
     * Does nothing at all, not even logging, when the action has no parameters. The web view
     * extras are passed under literal key strings, which must match what the web view activity
     * reads.
     */
    private void openWebAction(@NonNull GetSupportActionDetailsResponse supportActionDetails)
    {
        if (supportActionDetails.getExecuteAction().getExecuteActionParameters() != null)
        {
            logIncidentInteraction(originalSupportAction.getActionId(), INCIDENT_CONTACT_OPTION_ZD_TICKET, resolveRideId(supportActionDetails));
            Intent webIntent = new Intent(SupportActionActivity.this, SupportCenterWebViewActivity.class);
            webIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", supportActionDetails.getExecuteAction().getExecuteActionParameters().getUrl());
            webIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            startActivitySlide(webIntent);
        }
    }

    /**
     * Progress stays visible until the async email preparation calls back into startEmailIntent,
     * which hides it.
     */
    private void sendFeedbackEmail(@NonNull String supportAddress)
    {
        LOGGER.info("SupportCenter: onSendUsFeedbackClick");
        logIncidentInteraction(originalSupportAction.getActionId(), INCIDENT_CONTACT_OPTION_EMAIL, resolveRideId(supportActionDetails));

        setProgressVisible(true);

        ActivityUtils.sendAboutEmailAsync(credentialsRepository.getCredentials(), supportAddress, getLastKnownRideId(), this::startEmailIntent);
    }
    /**
     * Debounces taps: the view ignores clicks for 1000 ms, and a runnable posted to the view's
     * queue then re-enables it.
     */
    private void disableClickTemporarily(@NonNull View view)
    {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 1000);
    }

    /**
     * Assigns the field as a side effect and returns it, or null when the extra is missing, so
     * onCreate can test and load in one expression.
     */
    private SupportAction loadSupportAction()
    {
        originalSupportAction = (SupportAction) getIntent().getSerializableExtra(SUPPORT_ORIGINAL_ACTION_EXTRA);
        return originalSupportAction;
    }

    private GetSupportActionDetailsResponse loadActionDetails()
    {
        supportActionDetails = (GetSupportActionDetailsResponse) getIntent().getSerializableExtra(SUPPORT_ACTION_DETAILS_EXTRA);
        return supportActionDetails;
    }

    private void setActionButtonText(@NonNull String buttonText)
    {
        issueActionButton.setText(buttonText);
    }

    private void setIssueTitle(@NonNull String title)
    {
        issueTitleView.setText(title);
    }

    /**
     * Null or empty cost text hides the view instead of showing a blank line.
     */
    private void setCostText(@Nullable String costBox)
    {
        if (TextUtils.isEmpty(costBox))
        {
            costView.setVisibility(View.GONE);
        }
        else
        {
            costView.setText(costBox);
            costView.setVisibility(View.VISIBLE);
        }
    }

    private void setRideDateText(@NonNull String date)
    {
        rideDateView.setText(date);
    }

    private void setDestinationText(@NonNull String destination)
    {
        destinationView.setText(destination);
    }

    private void setOriginText(@NonNull String origin)
    {
        originView.setText(origin);
    }

    /**
     * Non-empty time is inserted into the ride-time string resource and shown. Null hides the
     * view, as populateViews does when the ride has a free-text occurrence description.
     */
    private void setRideTimeText(@Nullable String time)
    {
        if (!TextUtils.isEmpty(time))
        {
            rideTimeView.setText(getString(R.string.support_action_ride_time, time));
            rideTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
            rideTimeView.setVisibility(View.GONE);
        }
    }

    private void setIssueSubText(@NonNull String subText)
    {
        issueSubTextView.setText(subText);
    }

    /**
     * A null or empty title falls back to the generic support title.
     */
    private void setToolbarTitle(@Nullable String title)
    {
        if (toolbarTitleView != null)
        {
            toolbarTitleView.setText(TextUtils.isEmpty(title) ? getString(R.string.support_title) : title);
        }
    }

    /**
     * Turns the screen into a confirmation state: the subtext and action button are hidden, and
     * the title becomes the confirmation text. The image is shown even when no icon is given,
     * keeping whatever image it already holds.
     */
    private void showConfirmation(@NonNull String formattedToAddress, @Nullable SupportActionResponseIcon iconType)
    {
        if (iconType != null)
        {
            noShowLogoImage.setImageResource(iconType.getIconResId());
        }

        noShowLogoImage.setVisibility(View.VISIBLE);
        issueSubTextView.setVisibility(View.GONE);
        issueActionButton.setVisibility(View.GONE);

        setIssueTitle(formattedToAddress);
    }

    /**
     * Uses request code 4 with a callback that receives whether the call permission was granted.
     * The number is dialed either way, directly or through the dialer.
     */
    @SuppressLint("MissingPermission")
    private void callDriver(@NonNull String driverPhoneNumber)
    {
        permissionHelper.requestPermissionsWithCallback(this, 4, (hasPermission) -> dialPhone(driverPhoneNumber, hasPermission), PermissionUtils.CALL_PHONE_PERMISSIONS);
    }

    private void setProgressVisible(boolean progressVisible)
    {
        progressLayout.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * When offline, only a connection-error dialog is shown. When online but without credentials,
     * nothing happens: no progress, no log and no request.
     */
    private void executeServerAction(@Nullable Long rideId, @NonNull String supportActionId)
    {
        if (ConnectivityUtils.isConnected(this))
        {
            final Optional<WhoAmI> whoAmI = credentialsRepository.getCredentials();
            if (whoAmI.isPresent())
            {
                setProgressVisible(true);

                logIncidentInteraction(originalSupportAction.getActionId(), INCIDENT_CONTACT_OPTION_NULL_REASON, rideId);
                new ExecuteSupportActionRequest(whoAmI.get(), getCityId(), getClientInfo(), "1", rideId, supportActionId, this::onExecuteSuccess, this::onExecuteError).send();
            }
        }
        else
        {
            DialogUtils.showConnectionError(this);
        }
    }

    /**
     * Always reports RESULT_OK, so callers must read ACTION_EXECUTED_EXTRA to tell a successful
     * action from an early exit.
     */
    private void finishWithResult(boolean actionExecuted)
    {
        LOGGER.debug("SupportCenter: finishing with result == " + actionExecuted);
        setResult(Activity.RESULT_OK, new Intent().putExtra(ACTION_EXECUTED_EXTRA, actionExecuted));
        finish();
    }

    private String getIncidentOrigin()
    {
        String origin = getIntent().getStringExtra(EXTRA_ACTIVITY_INCIDENT_ORIGIN);
        return TextUtils.isEmpty(origin) ? INCIDENT_ORIGIN_SUPPORT_CENTER : origin;
    }

    /**
     * Resolves the ride id in priority order: the details' ride summary first, then the current
     * ride from the repository only when the screen was started in a ride, otherwise null.
     */
    private Long resolveRideId(@Nullable GetSupportActionDetailsResponse supportActionDetails)
    {
        Long rideId = null;

        if (supportActionDetails != null && supportActionDetails.getRideSummary() != null)
        {
            rideId = supportActionDetails.getRideSummary().getRideId();
        }
        else if (isStartedInRide() && rideRepository.getRideId().isPresent())
        {
            rideId = rideRepository.getRideId().orElse(null);
        }

        return rideId;
    }

    /**
     * The dialog button uses the first server-supplied button text, or "ok" when the list is null
     * or empty. The confirmation state is applied behind the dialog, so the screen is already
     * updated before the rider confirms.
     */
    private void showExecuteResult(@NonNull ExecuteSupportActionResponse executeResponse)
    {
        LOGGER.info("SupportCenter: reportAndLogout execute support action response");
        final String buttonText = executeResponse.getButtons() != null && !executeResponse.getButtons().isEmpty() ? executeResponse.getButtons().get(0).getText() : getString(R.string.ok);
        DialogUtils.showTitledAlertWithListener(this, executeResponse.getTitle(), executeResponse.getBody(),
                buttonText, this::onDialogConfirmed);

        if (!TextUtils.isEmpty(executeResponse.getConfirmationText()))
        {
            showConfirmation(executeResponse.getConfirmationText(), executeResponse.getSupportActionResponseIcon());
        }
    }

    /**
     * Registers the click targets, then chooses the icon and title. Actions without parameters get
     * the ACCIDENT icon and the default title.
     */
    private void populateViews(@NonNull SupportAction supportAction, @NonNull GetSupportActionDetailsResponse supportActionDetails)
    {
        goToHistoryLink.setOnClickListener(this);
        issueActionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        if (supportAction.getActionInfo().getActionParameters() != null)
        {
            bottomSkylineImage.setImageResource(supportAction.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setToolbarTitle(supportAction.getActionInfo().getActionParameters().getActionViewTitle());
        }
        else
        {
            // default ui for action without specified icon
            bottomSkylineImage.setImageResource(SupportActionBigIcon.ACCIDENT.getIconResId());
            setToolbarTitle(getString(R.string.support_title));
        }

        setIssueTitle(supportActionDetails.getHeader());
        setIssueSubText(supportActionDetails.getSubHeader());
        setActionButtonText(supportActionDetails.getActionButtonTitle());

        // Without server link text, the history link keeps its text from the layout.
        if (!TextUtils.isEmpty(supportActionDetails.getGoToRideHistoryLinkText()))
        {
            goToHistoryLink.setText(supportActionDetails.getGoToRideHistoryLinkText());
        }

        // Ride fields are filled only when a ride summary exists. If the occurrence description
        // has empty text, its timestamp is formatted into separate date and time lines; otherwise
        // the text goes in the date line and the time line is hidden.
        if (supportActionDetails.getRideSummary() != null)
        {
            setCostText(supportActionDetails.getRideSummary().getAmountChargedStr());

            if (TextUtils.isEmpty(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getText()))
            {
                setRideDateText(DateUtils2.formatDate(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
                setRideTimeText(DateUtils2.formatTime(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
            }
            else
            {
                setRideDateText(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getText());
                setRideTimeText(null);
            }

            setOriginText(supportActionDetails.getRideSummary().getOrigin());
            setDestinationText(supportActionDetails.getRideSummary().getDestination());
        }
    }

    /**
     * Logs before dialing. A granted permission places the call with ACTION_CALL, while a refusal
     * opens the dialer prefilled via ACTION_DIAL. For "555", the URI becomes "tel:555". The
     * Boolean is unboxed, so it must not be null.
     */
    private void dialPhone(String driverPhoneNumber, Boolean hasPermission)
    {
        logIncidentInteraction(originalSupportAction.getActionId(), INCIDENT_CONTACT_OPTION_PHONE, resolveRideId(supportActionDetails));
        Intent intent = new Intent(hasPermission ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + driverPhoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A null response only hides progress: no dialog appears, and the activity stays open.
     */
    private void onExecuteSuccess(ExecuteSupportActionResponse executeSupportActionResponse)
    {
        LOGGER.info("SupportCenter: execute support action response");

        if (executeSupportActionResponse != null)
        {
            showExecuteResult(executeSupportActionResponse);
        }

        setProgressVisible(false);
    }

    /**
     * Hides progress before showing the error, so the overlay does not sit over the dialog.
     */
    private void onExecuteError(APIError executeError)
    {
        LOGGER.error("SupportCenter: execute support action error");
        setProgressVisible(false);
        showErrorDialog(executeError, null);
    }

    /**
     * Any button of the result dialog closes the screen with a true result.
     */
    private void onDialogConfirmed(DialogInterface dialog, int which)
    {
        finishWithResult(true);
    }

    /**
     * When no app can handle the email intent, an alert is shown instead. Progress is hidden in
     * both cases.
     */
    private void startEmailIntent(Intent intent)
    {
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            DialogUtils.showAlert(this, getString(R.string.couldnt_start_email_app));
        }

        setProgressVisible(false);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cbIssueAction:
                onIssueActionClick(supportActionDetails);
                break;

            case R.id.tvGoToHistory:
                LOGGER.debug("Support: go to ride history click");
                disableClickTemporarily(goToHistoryLink);
                startActivitySlide(new Intent(this, HistoryActivity.class));
                break;
        }
    }

    /**
     * Views are bound before the extras are read, because populateViews writes to them
     * immediately. The && short-circuits, so details are not read when the action is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        progressLayout = findViewById(R.id.rlProgressLayout);

        if (toolbar != null)
        {
            toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
        }

        issueTitleView = findViewById(R.id.tvIssueTitle);
        issueSubTextView = findViewById(R.id.tvIssueSubText);
        issueActionButton = findViewById(R.id.cbIssueAction);
        bottomSkylineImage = findViewById(R.id.ivIssueDetailsBottomSkyline);

        goToHistoryLink = findViewById(R.id.tvGoToHistory);
        noShowLogoImage = findViewById(R.id.ivReviewingNoShowLogo);

        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        rideDateView = findViewById(R.id.tvIssueRideDetailsDate);
        rideTimeView = findViewById(R.id.tvIssueRideDetailsTime);
        costView = findViewById(R.id.tvIssueRideDetailsCost);
        originView = findViewById(R.id.tvIssueRideDetailsOrigin);
        destinationView = findViewById(R.id.tvIssueRideDetailsDestination);

        // The impression is logged with the ride summary's id only, before the views are filled.
        if (loadSupportAction() != null && loadActionDetails() != null)
        {
            logIncidentImpression(originalSupportAction.getActionId(), supportActionDetails.getRideSummary() != null ? supportActionDetails.getRideSummary().getRideId() : null);
            populateViews(originalSupportAction, supportActionDetails);
        }
        else
        {
            LOGGER.error("Support: no issue type specified, finishing activity");
            finishWithResult(false);
        }
    }

    /**
     * The superclass runs first, then the result goes to permissionHelper, which invokes the
     * callback stored by callDriver.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected int getHomeIndicatorResId()
    {
        return R.drawable.ic_back_arrow;
    }
}
