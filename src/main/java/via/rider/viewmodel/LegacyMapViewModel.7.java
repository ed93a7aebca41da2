package via.rider.viewmodel;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.viewmodel.TransitionProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mparticle.MParticle;
import hall.georgia.R;
import java.util.HashMap;
import java.util.List;
import via.rider.activities.MapActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.ActivityProvider;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MessageDialog;
import via.rider.components.passengers.ChangePassengersView;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.InterModalTopViewClickEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.WalkingRoute;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.util.ProfileUtils;
import via.rider.util.MParticleIdentity;
import via.rider.util.LocationTracker;
import via.rider.util.DialogUtils;
import via.statemachine.State;

/**
 * Map-screen view model that reacts to heartbeat ride status changes, drives the accepted and
 * boarded ride views, and handles passenger count, concession, persona and support-action
 * responses.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    private ProgressBar progressBar;
    private ToolbarController mapController;
    private TripStateViewModel tripStateViewModel;
    private GoogleMap googleMap;
    private boolean acceptedFlowActive;
    private View etaBubbleView;
    private TextView titleTextView;
    private View contentView;
    private TextView doEtaText;
    private RelativeLayout contentLayout;
    private ImageView centerImageView;
    private boolean walkingPathRequested;
    private boolean hasFirstWalkingRoute;
    private MessageDialog noShowDialog;
    private GenericBottomSheetView bottomSheetView;
    private boolean forceHeartBeatRefresh;
    private Long currentRideId;
    private boolean feedbackPending;
    private Location lastLocation;
    private boolean heartBeatPending;
    private boolean importantHeartbeat;
    private boolean ignoreOneHeartbeatResponse;
    private TicketToggleButtonNew ticketToggleButton;
    private ConcessionViewModel ticketView;
    private boolean cancellingRide;
    private ActivityProvider activityProvider;
    private RideStatus rideStatus;
    private EtaDelayDialog dialogController;
    private RideRouteVisualizer routeController;
    private boolean isInitialized;
    private BookRideFlowController bookRideFlowController;
    private RiderStatus riderStatus;
    private boolean hasPendingRideUpdate;
    private int heartbeatDelayMillis = 30000;
    private RideSupplier rideSupplier = RideSupplier.VIA;
    private boolean initialized = false;

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeat(response, heartBeatPending);
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout();
            getErrorDelegate().handleCancelRideError(error);
            getBookRideFlowController().setCancelButtonEnabled(true);

            // The spinner is hidden and the cancel button is enabled again before dispatching, so
            // the rider can retry whatever kind of error arrived.
            try {
                // Rethrowing the error lets the catch clauses sort it by type. AuthError and
                // RideStatusError must be caught before the general APIError clause, which catches
                // everything else.
                throw error;
            } catch (AuthError autherror) {
                postEvent(AuthErrorEvent.class, autherror);
            } catch (RideStatusError rideStatusError) {
                DialogUtils.showMessageDialog(getActivityProvider().getActivity(), rideStatusError.getMessage(),
                        (dialog, which) -> {});
            } catch (APIError error1) {
                getActivityProvider().getActivity().showApiErrorDialog(error1, (dialog, which) -> retryCancelRide(dialog, which));
            }
        }

        /**
         * A retry from the error dialog only refreshes the layout. It does not send a new cancel
         * request.
         */
        private void retryCancelRide(DialogInterface dialog, int which) {
            logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            refreshLayout();
        }
    }

    /**
     * Handles a cancelled ride reported by the heartbeat, unless the change should be skipped once.
     */
    private void onRideStatusCancelled() {
        logger.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + heartBeatPending);
        // A cancel is applied when the heartbeat reports a status change that is not marked to be
        // ignored, or, when no change is reported, if an earlier cancel was deferred. Otherwise
        // the cancel is recorded in hasPendingRideUpdate so the next heartbeat without a change
        // still clears the ride.
        boolean shouldHandle = (heartBeatPending && !ignoreOneHeartbeatResponse) || (!heartBeatPending && hasPendingRideUpdate);

        if (shouldHandle) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            riderStatus = RiderStatus.NONE;
            currentRideId = null;
            // The deferred flag is cleared here so one deferred cancel is applied once and not on
            // every later heartbeat.
            hasPendingRideUpdate = false;
            rideSupplier = RideSupplier.VIA;
            updateRideViews();
            if (getRideRepository() != null) {
                getRideRepository().drop();
            }
            if (getMapViewController() != null) {
                getMapViewController().clearRideMarkers();
            }
            // After a cancel the heartbeat returns to the 30000 ms default, and it is reset only
            // when a different interval is in effect.
            if (heartbeatDelayMillis != 30000) {
                setHeartbeatInterval(30000, "Ride Canceled");
            }
            resetPickup();
        } else {
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            hasPendingRideUpdate = true;
        }
    }

    private void showAcceptedRideIssue(boolean isBoarded) {
        String acceptedRideIssue = getAcceptedProposalController().getPickupEtaText();
        if (!TextUtils.isEmpty(acceptedRideIssue)) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + acceptedRideIssue);
            // The taxi icon and the ST clock are used only for SHARED_TAXI rides. The clock is
            // hidden once the rider has boarded.
            boolean isSharedVanRide = getAcceptedProposalController().getRideSupplier() == RideSupplier.SHARED_TAXI;
            titleTextView.setText(acceptedRideIssue);
            HeartBeatManager.getInstance().updateEtaWhenHeartBeatStale(getApplication(), titleTextView);
            contentLayout.setVisibility(isSharedVanRide ? View.VISIBLE : View.GONE);
            centerImageView.setImageResource((isSharedVanRide ? R.drawable.ic_pu_clock_st : R.drawable.ic_pu_clock));
            centerImageView.setVisibility(isBoarded ? View.GONE : View.VISIBLE);
        }
    }

    private void confirmBatteryEfficientMode(BatteryEfficientModeReason reason, DialogInterface dialog, int which) {
        startBatteryEfficientMode(reason);
        AnalyticsLogger.logCustomProperty(
                "battery_efficient_mode_turned_on",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("battery_efficient_mode_reason", reason.name());
                }});
    }

    private void onResendVerificationEmailError(APIError error) {
        logger.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
        hideProgressLayout();
        String message;
        // Uses the server's message when there is one, and otherwise a generic server error
        // string.
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        } else {
            message = getActivityProvider().getActivity().getString(R.string.error_server);
        }
        DialogUtils.showMessageDialog(getActivityProvider().getActivity(), message, null);
    }


    private void requestResendVerificationEmail(WhoAmI body) {
        showProgressLayout();
        new ResendEmailVerificationRequest(body, getCityId(), getClientInfo(),
                response -> onResendEmailVerificationSuccess(response),
                error -> onResendVerificationEmailError(error))
                .send();
    }

    /**
     * A reassigned ride redraws the ride views only when the heartbeat reports a status change.
     */
    private void onRideStatusReassigned() {
        logger.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + heartBeatPending);

        if (heartBeatPending) {
            updateRideViews();
            resetPickup();
        }
    }
    /**
     * Runs refreshScreen even when the heartbeat reports no status change. The ride is cleared
     * only when a change is reported.
     */
    private void onRideStatusNoShow(RideDetails rideDetails) {
        logger.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + heartBeatPending);
        if (heartBeatPending) {
            riderStatus = RiderStatus.NONE;
            currentRideId = null;
            stopRideUpdates();
            resetMapViews(true);
            updateRideViews();
            if(!TextUtils.isEmpty(rideDetails.getNoShowMessage())) {
                // Only one no-show dialog is shown at a time. A repeated heartbeat does not stack
                // dialogs while one is still open.
                if (noShowDialog == null || !noShowDialog.isShowing()) {
                    // The ride state is reset when the rider confirms the dialog. With no message
                    // it is reset right away.
                    noShowDialog = DialogUtils.showMessageDialog(getActivityProvider().getActivity(), rideDetails.getNoShowMessage(), (dialog, which) -> onNoShowConfirmed(dialog, which));
                }
            }else{
                resetRideState();
            }
        }
        refreshScreen();
    }

    private void onNoShowConfirmed(DialogInterface dialog, int which) {
        resetRideState();
    }


    /**
     * Clears the ride screen and the accepted ride, returns the supplier to VIA, and then
     * refreshes the layout.
     */
    private void resetRideState() {
        clearRideScreen();
        getAcceptedProposalController().clearAcceptedRide();
        getAcceptedProposalController().resetState();
        rideSupplier = RideSupplier.VIA;
        resetPickup();
        logger.debug("Calling sendExtraHeartbeat() 8");
        refreshLayout();
    }

    private void onPickupMissedAcknowledged(DialogInterface dialog, int which) {
        stopBatteryEfficientMode();
    }

    /**
     * Clears the ride only when the heartbeat reports a change. Markers and the ride repository
     * are dropped only when they exist.
     */
    private void onRideStatusPickupMissed() {
        logger.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + heartBeatPending);

        if (heartBeatPending) {
            riderStatus = RiderStatus.NONE;
            currentRideId = null;
            rideSupplier = RideSupplier.VIA;
            resetPickup();
            resetMapViews(true);

            if (getMapViewController() != null) {
                getMapViewController().clearRideMarkers();
            }
            if (getRideRepository() != null) {
                getRideRepository().drop();
            }
            refreshLayout();
        }
    }

    private LatLngBounds getBoundsForState(State transitionState) {
        LegacyPayload payload = (LegacyPayload) transitionState.getPayload();
        return computeBoundsForState(transitionState,payload);
    }

    private void onChangePassengersResponse(ExpandedFlagEvent expandedFlagEvent,ChangePassengersView changePassengersView,PlusOneManager plusOneManager,GetPassengersTypesResponse body) {
        logger.debug("ChangePassengers: OnResponse");
        // An expanded accepted-ride sheet is collapsed first, so the passengers view can be shown.
        if (expandedFlagEvent != null && expandedFlagEvent.isExpanded()) {
            getAcceptedProposalController().getBottomSheetController().collapse();
        }
        changePassengersView.setPassengersTypes(
                body, ObjectUtils.resolveOrNull(() -> plusOneManager.getCachedPlusOneTypes().getAllPlusOneTypes()));
        changePassengersView.setOnArrowClickListener(this::dismissBottomSheet);
        changePassengersView.setOnConfirmListener(concessionPlusOneResponse -> updatePlusOneCounts(body, concessionPlusOneResponse));
        showPassengerTypes(changePassengersView,body);
    }

    private void onChangePassengersError(ViaRiderActivity activity, APIError error) {
        logger.error("ChangePassengers: onErrorResponse", error);
        activity.showApiErrorDialog(error, (dialog, which) -> collapseBottomSheet(dialog, which));
    }

    private void collapseBottomSheet(DialogInterface dialog, int which) {
        // Sets the bottom sheet to state 5 and notifies its listeners.
        bottomSheetView.setStateAndNotify(5);
    }

    private void updateConcessionToggle() {
        ConcessionToggle concessionToggle = ObjectUtils.resolveOrNull(this::getConcessionToggle);
        if(concessionToggle != null) {
            Integer concessionId = concessionToggle.getConcessionId();
            // Without a configured concession id no request is sent and the toggle stays as it is.
            if(concessionId != null) {
                ticketToggleButton.setClickable(false);
                // The toggle is disabled until the request finishes. The success callback gets the
                // new value and the error callback gets the old one, so the switch can be restored
                // if the request fails.
                final boolean ticketHolder = ticketToggleButton.isSwitchChecked();
                final boolean newTicketHolder = !ticketHolder;
                ticketView.observeSetConcession(getCredentials(), getCityId(), getClientInfo(), getCredentials().getId(), concessionId, newTicketHolder, null, getActivityProvider().getActivity(),
                        this::onConcessionCheckResult,
                        response -> onConcessionSet(newTicketHolder, response),
                        error -> onConcessionError(ticketHolder, error));
            }
        }
    }

    private Boolean shouldDisplayWavToggle() {
        return getRepositoriesContainer().getAppConfigurationRepository().getAppConfigurationMap().shouldDisplayWavToggleInMap();
    }

    private void postInterModalTopViewClick() {
        InterModalData interModalData = ObjectUtils.resolveOrNull(() ->
                HeartBeatManager.getInstance().getLastResponse().getInterModalData());
        // A click event is posted only when the last heartbeat carried intermodal data.
        if (interModalData != null) {
            onInterModalTopViewClickEvent(new InterModalTopViewClickEvent(interModalData));
        }
    }

    private void startEmailIntent(Intent intent) {
        // The toggle is turned off before leaving the app. If no email app is installed, a toast
        // is shown.
        onToggled(false);
        try {
            getActivityProvider().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivityProvider().getActivity(), getActivityProvider().getActivity().getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Picks the camera bounds for a transition. Accepted fits the van and the pickup, Boarded fits
     * the van and the dropoff. Any other state, or any missing coordinate along the chain, falls
     * back to a one-point bounds at the current location.
     */
    private LatLngBounds computeBoundsForState(State transitionState,LegacyPayload payload) {
        HeartBeatResponse lastResponse = payload.getHeartBeatResponse();
        if (lastResponse != null && lastResponse.getCurrentRideDetails() != null
                && lastResponse.getCurrentRideDetails().getRideInfo() != null
                && lastResponse.getCurrentRideDetails().getRideInfo().getVanInfo() != null
                && lastResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation() != null
                && lastResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng() != null) {
            com.google.android.gms.maps.model.LatLng vanLatLng = lastResponse
                    .getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng().getGoogleStyleLatLng();

            if (transitionState instanceof AcceptedState
                    && lastResponse.getCurrentRideDetails().getRideInfo().getPickup() != null
                    && lastResponse.getCurrentRideDetails().getRideInfo().getPickup().getLocation() != null
                    && lastResponse.getCurrentRideDetails().getRideInfo().getPickup().getLocation().getLatlng() != null) {
                return new LatLngBounds.Builder().include(vanLatLng).include(
                        lastResponse.getCurrentRideDetails().getRideInfo().getPickup().getLocation()
                                .getLatlng().getGoogleStyleLatLng()).build();

            } else if (transitionState instanceof BoardedState
                    && lastResponse.getCurrentRideDetails().getRideInfo().getDropoff() != null
                    && lastResponse.getCurrentRideDetails().getRideInfo().getDropoff().getLocation() != null
                    && lastResponse.getCurrentRideDetails().getRideInfo().getDropoff().getLocation().getLatlng() != null) {
                return new LatLngBounds.Builder().include(vanLatLng).include(
                        lastResponse.getCurrentRideDetails().getRideInfo().getDropoff().getLocation()
                                .getLatlng().getGoogleStyleLatLng()).build();
            } else {
                // This is a degenerate bounds around a single point, used when the state has no
                // matching stop.
                return new LatLngBounds.Builder().include(getCurrentLocation().getGoogleStyleLatLng()).build();
            }
        } else {
            return new LatLngBounds.Builder().include(getCurrentLocation().getGoogleStyleLatLng()).build();
        }
    }

    private void onRideCancelConfirmed(DialogInterface dialog, int which) {
        cancelRide();
        resetCancelFlow();
    }
    private void updatePlusOneCounts(GetPassengersTypesResponse body,ConcessionPlusOneResponse concessionPlusOneResponse) {
        // Counts are applied only when the confirm returns a response. A null response changes
        // nothing.
        if (concessionPlusOneResponse != null) {
            onChangePassengersConfirmed(
                    concessionPlusOneResponse.getPlusOneTypesPassengers(),
                    body.getPlusOneTypePassengers(),
                    concessionPlusOneResponse.getPlusOneTypesItems(),
                    body.getPlusOneTypeItems());
        }
    }

    private void onPersonaChanged(ChoosePersonaResponse response) {
        mapController.hideLoading();
        ProfileUtils.applyPersona(response);
        showProfilePaymentView(true);
        MParticleIdentity.updateUserAttributes();
        dispatchEvent(PersonaChangeResponseEvent.class);

    }

    private void onPersonaChangeError(APIError error) {
        mapController.hideLoading();
        // The rethrow sorts the error by type. An AuthError goes to the state machine and any
        // other APIError is shown in a dialog.
        try {
            throw error;
        } catch (AuthError autherror) {
            postEvent(AuthErrorEvent.class, autherror);
        } catch (APIError apiError) {
            getActivityProvider().getActivity().showApiErrorDialog(error, null);
        }
    }

    private void updateScreenForAcceptedState() {
        logger.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
        setupMap();
        riderStatus = RiderStatus.ACCEPTED_RIDE;
        getBookRideFlowController().setBookingPhase(BookingPhase.BOOKED);
        getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.NO_BUTTON);
        acceptedFlowActive = true;
        refreshRideViews();
        startLocationUpdates();
        showAcceptedRideViews();
        if (getMapViewController() != null) {
            getMapViewController().refreshVanMarker();
            getMapViewController().refreshPickupMarker();
            getMapViewController().refreshDropoffMarker();
            getMapViewController().refreshRoute();
        }
        // If the current state does not implement the spinner interface, spinner mode defaults to
        // false.
        mapController.setSpinnerMode((Boolean) resolveFromState(OptionalSpinnerStateInterface.class, ossi -> ossi.isSpinnerMode(), Boolean.FALSE));
        // Scheduled rides are refreshed only when a status change arrives and the city allows
        // prescheduling rides.
        if (heartBeatPending && getRepositoriesContainer().getCityConfiguration().allowPreschedulingRides()) {
            getRepositoriesContainer().getScheduledRidesRepository().refresh();
        }
    }

    /**
     * An auth error goes only to the state machine, and the listener is not called. For any other
     * error the listener receives null, so callers must handle a null account.
     */
    private void onGetAccountError(ResponseListener listener, APIError error) {
        if (error instanceof AuthError) {
            postEvent(AuthErrorEvent.class, error);
        } else {
            getErrorDelegate().handleAccountError(error);
            mapController.onAccountError(error);
            if (listener != null) {
                listener.onResponse(null);
            }

        }
    }

    /**
     * The account is stored and the app config is updated before the listener runs, so the
     * listener sees the new values.
     */
    private void onAccountResponse(ResponseListener listener,GetAccountResponse response) {
        getRepositoriesContainer().getAccountRepository().setAccount(response);
        getAppConfig().updateFromAccount(response);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private void onPassengerCountResponse(GetPassengersTypesResponse response) {
        logger.info("initPassengerCount: Got passenger count");
        List<PlusOneType> plusOneTypePassengers = response.getPlusOneTypePassengers();
        List<PlusOneType> plusOneTypeItems = response.getPlusOneTypeItems();
        // The passenger count is at least 1, because the rider always counts. For example, an
        // empty list gives 1, and a list that counts 0 also gives 1. The item count may be 0.
        int passengerCount = !ListUtils.isEmpty(plusOneTypePassengers)
                ? Math.max(PlusOneManager.countPlusOnes(plusOneTypePassengers), 1) : 1;
        int itemCount = ListUtils.isEmpty(plusOneTypeItems) ? 0 : PlusOneManager.countPlusOnes(plusOneTypeItems);
        Integer itemCountValue = itemCount;
        postEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class, new PlusOneTypesEventPayload(passengerCount, itemCountValue));
    }

    private void onConcessionCheckResult(Boolean result) {
        if(result) {
            showProgressLayout();
        } else {
            hideProgressLayout();
        }
    }

    private ConcessionToggle getConcessionToggle() {
        return getRepositoriesContainer().getAppConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }

    private ConcessionToggle getConcessionToggleSetting() {
        return getRepositoriesContainer().getAppConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }

    private void onSupportActionClick(TripSupportActionsResponse response, TripSupportAction supportAction) {
        logger.debug("SupportCenter: support action item click");
        handleSupportAction(supportAction);
        sendAnalyticsEvent("live_support_menu_click",
                new HashMap<String, String>() {{
                    put("action_type", supportAction.getActionId().name());
                    put("action_title", supportAction.getItemTitle());
                    // The index is 1-based. If the action is not in the list, indexOf returns -1,
                    // so the value logged is 0.
                    put("index_in_list", String.valueOf(response.getSupportActionsList().indexOf(supportAction) + 1));
                }});
    }

    private int getInfoWindowHeight() {
        // Returns 0 unless the bubble exists and the pickup marker's info window is shown.
        return (etaBubbleView == null || getMapViewController().getPickupMarker() == null || !getMapViewController().getPickupMarker().isInfoWindowShown()) ? 0 : etaBubbleView.getHeight();
    }

    private com.google.android.gms.maps.model.LatLng getPickupMarkerPosition() {
        return getMapViewController().getPickupMarker().getPosition();
    }

    private void updateWalkingPathToPickup(com.google.android.gms.maps.model.LatLng pu, com.google.android.gms.maps.model.LatLng loc, RequestFailureInvestigation rfi) {
        logger.debug("updateWalkingPathToPickup called");
        // The path is updated only after a first walking route has been received. Before that,
        // nothing is requested.
        if(!hasFirstWalkingRoute) {
            logger.debug("updateWalkingPathToPickup No need to update path");
        } else {
            com.google.android.gms.maps.model.LatLng currentLoc = loc;

            // If no location was passed in, it falls back to the map's own location. Any failure
            // is logged and leaves the location unknown.
            if (currentLoc == null) {
                try {
                    logger.debug("updateWalkingPathToPickup currentLoc == null");
                    setupMap();
                    Location mLocation = googleMap.getMyLocation();
                    if (mLocation != null) {
                        currentLoc = new com.google.android.gms.maps.model.LatLng(mLocation.getLatitude(),mLocation.getLongitude());
                    }
                } catch (Exception e) {
                    logger.debug("updateWalkingPathToPickup Unable to get my location from map");
                }
            }
            logger.debug("updateWalkingPathToPickup WALKING_PATH: current loc" + (currentLoc == null ? "not known" : (currentLoc.latitude + "," + currentLoc.longitude)));

            // A request is made only when the device is online and a location is known. The pickup
            // is adjusted by the route visualizer when one exists.
            if (ConnectivityUtils.isConnected(getActivityProvider().getActivity()) && currentLoc != null) {

                com.google.android.gms.maps.model.LatLng destination = getRideRouteVisualizer() != null ? getRideRouteVisualizer().adjustPickupLocation(pu) : pu;
                logger.debug("updateWalkingPathToPickup making walking path request");
                tripStateViewModel.getWalkingPathController().requestWalkingPath(getActivityProvider().getActivity(), new WalkingRoute(currentLoc, destination));
            }
        }

        }

    private void createEtaBubbleViews() {
        final LayoutInflater inflater = getActivityProvider().getLayoutInflater();
        // ETA Bubble
        etaBubbleView = inflater.inflate(
                R.layout.bubble_pu_eta, null);
        // The bubble follows the locale's layout direction, so right-to-left languages mirror it.
        etaBubbleView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        titleTextView = etaBubbleView.findViewById(R.id.tvText);
        contentLayout = etaBubbleView.findViewById(R.id.rlTaxiHat);
        centerImageView = etaBubbleView.findViewById(R.id.ivClockIcon);

        // DO Bubble
        contentView = inflater.inflate(R.layout.bubble_do_eta, null);
        doEtaText = contentView.findViewById(R.id.tvText);
    }

    private void sendHeartBeatRequest(WhoAmI whoAmI) {
        // The last location is sent only while location is available, and null is sent otherwise.
        HeartBeatManager.getInstance().sendHeartBeat(getActivityProvider().getActivity(), whoAmI, forceHeartBeatRefresh, getCityId(), LocationTracker.getInstance().isLocationAvailable() ? lastLocation : null, currentRideId, false,
                new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"), new HeartBeatResponseListener(), new HeartBeatErrorListener());

        // A forced refresh applies to one request only and is cleared once the request has been
        // sent.
        forceHeartBeatRefresh = false;
    }

    protected ServicePolygon toWalkingLocation(com.google.android.gms.maps.model.LatLng loc) {return findPolygonByLocation(loc, true);}
}
