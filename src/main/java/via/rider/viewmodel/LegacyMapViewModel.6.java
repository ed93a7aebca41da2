package via.rider.viewmodel;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.GoogleMap;
import com.mparticle.MParticle;
import java.util.HashMap;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.styles.ProposalStyle$ConfirmProposalButtonStyle;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.BookingPhase;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.WalkingRoute;
import via.rider.frontend.entity.ride.OptionGroup;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetEnjoyTheRideScreenStringsRequest;
import via.rider.frontend.request.GetPostRideDataRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.ActivityHost;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.InRideButtonType;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;
import via.rider.util.TimeFormatUtils;
import via.statemachine.State;
import app.viewmodel.TransitionProvider;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    private InRideController inRideController;
    private ProgressBar progressBar;
    protected NavigationDrawerToggle bottomSheetHolder;
    private Integer cachedConcessionId;
    private String feedbackMessage;
    private TripStateViewModel tripStateViewModel;
    private GoogleMap googleMap;
    private Integer cachedInteger;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private View contentView;
    private TextView doEtaText;
    private boolean mapReady;
    private SuggestionsDialog suggestionsDialog;
    private boolean hasFirstWalkingRoute;
    private InRideLocationButton inRideLocationButton;
    private GenericBottomSheetView bottomSheetView;
    private Long currentRideId;
    private Location lastLocation;
    private boolean wasRideStatusChanged;
    private boolean hasActiveRide;
    private boolean ignoreOneHeartbeatResponse;
    private TripSupportButtonNew tripSupportButton;
    private ConcessionViewModel ticketView;
    private boolean cancellingRide;
    private ActivityHost activityHost;
    private EtaDelayDialog etaDelayDialog;
    private RideMapController rideMapController;
    private BookRideFlowController bookRideFlowController;
    private RiderStatus riderStatus;
    private ToolbarController toolbarController;
    private boolean wasHeartbeatSkipped;
    private long passengerCountUpdateTime;
    private boolean hasDropoffEta = false;
    /**
     * This starts at 30000 ms. The accepted and boarded handlers change it through
     * setHeartbeatDelay, and they compare against this field to avoid redundant updates.
     */
    private int heartbeatDelayMillis = 30000;
    private RideSupplier rideSupplier = RideSupplier.VIA;
    private View.OnClickListener clickListener = view -> handleClick(view);

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // The flag is read when the response arrives, not when the request was sent.
            handleHeartBeat(response, wasRideStatusChanged);
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorDelegate().handleError(error);
            hideProgressLayout();
            if (getMapController().getPickupMarker() != null) {
                try {
                    // The error is rethrown so the catch clauses can sort it by type. Auth errors
                    // go to the state machine as an event, and every other API error goes to the
                    // activity. This happens only while a pickup marker is on the map. The generic
                    // handler and progress hiding above always run.
                    throw error;
                } catch (AuthError e) {
                    dispatchEventWithPayload(AuthErrorEvent.class, e);
                } catch (APIError e) {
                    logger.debug("Cancel ride error");
                    getActivityProvider().getActivity().handleApiError(e, null);
                }
            }
        }
    }

    private void requestCancelRide(boolean isRetry, int errorCode, WhoAmI whoAmI) {
        CancelRideRequest cancelRideRequest = new CancelRideRequest(whoAmI, getCityId(), getRideRepository().getRideId().orElse(null), getClientInfo(), rideSupplier,
                new CancelRideResponseListener(isRetry, errorCode), new CancelRideErrorListener());

        cancelRideRequest.send();
    }

    private void onRideButtonClick(View view) {
        handleInRideButtonClick(view);
    }

    private void sendRideFeedback(final RideFeedbackParcel rideFeedbackParcel, WhoAmI whoAmI) {
        new GetPostRideDataRequest(whoAmI,
                getCityId(),
                getClientInfo(),
                rideFeedbackParcel.getRideId(),
                response -> handleFeedbackParamsResponse(rideFeedbackParcel, response),
                error -> handleFeedbackParamsError(error)
        ).send();
    }

    private void onRideFeedbackResult(long rideId, @Nullable OptionGroup options, boolean isRated) {
        // A rating dialog whose rating was not saved is closed before drop-off handling continues.
        if (isDialogShowing() && !rateYourRideDialog.getRatingSaved()) {
            rateYourRideDialog.dismissIfShowing();
        }
        KeyboardUtils.hideKeyboard(getActivityProvider().getActivity());
        handleDropOff();
        // If suggestions are already showing or the activity is finishing, no new dialog is built.
        // The flow goes straight to the inter-modal top view.
        if (suggestionsDialog != null && suggestionsDialog.isShowing() || getActivityProvider().getActivity().isFinishing()) {
            showRequestFailure(new RequestFailureInvestigation(this.getClass(), "onRideFeedbackResult::mSuggestionDialog.isShowing"));
            postInterModalTopViewClick();
        } else {
            // The suggestions dialog is built only when there are options and a nonzero cached
            // concession id. Otherwise an unrated ride falls through to the failure path, and a
            // rated one does nothing more here.
            if (options == null || options.getOptions() == null || cachedConcessionId == null || cachedConcessionId == 0) {
                if (!isRated) {
                    logger.info("Ride feedback message = " + feedbackMessage);
                    showRequestFailure(new RequestFailureInvestigation(this.getClass(), "onRideFeedbackResult::!showingRate"));
                    postInterModalTopViewClick();
                }
            } else {
                suggestionsDialog = new SuggestionsDialog(getActivityProvider().getActivity(), options, new SuggestionsDialog.SuggestionsListener() {
                    @Override
                    public void onSuggestionSelected(String suggestion) {
                        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
                            // Without a connection, the selection is not sent. Dismissing the
                            // no-connection dialog resets the click state so the user can pick
                            // again.
                            DialogUtils.showNoConnectionDialog(getActivityProvider().getActivity(), (dialog1, which) -> onDismissConnectionDialog(dialog1, which));
                        } else {
                            logger.debug("'" + suggestion + "' is clicked");
                            loadWhoAmIAndProceed(rideId, suggestion);
                        }
                    }

                    private void onDismissConnectionDialog(final DialogInterface dialog, final int which) {
                        if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                            suggestionsDialog.resetClickState();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                            suggestionsDialog.dismissIfActive();
                        }
                        logger.info("Ride feedback message = " + feedbackMessage);
                        showRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::onDialogDismissed"));
                        postInterModalTopViewClick();
                    }
                });
                // Because the dialog cannot be cancelled, the user can leave it only through a
                // suggestion or onClose. onClose routes to the same failure/top-view path as the
                // other branches.
                suggestionsDialog.setCancelable(false);

                final Handler handler = new Handler();
                // The dialog is shown 200 ms later rather than immediately. This runs on the
                // Handler of the calling thread's looper.
                handler.postDelayed(() -> showSuggestionsDialog(), 200);


            }
        }
        // The cached concession id is reset after every result, whichever branch ran. A later
        // result therefore shows suggestions only if a new id is cached first.
        cachedConcessionId = 0;
    }

    private void applyRideSupplierStyle(RideSupplier rideSupplier) {
        applyMarkerIcons(rideSupplier, null, null);
    }

    /**
     * The accepted-proposal view takes priority over the in-ride view. When neither is visible,
     * the browse screen name is used.
     */
    private String getScreenName() {
        if (getAcceptedProposalController() != null && getAcceptedProposalController().isViewVisible()) {
            return "wait_for_ride";
        } else if (inRideController != null && inRideController.isViewVisible()) {
            return "in_ride";
        }
        return "map_activity_browse";
    }

    private void disableBookingTrigger(Boolean result) {
        getAcceptedProposalController().setBookingTriggerEnabled(false);
    }

    private void onRetryDialogClick(final DialogInterface dialog, final int newState) {
        ActivityUtil.scheduleOnMainThread(() -> handleWavSupportReferral(), 150L);
    }

    private void applyMarkerIcons(RideSupplier rideSupplier1, @Nullable String proposalText, @Nullable String resolvedSupplyEngine) {
        // Nothing changes when there is no map controller, including the proposal button styles.
        if (getMapController() != null) {
            switch (rideSupplier1) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    Drawable pickupIcon;
                    // The literal comes first, so a null resolvedSupplyEngine simply fails the
                    // comparison. With multi providers, an empty proposal text falls back to the
                    // style's text resource instead of the given text.
                    if ("multi_providers".equals(resolvedSupplyEngine)) {
                        ProposalStyle$ConfirmProposalButtonStyle s = ProposalStyle$ConfirmProposalButtonStyle.INTER_MODAL_PROPOSAL;
                        if (TextUtils.isEmpty(proposalText)) {
                            setProposalButtonStyle(s.getTextId(), s.getProposalButtonBackgroundId(), s.getTextColor());
                        } else {
                            setProposalButtonText(proposalText, s.getProposalButtonBackgroundId(), s.getTextColor());
                        }
                        pickupIcon = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER);
                    } else {
                        // No ride schedule means an immediate request, so the regular proposal
                        // style is used. Any schedule switches to the prebooked style.
                        if (RideScheduleRepository.getInstance().getRideSchedule() == null) {
                            ProposalStyle$ConfirmProposalButtonStyle s = ProposalStyle$ConfirmProposalButtonStyle.VIA_PROPOSAL;
                            setProposalButtonStyle(s.getTextId(), s.getProposalButtonBackgroundId(), s.getTextColor());
                        } else {
                            ProposalStyle$ConfirmProposalButtonStyle s = ProposalStyle$ConfirmProposalButtonStyle.PREBOOKED_PROPOSAL;
                            setProposalButtonStyle(s.getTextId(), s.getProposalButtonBackgroundId(), s.getTextColor());
                        }
                        pickupIcon = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PICKUP_MARKER);
                    }
                    getBookRideFlowController().setBookRideButtonColors();
                    getMapController().setPickupIcon(pickupIcon);
                    getMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                // Supplier cases below this one set only the three marker icons. The proposal
                // button and book-ride colors stay as they were.
                case SHARED_TAXI:
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.SHARED_TAXI_MARKER));
                    getMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_ORIGIN_TAXI));
                    getMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_MARKER));
                    getMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case PUBLIC_TRANSPORT:
                    getMapController().setPickupIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER));
                    getMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                // Any other supplier leaves all icons untouched.
                default:
                    break;
            }
        }
    }

    private boolean isWalkingMapActivatedInPolygon() {
        logger.debug("isWalkingMapActivatedInPolygon called");
        // Returns false when the map controller, the pickup marker, its position or the matching
        // polygon is missing.
        if (getMapController() != null && getMapController().getPickupMarker() != null) {
            com.google.android.gms.maps.model.LatLng latLng = getMapController().getPickupMarker().getPosition();
            if (latLng != null) {
                ServicePolygon servicePolygon = toWalkingLocation(latLng);
                logger.debug("isWalkingMapActivatedInPolygon inside if returning " + (servicePolygon != null && servicePolygon.showWalkingMap()));
                return servicePolygon != null && servicePolygon.showWalkingMap();
            }
        }
        logger.debug("isWalkingMapActivatedInPolygon returning false");
        return false;
    }

    private void onResendEmailVerificationSuccess(ResendEmailVerificationResponse responseContainer) {
        logger.error("requestResendVerificationEmail SUCCEED");
        if (getRepositoriesContainer().getAccountRepository().getAccountInfo().getRiderAccount() != null) {
            getRepositoriesContainer().getAccountRepository().getAccountInfo().getRiderAccount().setEmailVerificationState(responseContainer.getEmailVerificationState());
        }
        hideProgressLayout();
        getRepositoriesContainer().getEmailVerificationRepository().setEmailResent(true);
    }

    private void onRideStatusAccepted(RideDetails rideDetails, HeartBeatResponse out, boolean isEtaDelayVisible) {
        final RideSupplier supplier = out.getRideSupplier();
        final boolean hasBoardingPass = out.getBoardingPass() != null;
        logger.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);
        getAcceptedProposalController().updateFromHeartBeat(out);
        // The accepted event is dispatched only when the state machine is not already in
        // AcceptedState and the map exists. Repeated accepted heartbeats therefore do not re-enter
        // the state or re-register the share listener.
        if (!(getCurrentState() instanceof AcceptedState) && googleMap != null) {
            dispatchEventWithPayload(HbAcceptedEvent.class, out);
            getAcceptedProposalController().setShareClickListener(view -> onShareClicked(view));
        }
        // This is the send time of the last heartbeat, not the time its response arrived.
        long hbTime = HeartBeatManager.getInstance().getLastSentTimeMillis();
        logger.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + hbTime + ", updateTime = " + passengerCountUpdateTime);
        // The passenger count is reported as changed only when the last heartbeat was sent after
        // the recorded update time. A heartbeat sent before the update cannot reflect it yet.
        getAcceptedProposalController().setPassengerCountChanged(hbTime > passengerCountUpdateTime);
        getBookRideFlowController().setCancelAcceptedClickable(true);
        // Screen updates run in two cases. The first is a status change that is not being ignored.
        // The second is a later heartbeat without a status change after an earlier one was skipped
        // (see wasHeartbeatSkipped below).
        if (wasRideStatusChanged && !ignoreOneHeartbeatResponse || !wasRideStatusChanged && wasHeartbeatSkipped) {
            logger.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + ignoreOneHeartbeatResponse + ", mWasHeartbeatSkiped = " + wasHeartbeatSkipped);
            wasHeartbeatSkipped = false;
            currentRideId = null;
            updateScreenForAcceptedState();
            hideProgressLayout();
            refreshInRideViews();
            closeActiveDialog();
        }
        // Outside battery efficient mode, an accepted ride always polls every 10000 ms, instead of
        // the 30000 ms initial value.
        if (!BatteryEfficientModeManager.getInstance().isEfficientModeEnabled()) {
            if (heartbeatDelayMillis != 10000) {
                setHeartbeatDelay(10000, "Ride Accepted");
            }
        } else {
            // In battery efficient mode the heartbeat interval follows how far the van is from the pickup
            try {
                RideTask pickupTask = rideDetails.getRideInfo().getPickup();
                if (pickupTask != null) {
                    // The pickup's internal ETA is in seconds, so it is scaled to milliseconds
                    // before subtracting the current time. For example, an ETA 600 s from now
                    // gives about 600000 ms remaining. A value at or below zero means the ETA has
                    // already passed.
                    long remainingCloseToPickupEvent = pickupTask.getInternalEta() * 1000L - System.currentTimeMillis();
                    // The far interval is chosen while more time remains than the close-van delay.
                    // The close interval is chosen once the remaining time is at or below the
                    // far-van delay. Each branch also checks the current interval, so
                    // setHeartbeatDelay runs only when the interval actually changes.
                    if (remainingCloseToPickupEvent > BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis() &&
                            heartbeatDelayMillis != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis()) {
                        setHeartbeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis(), "Ride Accepted" + " - Battery Efficient" + " - van far");
                    } else if (remainingCloseToPickupEvent <= BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis() &&
                            heartbeatDelayMillis != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis()) {
                        setHeartbeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis(), "Ride Accepted" + " - Battery Efficient" + " - van close");
                    }
                }
            } catch (NullPointerException e) {
                setHeartbeatDelay(10000, "Ride Accepted" + " - battery efficient mode" + " - " + "NullPointerException: " + e.getMessage());
            }
        }
        setWaitingForRide(true);
        // When one response is to be ignored, the accepted-proposal handling is deferred. Setting
        // wasHeartbeatSkipped makes the next heartbeat perform the screen refresh above, even
        // though the status did not change.
        if (!ignoreOneHeartbeatResponse) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            handleAcceptedProposal(rideDetails, supplier, hasBoardingPass, isEtaDelayVisible);
        } else {
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            wasHeartbeatSkipped = true;
        }
    }

    private void requestEnjoyTheRideStrings() {
        showProgressLayout();
        GetEnjoyTheRideScreenStringsRequest getEnjoyTheRideScreenStringsRequest = new GetEnjoyTheRideScreenStringsRequest(getCredentials(),
                getCityId(),
                getClientInfo(),
                response -> onEnjoyRideStringsLoaded(response),
                error -> handleScreenStringsError(error));
        getEnjoyTheRideScreenStringsRequest.send();
    }

    private void dismissBottomSheet(@Nullable View view) {
        if (this.bottomSheetView != null) {
            bottomSheetView.toggleState();
        }
    }

    private void showWelcomeMessage() {
        logger.debug("WELCOME_MESSAGE, show additional messages 1");
        showAdditionalMessages();
    }

    private void onRideStatusBoarded(RideDetails rideDetails, HeartBeatResponse out) {
        logger.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + wasRideStatusChanged);
        getInRideController().handleInterModalData(out);
        // As in the accepted case, the boarded event is dispatched once, only when not already in
        // BoardedState and with the map present.
        if (!(getCurrentState() instanceof BoardedState) && googleMap != null) {
            dispatchEventWithPayload(HbBoardedEvent.class, out);
            getInRideController().setInterModalClickListener(view -> onRideButtonClick(view));
        }
        updateInRideViews();
        if (doEtaText != null) {
            // Any null along the drop-off chain yields null here. A non-positive ETA is treated
            // the same as a missing one.
            Double etaTime = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDropoff().getEtaTime());
            if (etaTime != null && etaTime > 0) {
                @Nullable String time = TimeFormatUtils.formatTime(etaTime);
                doEtaText.setText(time);
                // This flag controls the ETA visibility set below. The general ETA is shown only
                // when no drop-off ETA was found.
                hasDropoffEta = true;
                logger.debug("onRideStatusBoarded, time = " + time);
            } else {
                hasDropoffEta = false;
            }
            refreshRideDetails();
        }
        dismissBoardingPassDialog();
        setWaitingForRide(false);
        // The one-time boarding work runs only on a heartbeat whose ride status changed: tracking,
        // booking phase, supplier, acceptance, location updates and analytics.
        if (wasRideStatusChanged) {
            AldabexTracker.logAndTrackLocation("AldabexSDK: rider boarded, report location", getRepositoriesContainer().getFeatureConfigRepository().isFortedSdkEnabled());
            riderStatus = RiderStatus.ACCEPTED_RIDE;
            currentRideId = null;
            getBookRideFlowController().setBookingPhase(BookingPhase.BOOKED);
            getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.NO_BUTTON);
            updateRideSupplier(rideSupplier);
            // The acceptance flag is written only if not already set, so repeated boardings do not
            // rewrite it.
            if (!getRepositoriesContainer().getAcceptanceRepository().isAccepted()) {
                getRepositoriesContainer().getAcceptanceRepository().setAccepted(true);
            }
            stopLocationUpdates();
            updateEtaVisibility(!hasDropoffEta);
            hasFirstWalkingRoute = false;
            refreshMapState();
            if (getMapController() != null) {
                getMapController().clearPoiOverlay();
            }

            // This anonymous HashMap subclass fills in its entries from an instance initializer.
            // tripSupportButton must be non-null here, or building the map throws.
            AnalyticsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                put("tip_available", (rideDetails != null && rideDetails.getRideInfo() != null &&
                        rideDetails.getRideInfo().isShowTipping()) ? "Yes" : "No");
                put("feed_type", (out.getTaboolaNewsfeedConfig() != null &&
                        out.getTaboolaNewsfeedConfig().isShowTaboolaNewsfeed()) ? "taboola" : "N/A");
            }});
            refreshInRideViews();
            closeActiveDialog();
        }
        // The interval is set on every boarded heartbeat, but setHeartbeatDelay is called only
        // when the value differs from the current one.
        if (!BatteryEfficientModeManager.getInstance().isEfficientModeEnabled()) {
            if (heartbeatDelayMillis != 10000) {
                setHeartbeatDelay(10000, "Ride Boarded");
            }
        } else {
            if (heartbeatDelayMillis != BatteryEfficientModeManager.EfficientHeartbeatDelayType.BOARDED.getHeartbeatDelayInMillis()) {
                setHeartbeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.BOARDED.getHeartbeatDelayInMillis(), "Ride Boarded" + " - battery efficient");
            }
        }
        if (getMapController() != null) {
            com.google.android.gms.maps.model.LatLng dropoffLatLng;
            com.google.android.gms.maps.model.LatLng destinationLatLng =
                    ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDestination().getLatlng().getGoogleStyleLatLng());
            dropoffLatLng = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
            // This applies only on the transition into BoardedState from a different state, and
            // only on a status-change heartbeat. Later boarded heartbeats keep whatever button
            // type the user chose.
            if (getCurrentState() instanceof BoardedState && !(getPreviousState() instanceof BoardedState)) {
                if (wasRideStatusChanged && inRideLocationButton != null) {
                    inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
                }
            }
            logger.debug("BOARDED: dropoffPosition = " + dropoffLatLng);
            // The van marker is placed at the drop-off position. Without a drop-off position, the
            // van and the paddings are left as they were.
            if (dropoffLatLng != null) {
                getMapController().updateVanPosition(dropoffLatLng);
                refreshRideDetails();
                changeMapPaddingsInRide(null);
            }
            // Walking directions are requested only when the route needs updating and the feature
            // is enabled. Both the drop-off and destination points are required, and a missing one
            // is only logged.
            if (getMapController().getWalkingDirections().shouldUpdateRoute(dropoffLatLng) && this.tripStateViewModel.getStateHolder().isWalkingDirectionsEnabled()) {
                if (dropoffLatLng != null && destinationLatLng != null) {
                    this.tripStateViewModel.getStateHolder().requestWalkingDirections(getActivityProvider().getActivity(), new WalkingRoute(dropoffLatLng, destinationLatLng));
                } else {
                    logger.error("Could not fetch dropoff walking directions, dropoff=" + dropoffLatLng + ", destination=" + destinationLatLng);
                }
            }
        }
        // The map state is refreshed at the end of every boarded heartbeat, in addition to the
        // refresh inside the status-change block.
        refreshMapState();
    }

}
