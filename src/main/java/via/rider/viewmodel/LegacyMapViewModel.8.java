package via.rider.viewmodel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import app.viewmodel.TransitionProvider;
import hall.georgia.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.ActivityProvider;
import via.rider.callbacks.RideRequestCallback;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ControllerDispatcher;
import via.rider.controllers.InRideController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.AnnouncementPopupDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.ride.RateLabel;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.GetConfigurationRequest;
import via.rider.frontend.request.GetPopupRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.HeadingLocation;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.util.ActivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.statemachine.State;

/**
 * View model behind the legacy map screen: it turns heartbeat responses into map, ride and
 * feedback UI, and queues welcome, announcement and deeplink messages so that only one is shown at
 * a time.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>>
        implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    private Handler handler;
    private boolean importantHeartbeat;
    private boolean forceHeartBeatRefresh;
    private RideRouteVisualizer routeController;
    private boolean initialized = false;
    private long lastHeartbeatTime;
    private boolean cancellingRide;
    private boolean feedbackPending;
    protected CurrentLocationButton currentLocationButton;
    private boolean hasDropoffEta = false;
    private boolean pendingRefresh;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private Integer lastRating;
    private RideStatus rideStatus;
    private boolean feedbackSubmitted;
    private AcceptedProposalController acceptedProposalController;
    private TripSupportButtonNew tripSupportButton;
    private ControllerDispatcher paymentController;
    private RideSupplier rideSupplier = RideSupplier.VIA;

    private SupportActionsController supportActionsController;
    private GenericBottomSheetView bottomSheetView;

    private RiderStatus riderStatus;

    private MapWrapperLayout mapWrapperLayout;

    private Optional<Announcement> pendingAnnouncement = Optional.empty();

    private Optional<String> pendingMessage = Optional.empty();

    private Optional<String> pendingDeeplinkMessage = Optional.empty();
    private Optional<ProfileDeeplink> pendingProfileDeeplink = Optional.empty();

    private ViaDrawerLayout drawerLayout;

    private ToolbarController mapController;

    private InRideController inRideController;

    private BookRideFlowController bookRideFlowController;
    private RideMapController googleMapController;
    private LottieAnimationView loadingAnimation;
    private LocationCallback locationCallback;
    private LocationCallback backgroundLocationCallback;
    private EtaDelayDialog dialogController;
    private ActivityProvider activityProvider;
    private TextView titleView;

    protected interface MapActionListener {
        void onCancel();

        void onConfirm();
    }

    public void setPendingWelcomeMessage(Optional<String> welcomeMessage) {
        this.pendingMessage = welcomeMessage;
    }

    protected ServicePolygon findPolygonByLocation(LatLng location, boolean shouldNotifyInvalidAddress) {
        ServicePolygon polygon = getRepositoriesContainer().getPolygonsRepository().getPolygonByLocation(location, shouldNotifyInvalidAddress);
        logger.debug("getPolygonByLocation retVal=" + polygon);

        return polygon;
    }

    public void setSupportActionsController(SupportActionsController supportController) {
        this.supportActionsController = supportController;
    }

    /**
     * With no connection, only the no-connection dialog is shown; no progress indicator and no
     * request are started.
     */
    protected void requestWithConnectivityCheck(final WhoAmI credentials, String event, MapActionListener actionListener, boolean isCheckout) {
        if (ConnectivityUtils.isConnected(getActivityProvider().getPaymentActivity())) {
            showProgress();
            new GetPopupRequest(credentials, getCityId(),
                    getClientInfo(), response -> onPopupReceived(event, isCheckout, actionListener, response),
                    error -> onPopupError(actionListener, error)).send();
        } else {
            DialogUtils.showNoConnectionDialog(getActivityProvider().getPaymentActivity(), this::onNoConnectionDialogClick);
        }
    }

    /**
     * True whenever HeartBeatManager reports any ride status, even if no sheet is expanded.
     */
    public boolean isBottomSheetOrDialogShown() {
        return ((HeartBeatManager.getInstance().getRideStatus() != null || (bottomSheetView != null && bottomSheetView.isExpandable())));
    }

    /**
     * The dispatcher is created on first use and the same instance is kept afterwards.
     */
    public ControllerDispatcher getErrorDelegate() {
        if (this.paymentController == null) {
            this.paymentController = new ControllerDispatcher();
        }

        return paymentController;
    }

    public void requestShareConfiguration() {
        logger.debug("Requesting share configuration");
        onToggled(true);
        GetConfigurationRequest request = new GetConfigurationRequest(this.getActivityProvider().getPaymentActivity().getCredentials(),
                getCityId(), getClientInfo(), Arrays.asList("contact_us_email_address"),
                this::handleShareConfiguration,
                this::handleShareConfigurationError);
        request.send();
    }

    @Override
    public void onRouteChanged(@NonNull HeadingLocation location, @Nullable com.google.android.gms.maps.model.LatLng pickup, @Nullable com.google.android.gms.maps.model.LatLng dropOff) {
        if (getMapController() != null) {
            getMapController().onVanLocationChanged(location);
        }
    }

    /**
     * Does nothing while the rating dialog is visible or the activity is finishing.
     */
    protected void showFeedbackIfNeeded(RideFeedbackParcel feedback) {
        // !- Determine if dialog is showing or activity is dead
        if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || this.getActivityProvider().getPaymentActivity().isFinishing()) {
            return;
        }

        // Feedback is sent directly only when the ride is not the last ride recorded and feedback
        // for it has not been sent yet; otherwise any stored pending feedback is handed to the
        // activity.
        if (!getRepositoriesContainer().getLastRideRepository().getLastRideId().equals(feedback.getRideId())
                && !getRepositoriesContainer().getFeedbackRepository().isFeedbackSent(feedback.getRideId())) {
            fetchCredentials(credentials -> sendRideFeedback(feedback, credentials));
        } else if (getRepositoriesContainer().getLastRideRepository().getPendingFeedbackRideId() != null) {
            ActivityUtils.handlePendingFeedback(getActivityProvider().getPaymentActivity());
        }
        // The pending feedback ride id is cleared on every path past the guard, including after
        // the direct send.
        getRepositoriesContainer().getLastRideRepository().clearPendingFeedbackRideId();
    }

    /**
     * Shows at most one pending item per call, in priority order: announcement, then welcome
     * message, then deeplink message, then the profile deeplink notice. When nothing is pending,
     * the map flow continues.
     */
    public void showAdditionalMessages() {
        logger.debug("WELCOME_MESSAGE, showAdditionalMessages");
        // Once an announcement has been shown, every later call returns here, so pending welcome
        // and deeplink messages are not shown by this method again.
        if (initialized) {
            logger.debug("WELCOME_MESSAGE, welcome is shown");
            return;
        }

        if (!getActivityProvider().getPaymentActivity().isFinishing() && pendingAnnouncement.isPresent()) {

            // The flag is set before the dialog is built; only the announcement branch sets it.
            initialized = true;

            AnnouncementPopupDialog dialog = new AnnouncementPopupDialog(getActivityProvider().getPaymentActivity(), pendingAnnouncement.get(),
                    null, this::onAnnouncementViewClicked, this::handleAnnouncementAction);

            // The pending value is cleared before the dialog is shown, so a call made again during
            // showing cannot show it twice.
            pendingAnnouncement = Optional.empty();
            DialogUtils.showDialog(getActivityProvider().getPaymentActivity(), dialog);

        } else if (!getActivityProvider().getPaymentActivity().isFinishing() && pendingMessage.isPresent()) {
            logger.debug("WELCOME_MESSAGE, welcome is present");
            WelcomeMessageDialog messageDialog = new WelcomeMessageDialog(getActivityProvider().getPaymentActivity(),
                    pendingMessage.get(), this::onWelcomeMessageDismissed);

            // The welcome message is marked as shown in the credentials repository before the
            // dialog is displayed, not when it is dismissed.
            getRepositoriesContainer().getCredentialsRepository().setWelcomeMessageShown(true);
            pendingMessage = Optional.empty();

            DialogUtils.showDialog(getActivityProvider().getPaymentActivity(), messageDialog);

        } else {

            if (pendingDeeplinkMessage.isPresent()) {
                logger.debug("Show ride message");
                DialogUtils.showMessageDialog(getActivityProvider().getPaymentActivity(), pendingDeeplinkMessage.get(), this::onRideMessageDismissed);
                pendingDeeplinkMessage = Optional.empty();
            } else if (pendingProfileDeeplink.isPresent()) {
                pendingProfileDeeplink = Optional.empty();
                DialogUtils.showMessageDialog(getActivityProvider().getPaymentActivity(),
                        getApplication().getString(R.string.signup_deeplink_already_logged_msg),
                        this::onDeeplinkMessageDismissed);
            } else
                continueAfterAdditionalMessages();
        }
    }

    /**
     * Returns null when the response or its feedback ride is missing. Driver id, van id and the
     * end-of-ride message are each null when ride details or ride info are absent.
     */
    protected RideFeedbackParcel buildFeedbackParcel(HeartBeatResponse response) {
        RideFeedbackParcel feedbackParcel = null;
            if (response != null && response.getFeedbackRide() != null) {
                RideDetails details = response.getCurrentRideDetails();
                feedbackParcel = new RideFeedbackParcel(response.getFeedbackRide(),
                        (details != null && details.getRideInfo() != null)?details.getRideInfo().getDriverId() : null,
                        (details != null && details.getRideInfo() != null)?details.getRideInfo().getVanId():null,
                        ((details != null)?details.getEndRideFeedbackMessage(): null),
                        response.getRideSupplier());
                }
            return feedbackParcel;
    }

    public void refreshRideDetails() {
        if (hasDropoffEta) {
            if (getRideMapController() != null)
                getRideMapController().resetVanTracking();
        }
    }

    public RideRouteVisualizer getMapController() {
        return routeController;

    }

    public void refreshLayout() {
        restartHeartBeat();
    }

    public void refreshRideViews() {
        refreshRideViews(false);
    }

    /**
     * With no ride map controller, nothing happens.
     */
    public void refreshRideViews(boolean isMarkersVisible) {
        if (getRideMapController() == null) return;
        getRideMapController().setMarkersVisible(isMarkersVisible);
        getRideMapController().clearCurrentMarker();
        getRideMapController().setZoomLevel(getInfoWindowHeight());
    }

    /**
     * The force-refresh flag is always set; forceInRideStatus controls only the important flag.
     */
    protected void sendImportantHeartbeat(boolean forceInRideStatus) {
        this.importantHeartbeat = forceInRideStatus;
        this.forceHeartBeatRefresh = true;
        logger.debug("sendImportantHeartbeat sending Heartbeat");
        sendHeartbeat();
    }

    public void showProfilePaymentView(boolean showFreeTrips) {
        logger.debug("PROFILES, showProfilePaymentView");
        mapController.showProfilePaymentView(false, false, showFreeTrips);
    }

    public void setAcceptedProposalController(AcceptedProposalController acceptedProposalController) {
        this.acceptedProposalController = acceptedProposalController;
    }

    /**
     * Shows the rating and tipping dialog for a finished ride; it returns early if the dialog is
     * already visible or the activity is finishing.
     */
    protected void showRateYourRideDialog(PostRideDataResponse rideData, RideFeedbackParcel feedbackParcel) {
        // !- Determine if dialog is showing or activity is dead
        if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || this.getActivityProvider().getPaymentActivity()
                .isFinishing()) {
            logger.debug(String.format(
                    "showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s",
                    this.getActivityProvider().getPaymentActivity().isFinishing(),
                    (rateYourRideDialog != null && rateYourRideDialog.isShowing())));
            return;
        }
        // close bottomSheet if opened
        if(bottomSheetView != null && bottomSheetView.isExpandable()) {
            logger.debug("closeBottomSheet");
            bottomSheetView.closeBottomSheet();
        }

        // Set feedback RideId
        getRepositoriesContainer().getLastRideRepository().setLastRideId(feedbackParcel.getRideId());
        rateYourRideDialog = new RateYourRideAndTippingDialog(this.getActivityProvider().getPaymentActivity(),
                rideData, new RideRequestCallback() {

            private void sendFeedbackRequest(List<RateLabel> selectedLabels,
                                             RideFeedbackParcel rideFeedbackParcel, Integer selectedStars,
                                             String typedMsg, WhoAmI credentials) {
                // Selected labels become concession ids; null or empty labels give an empty list,
                // not null.
                List<Integer> concessionIds = new ArrayList<>();
                if (!(selectedLabels == null || selectedLabels.isEmpty())) {
                    for (RateLabel label : selectedLabels) {
                        concessionIds.add(label.getId());
                    }
                }
                new AddRideFeedbackRequest(credentials, getCityId(),
                        new RideFeedback(rideFeedbackParcel.getRideId(), null, null, null,
                                selectedStars, null, typedMsg, concessionIds), getClientInfo(),
                        new AddFeedbackListener(rideFeedbackParcel.getRideId()), new FeedbackErrorListener())
                        .send();
            }

            // Skipping the review marks feedback as sent, logs the rating as -1 and sets the
            // user-help last ride id to -1 before the map flow resumes.
            @Override
            public void onCancel() {
                logger.debug("onRateDismissed");
                getRepositoriesContainer().getFeedbackRepository().setFeedbackSent(feedbackParcel.getRideId());
                HashMap<String, String> params = new HashMap<>();
                params.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
                params.put("review_skipped", "Yes");
                params.put("review_rating", "-1");
                AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, params);
                feedbackSubmitted = true;
                Optional<WhoAmI> credentials1 = getRepositoriesContainer().getCredentialsRepository().getCredentials();
                if (credentials1.isPresent()) {
                    long userId = credentials1.get().getId();
                    SerializableUserHelpInfo info = getRepositoriesContainer().getUserHelpRepository().getUserHelpInfoById(userId);
                    if (info != null) {
                        info.setLastRideId(-1L);
                        getRepositoriesContainer().getUserHelpRepository().updateUserHelpInfo(userId, info);
                    }
                }
                LegacyMapViewModel.this.resumeMapFlow();

                if(getRideRepository() != null) getRideRepository().dropIfExist(feedbackParcel.getRideId());

                AnalyticsLogger.logCustomProperty("ride_review_x_button_click",
                        "ride_id", String.valueOf(feedbackParcel.getRideId()), MParticle.EventType.Other);

                onRateYourRideDismissed();
                dispatchEvent(OnRateRideDismissedEvent.class);
            }

            @Override
            public void onRequestSubmitted(@Nullable Integer selectedStars, @Nullable String typedMsg, @Nullable List<RateLabel> selectedLabels,
                                           @Nullable Integer driverTipValue, @Nullable Integer driverTipOption, @Nullable String driverTipSelected, @Nullable String customTip, @NonNull String driverTipSource, @Nullable Boolean dontTip) {
                logger.debug("onRateSubmit");
                HashMap<String, String> params = new HashMap<>();
                params.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
                params.put("review_skipped", "No");
                params.put("review_rating", String.valueOf(selectedStars));
                AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, params);

                // A tip request is sent only when a tip value or option was chosen; the dialog is
                // marked saved first.
                if(driverTipValue != null || driverTipOption != null) {
                    showProgress();
                    rateYourRideDialog.setRatingSaved(true);
                    sendTippingRequest(driverTipValue, driverTipOption, customTip, driverTipSource);
                } else {
                    hideProgress();
                }
                // With no stars selected, the rating is stored as 0, while analytics record the
                // string "null".
                lastRating = selectedStars == null ? 0 : selectedStars;

                KeyboardUtils.hideKeyboard(LegacyMapViewModel.this.getActivityProvider().getPaymentActivity());
                AnalyticsLogger.logCustomEvent("Review rating");
                fetchCredentials(credentials -> sendFeedbackRequest(selectedLabels, feedbackParcel, selectedStars, typedMsg, credentials));

                HashMap<String, String> ride_review_params = new HashMap<>();
                ride_review_params.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
                ride_review_params.put("ride_rating", String.valueOf(selectedStars));
                ride_review_params.put("num_of_labels_chosen", String.valueOf(selectedLabels == null ? 0 : selectedLabels.size()));
                ride_review_params.put("written_review", TextUtils.isEmpty(typedMsg)? "False" : "True");
                if (driverTipSelected != null) {
                    ride_review_params.put("selected_tip_value", driverTipSelected);
                }

                if (dontTip != null) {
                    ride_review_params.put("opt_out_tip", (dontTip) ? "Yes" : "No");
                }
                ride_review_params.put("tip_added",(TextUtils.isEmpty(customTip))? "False" : "True");
                AnalyticsLogger.logCustomProperty("ride_review_submitted", MParticle.EventType.Other, ride_review_params);
                if(getRideRepository() != null) getRideRepository().dropIfExist(feedbackParcel.getRideId());
                dispatchEvent(OnRateRideSubmittedEvent.class);
            }
        });
        // The dialog cannot be closed by back or outside taps; it is closed only through its own
        // callbacks.
        rateYourRideDialog.setCancelable(false);
        rateYourRideDialog.setRideId(feedbackParcel.getRideId());
        // The activity can start finishing between the guard and this point; in that case a cancel
        // event is sent so the state machine does not wait for a dialog that never appears.
        if (!this.getActivityProvider().getPaymentActivity().isFinishing()) {
            logger.debug("showRateYourRideDialog: showing");
            rateYourRideDialog.show();
            AnalyticsLogger.logCustomProperty(
                    "ride_review_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                        put("ride_id", String.valueOf(feedbackParcel.getRideId()));
                        // tripSupportButton must already be set when this line runs.
                        put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                    }});
        } else {
            dispatchEvent(OnRateRideCancelledEvent.class);
        }
    }

    public void sendProposalMessage(String message) {
        AcceptedProposalController controller = getAcceptedProposalController();
        if (controller != null) {
            controller.onDrawerTitleChanged(message);
        }
    }

    /**
     * A heartbeat counts as a change when the ride status held here differs from the one in
     * HeartBeatManager; bypassDuplicationCheck forces a full refresh even when the statuses match.
     */
    public void handleHeartBeat(HeartBeatResponse response, boolean bypassDuplicationCheck) {
        boolean isIdenticalRideProcess = Objects.equals(rideStatus, HeartBeatManager.getInstance().getRideStatus());

        // Objects.equals treats two null statuses as identical, so with no ride on either side the
        // refresh happens only when the caller bypasses the check.
        boolean forceRefresh = !isIdenticalRideProcess || bypassDuplicationCheck;
        // The received hook runs before processing, so anything it updates is already in place
        // when processHeartBeat runs.
        onHeartBeatReceived(response);
        processHeartBeat(response, forceRefresh);
    }

    public void setBookRideFlowController(BookRideFlowController bookRideFlowController) {
        this.bookRideFlowController = bookRideFlowController;
    }

    @Override
    public void onCameraMoveStarted() {
        mapWrapperLayout.updateTalkBack();
    }

    public void setCurrentLocationButton(CurrentLocationButton currentLocationButton) {
        this.currentLocationButton = currentLocationButton;
    }

    /**
     * An empty or null message never queues a dialog; in that case only a pending profile deeplink
     * produces a short message.
     */
    public void showDeeplinkMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            pendingDeeplinkMessage = Optional.of(message);
            // The deeplink message is queued and shown after a 1600 ms delay on the main thread,
            // not right away.
            ActivityUtil.scheduleOnMainThread(this::showWelcomeMessage, 1600L);
        } else if (pendingProfileDeeplink.isPresent()) {
            pendingProfileDeeplink = Optional.empty();
            DialogUtils.showMessage(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(R.string.signup_deeplink_already_logged_msg));
        }
    }

    /**
     * Switching happens only when both an active persona and a next persona exist. The screen is
     * tagged WaitForRide before InRide when both controllers are active.
     */
    public void changePersona() {
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        PersonaInfo choosePersona = ProfileUtils.getNextPersona();
        if (choosePersona != null && personaInfo != null) {
            mapController.prepareForPersonaChange();
            AccessFromScreenEnum accessFromScreenEnum = AccessFromScreenEnum.NotAvailable;
            if (getAcceptedProposalController().isActive()) {
                accessFromScreenEnum = AccessFromScreenEnum.WaitForRide;
            } else if (inRideController.isActive()) {
                accessFromScreenEnum = AccessFromScreenEnum.InRide;
            }

            ProfileUtils.logSwitchProfile(personaInfo, choosePersona, accessFromScreenEnum, HeartBeatManager.getInstance().getRideStatus());

            dispatchEvent(ChangePersonaRequestSent.class);

            new ChoosePersonaRequest(getActivityProvider().getPaymentActivity().getCredentials(), getCityId(),
                    getClientInfo(),
                    choosePersona.getPersonaId(),
                    this::onPersonaChanged, this::showApiError).send();
        }
    }

    public void observePersonaChanges() {
        // The observer is tied to the process lifecycle, so it outlives this screen.
        getRepositoriesContainer().getAccountRepository().observe(ProcessLifecycleOwner.get(), this::onAccountChanged);
    }

    public void setDrawerLayout(ViaDrawerLayout drawer) {
        this.drawerLayout = drawer;
    }

    public void refreshRideStatus() {
        updateRideStatus(true);
    }

    public void handleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }

        // An initial heartbeat can arrive with the launching intent; it is applied at once,
        // skipping the duplicate check.
        if (intent.hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT")) {
            // Set the supplied heartbeat to the map
            HeartBeatResponse heartbeatResponse = (HeartBeatResponse) intent.getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            if (heartbeatResponse != null) {
                handleHeartBeat(heartbeatResponse, true);
                // The extra is removed after use, so a second call with the same intent does not
                // apply the stale heartbeat again.
                intent.removeExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            }
        }

        // After signup this reports a request failure tagged with this class, whatever else the
        // intent carries.
        if (intent.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false)) {
            showRequestFailure(new RequestFailureInvestigation(this.getClass(), "LegacyMapViewModel::handleOnMapActivityCreated"));
        }
    }
}
