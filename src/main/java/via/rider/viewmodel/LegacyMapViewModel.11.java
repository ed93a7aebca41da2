package via.rider.viewmodel;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.RideFlowController;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.PlusOneCountsEvent;
import via.rider.eventbus.event.PlusOneDefaultEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.BoardingPassClickEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.eventbus.event.CollapseProfilePaymentEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.CurrentLocationButtonClickEvent;
import via.rider.eventbus.event.InterModalTopViewClickEvent;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.SearchingScreenOpenedEvent;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.TripSupportActionsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.AddressType;
import via.rider.model.RiderStatus;
import via.rider.repository.FeatureToggleRepository;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.AuthErrorState;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState;
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState;
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState;
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState;
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.util.GeoUtils;
import via.rider.util.InboxBadgeManager;
import via.rider.util.LocationTracker;
import via.rider.util.ActivityUtils;
import app.viewmodel.TransitionProvider;
import app.viewmodel.UiAction;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.TypeAndPayload;
import via.statemachine.interfaces.SpecificStateChangeListener.StateChangeType;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements
        MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(
            LegacyMapViewModel.class);

    /**
     * Zoom used when the camera centers on the current location after map loading.
     */
    private static final int ZOOM_LEVEL_ON_CENTER = 17;

    private Handler handler;

    private boolean isRouteLoaded;
    private LocationCallback backgroundLocationCallback;
    private LocationCallback locationCallback;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private boolean hasFirstWalkingRoute;
    private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onWalkingRouteStarted;
    private AcceptedProposalController acceptedProposalController;

    private TripSupportButtonNew tripSupportButton;
    private BookRideFlowController bookRideFlowController;
    private ToolbarController toolbarController;
    private TripStateViewModel tripStateViewModel;
    private RideFlowController rideFlowController;
    private RideMapController googleMapController;
    private RideRouteVisualizer routeVisualizer;
    private BoardingPassDialog boardingPassDialog;

    protected NavigationDrawerToggle bottomSheetHolder;
    private GenericBottomSheetView bottomSheetView;

    private boolean acceptedFlowActive;
    private RelativeLayout bannerLayout;

    private InRideController inRideController;
    private InRideLocationButton inRideLocationButton;
    private RelativeLayout contentLayout;
    private View contentView;
    private EtaDelayDialog dialogController;
    private SupportActionsController supportActionsController;
    private Optional<String> pendingDeeplinkMessage = Optional.empty();
    private boolean feedbackPending;

    private String acceptProposalMessage;
    private TippingActionEvent pendingTippingEvent;

    private RideStatus rideStatus;
    private RiderStatus riderStatus;
    private boolean hasPendingRideUpdate;
    private boolean cancellingRide;
    private boolean mapReady;
    private long lastHeartbeatTime;

    protected interface CompletionListener {
        void onCompleted();

        void onFailed();
    }

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeat(response, heartBeatPending);
        }
    }

    public void loadRideDetails() {
        fetchCredentials(this::fetchRideDetails);
    }

    public void setPendingMessage(Optional<String> pendingMessage) {
        pendingDeeplinkMessage = pendingMessage;
    }

    protected void startLocationTracking() {
        // Skips tracking when the activity is gone, so no location callback arrives for a
        // destroyed screen.
        if (!ActivityUtils.isActivityAlive(getActivityProvider().getActivity())) {
            return;
        }

        LocationTracker.getInstance().getCurrentLocation(
                (LocationTracker.LocationValueCallback) location -> onCurrentLocationReceived(location));
    }

    public void setRideFlowController(RideFlowController rideFlowController) {
        this.rideFlowController = rideFlowController;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(PlusOneCountsEvent event) {
        FeatureToggleRepository featureToggleRepository = getRepositoriesContainer()
                .getFeatureToggleRepository();
        PlusOneManager plusOneManager = getRepositoriesContainer().getPlusOneManager();
        showProgress();
        // Records the request time before credentials are fetched, so the time marks when the
        // update was asked for.
        lastHeartbeatTime = System.currentTimeMillis();
        fetchCredentials(whoAmI -> sendPassengerCountUpdate(event, featureToggleRepository,
                plusOneManager, whoAmI));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(PlusOneDefaultEvent event) {
        FeatureToggleRepository featureToggleRepository = getRepositoriesContainer()
                .getFeatureToggleRepository();
        PlusOneManager plusOneManager = getRepositoriesContainer().getPlusOneManager();
        showProgress();
        fetchCredentials(whoAmI -> sendPassengerCountEstimate(event, featureToggleRepository,
                plusOneManager, whoAmI));
    }

    @Nullable
    public RideMapController getRideMapController() {
        return googleMapController;
    }

    public void setContainerLayout(RelativeLayout containerLayout) {
        this.bannerLayout = containerLayout;
    }

    public InRideController getInRideController() {
        return inRideController;
    }

    public void setTripSupportButton(TripSupportButtonNew tripSupportButton) {
        this.tripSupportButton = tripSupportButton;
        tripSupportButton.setOnClickListener(this::onSupportButtonClicked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchingForDriverActivityOpenedEvent(SearchingScreenOpenedEvent event) {
        // Opening the search screen marks the route as not loaded, so it is loaded again later.
        isRouteLoaded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(DurationEvent durationEvent) {
        showProgress();
        fetchCredentials(whoAmI -> requestFareInfoPopup(durationEvent, whoAmI));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(BoardingPassClickEvent event) {
        logger.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog));
        // Shows the pass only when the dialog exists and is not already visible, so repeated
        // clicks do not reopen it; once shown it cannot be dismissed by the user.
        if (boardingPassDialog != null && !boardingPassDialog.isShowing()) {
            boardingPassDialog.show();
            boardingPassDialog.setDismissible(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(CurrentLocationButtonClickEvent event) {
        // An expanded sheet is collapsed first and the map is centered only once the collapse is
        // reported, so the sheet does not cover the centered location.
        if (getAcceptedProposalController().isBottomSheetExpanded()) {
            getAcceptedProposalController().setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED, new BottomSheetStateHandler() {
                @Override
                public void onSheetStateChanged(@NonNull View view, int newState) {
                    logger.debug("AcceptedProposal: bottom sheet zoom button, bottom sheet new state: " + newState);
                    getRideMapController().onCenterButtonClick();
                }
            });
        } else {
            getRideMapController().onCenterButtonClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
        logger.debug("onShowWalkingRoute() called");
        LocationTracker.getInstance().getCurrentLocation(new LocationTracker.LocationValueCallback() {
            @Override
            public void onLocationReceived(Location location) {
                logger.debug("Has location for walking route");
                // The walking route is drawn only inside a polygon that allows the walking map and
                // for a fix accurate to within 100; otherwise no route and no location updates
                // start.
                if (isWalkingMapActivatedInPolygon() && isLocationAccurate(location, 100)) {
                    hasFirstWalkingRoute = true;
                    // Without a pickup marker the first path is skipped, but location updates
                    // still start so a later update can draw it.
                    if (getRideMapController().getPickupMarker() != null) {
                        logger.debug("First walking path update");
                        updateWalkingPathToPickup(getVanPosition(), GeoUtils.toGoogleLatLng(location), new RequestFailureInvestigation(getClass(), "onShowWalkingRoute"));
                    }
                    startLocationUpdates();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        if (getRepositoriesContainer().getInboxSettings().isInboxEnabled()) {
            int unreadCount = InboxBadgeManager.countUnreadMessages();
            getRepositoriesContainer().getBadgeCounts().setInboxMessagesCount(unreadCount);
        } else {
            // A disabled inbox always counts as zero unread so it cannot keep the badge visible.
            getRepositoriesContainer().getBadgeCounts().setInboxMessagesCount(0);
        }
        // The badge shows if either prescheduled rides or unread inbox messages are counted above
        // zero.
        toolbarController.setToolbarBadge(getRepositoriesContainer().getBadgeCounts().getPrescheduledRidesCount() > 0 || getRepositoriesContainer().getBadgeCounts().getInboxMessagesCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentEvent event) {
        toolbarController.setProfilePaymentState(false, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(IndexEvent event) {
        logger.debug("Prescheduled rides count change. New value = " + event.getIndex());
        FeatureToggleRepository featureToggleRepository = getRepositoriesContainer()
                .getFeatureToggleRepository();
        getRepositoriesContainer().getBadgeCounts()
                .setPrescheduledRidesCount(featureToggleRepository.allowPreschedulingRides() ? event.getIndex()
                        : 0);
        toolbarController.setToolbarBadge((hasUnreadInbox() || (featureToggleRepository.allowPreschedulingRides() && event.getIndex() > 0)) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterModalTopViewClickEvent(@NonNull InterModalTopViewClickEvent event) {
        postAction(buildRideDetailsAction(event.getInterModalData()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(InRideSupportButtonClickEvent event) {
        logger.debug("SupportCenter: Requesting support actions");
        // The handler is local to this click so that collapsing the sheet can drop only the
        // callbacks posted for this support request, not other main-thread work.
        final Handler handler = new Handler(Looper.getMainLooper());
        final TripSupportOptionsView supportOptions = new TripSupportOptionsView(getActivityProvider().getActivity());
        supportOptions.setLoading(true);

        final TripSupportActionsRequest supportRequest = new TripSupportActionsRequest(getActivityProvider().getActivity().getWhoAmI(),
                getCityId(),
                getClientInfo(),
                "1",
                getActivityProvider().getActivity().getWhoAmI().getId(),
                rideStatus != null ? rideStatus.ordinal() : -1,
                response -> scheduleSupportActions(handler, supportOptions, response),
                error -> onSupportActionsError(handler, supportOptions, error));

        // Collapsing or hiding the sheet cancels the in-flight support request, clears its pending
        // callbacks and hides the options, so a late response cannot repopulate a dismissed sheet;
        // the visibility event is then reported as false to match the true sent below.
        BottomSheetStateHandler bottomSheetStateHandler = new BottomSheetStateHandler() {
            @Override
            public void onSheetStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (supportRequest != null) {
                        logger.debug("SupportCenter: cancel support actions request");
                        handler.removeCallbacksAndMessages(null);
                        supportRequest.cancel();
                        supportOptions.setVisibility(View.GONE);
                        dispatchEventWithPayload(HelpSupportVisibilityChangeEvent.class, false);
                    }
                }
            }
        };

        // The state listener is attached before the sheet is shown so that a collapse during the
        // show transition is already observed.
        bottomSheetView.setStateListener(bottomSheetStateHandler);
        bottomSheetView.hideBlurView();
        bottomSheetView.setCloseStates(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetView.setContentDimmed(false);
        bottomSheetView.showView(
                supportOptions,
                null,
                supportOptions.getViewHeight(),
                true,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_EXPANDED,
                false
        );
        bottomSheetView.setHideable(true);
        bottomSheetView.setDisableUserActions(false);
        bottomSheetView.setCloseButtonVisible(false);
        bottomSheetView.setTouchOutsideClickable(true);
        supportOptions.setOnCloseClickListener(this::onSupportOptionsClosed);

        // The request is sent only after the sheet and its close listener are in place, so any
        // response or error has a visible view to update.
        supportRequest.send();
        trackEvent("live_support_icon_click", null);
        dispatchEventWithPayload(HelpSupportVisibilityChangeEvent.class, true);
        updateCameraToCurrentLocation();
    }

    @Override
    public void onStateChanged(State newState, State previousState,
            StateChangeType stateChangeType) {

        super.onStateChanged(newState, previousState, stateChangeType);

        // this event is handled in TripGlobalViewModel, we must not affect the map
        if (isCurrentStateEntered(AuthErrorState.class)) {
            logger.info("We got an Auth Error. Let TripGlobalViewModel handle it");
            return;
        }

        // Polygon overlays change only on an actual flip of showServiceAreas between two trip
        // states; entering a state with the same flag leaves the overlay untouched, avoiding a
        // redundant refresh.
        if (newState instanceof BaseRiderTripState
                && previousState instanceof BaseRiderTripState
                && getRideMapController() != null && StateChangeType.STATE_ENTERED
                .equals(stateChangeType)) {

            final boolean showServiceAreas =
                    ((BaseRiderTripState) newState).showServiceAreas();
            final boolean previousShowServiceAreas =
                    ((BaseRiderTripState) previousState).showServiceAreas();

            if (showServiceAreas && !previousShowServiceAreas) {
                getRideMapController().refreshPolygon();
            } else if (!showServiceAreas && previousShowServiceAreas) {
                getRideMapController().hidePolygonOverlay();
            }
        }
        if (StateChangeType.STATE_ENTERED.equals(stateChangeType)) {
            if (newState instanceof WaitingForAcceptedHBState && getActivityProvider() != null) {
                handleAcceptProposalResponse((AcceptProposalResponse) newState.getStatePayload());
            } else if (newState instanceof RequestingImmediateAcceptPrescheduleProposalState) {
                handlePrescheduleAcceptRequest((PrescheduleStatePayload) newState.getStatePayload());
            } else if (newState instanceof RequestingAcceptProposalState
                    && !(newState instanceof AcceptProposalErrorState)
                    && !(newState instanceof RequestingPaymentNonceState)) {
                handleConfirmProposal((ProposalStatePayload) newState.getStatePayload());
            } else if (previousState instanceof RequestingImmediateAcceptPrescheduleProposalState
                    && newState instanceof PrescheduleConfirmationState) {
                refreshLayout();
            } else if (ObjectUtils.isInstanceOfAny(newState, RequestingProposalState.class, RequestingValidatePrescheduledRideState.class)) {
                applyRideSupplierStyle(RideSupplier.VIA);
                postAction(new UiAction<>("show_polygons_debug_info_action"));
            }

            // Heartbeat starts on the first entry into a proposal state and restarts on the first
            // exit; moves between two proposal states leave it running.
            final boolean isInProposal = newState instanceof ProposalState;
            if (isInProposal && !(previousState instanceof ProposalState)) {
                startHeartbeat();
            } else if (previousState instanceof ProposalState && !isInProposal) {
                restartHeartBeat();
            }

            // Pickup mode wins over dropoff: SetDestinationState counts as pickup editing when the
            // address settings say the pickup is being edited, and this branch is checked first so
            // the later dropoff branch does not catch it.
            if (isCurrentStateEntered(SetOriginState.class) || isCurrentStateEntered(SetOnMapOriginState.class) || isCurrentStateEntered(
                SetOnMapOriginMovingToManualSelectionState.class)
                || isCurrentStateEntered(SetOnMapDestinationMovingToOriginManualSelectionState.class) ||
                isCurrentStateEntered(
                    ShowManualSelectionOriginState.class) ||
                (isCurrentStateEntered(SetDestinationState.class) && getRepositoriesContainer().getAddressSelectionSettings().isPickupEditing())
                || isCurrentStateEntered(SetOriginAfterProposalState.class)) {
                if (getRideMapController() != null) {
                    getRideMapController().setAddressType(AddressType.PICKUP);
                    getRideMapController().enableRouteMode();
                }
            } else if (isCurrentStateEntered(SetDestinationState.class) || isCurrentStateEntered(
                SetOnMapDestinationState.class) || isCurrentStateEntered(
                SetDestinationMovingToSuggestionLocationState.class) ||
                    isCurrentStateEntered(SetOnMapDestinationMovingToSuggestionLocationState.class) ||
                    isCurrentStateEntered(
                            ShowManualSelectionDestinationState.class) ||
                    isCurrentStateEntered(
                            SetOnMapDestinationMovingToManualSelectionState.class) ||
                    isCurrentStateEntered(SetDestinationAfterProposalState.class)) {
                if (getRideMapController() != null) {
                    getRideMapController().setAddressTypeAndShow(AddressType.DROPOFF, false);
                    getRideMapController().enableRouteMode();
                }
            } else if (!(newState instanceof IdleState) && !(newState instanceof RideFeedbackState)) {
                if (getRideMapController() != null) {
                    getRideMapController().refreshMarkers();
                }
            }

            // Only when map loading is pending while entering a boarded or accepted state is the
            // camera moved; bounds for the state are preferred, and a fixed zoom-17 position on
            // the current location is the fallback when no bounds resolve.
            if (isPendingStateType(MapLoadingState.class) && (isCurrentStateEntered(
                    BoardedState.class) || isCurrentStateEntered(AcceptedState.class))) {

                // resolveOrNull turns a failing bounds lookup into null, which selects the
                // centered-position fallback below.
                LatLngBounds bounds = ObjectUtils.resolveOrNull(() -> getBoundsForState(newState));
                com.google.android.gms.maps.model.LatLng mapLatLng = getCurrentLocation().getGoogleStyleLatLng();
                // With no current location there is no camera move at all, even if bounds were
                // found.
                if (mapLatLng != null) {
                    CameraPosition position = new CameraPosition.Builder().zoom(ZOOM_LEVEL_ON_CENTER).target(mapLatLng).build();
                    CameraUpdate action = (bounds != null) ? CameraUpdateFactory.newLatLngBounds(bounds, getApplication().getResources().getDimensionPixelOffset(hall.georgia.R.dimen.map_offset_top)) : CameraUpdateFactory.newCameraPosition(position);
                    if (action != null && position != null) {
                        LatLng destination = GeoUtils.fromGoogleLatLng(mapLatLng);
                        Event.Builder nextEvent = new Event.Builder(MapMoveFinishedEvent.class).setPayload(position);
                        Event.Builder cancelEvent = new Event.Builder(MapMoveCanceledEvent.class).setPayload(position);
                        // The move reports MapMoveFinishedEvent or MapMoveCanceledEvent with the
                        // centered position as payload, so the state machine advances either way.
                        MapCameraUpdatePayload payload = new MapCameraUpdatePayload(action, destination, nextEvent, cancelEvent, 0);
                        postAction(new UiAction<>("map_camera_update_action", payload));
                    }
                }
            }
        }

        // These checks run on every state change type, not only on entry.
        if ((newState instanceof IdleState && ((IdleState) newState).getPayload().shouldRefreshFavorites()) && getRideMapController() != null) {
            getRideMapController().setAddressType(AddressType.PICKUP);
        } else if (newState instanceof ProposalState && getRideMapController() != null) {
            getRideMapController().resetMarkersAndZoom();
        }

        // Defaults to false when the current state is not idle, so persona handling runs only from
        // an idle state.
        final Boolean isPersonaChanged = resolveCurrentStateClass(IdleState.class, s -> s.getPayload().isActivePersonaChanged(), false);
        if (isPersonaChanged) {
            onActivePersonaChanged();
        }

        // When no feedback or post-ride data is available, a legacy state machine is sent back to
        // pickup selection so the flow does not stay in a rating state with nothing to show.
        if (isCurrentStateEntered(RequestingRateYourRideDetailsState.class)) {
            final RateYourRideDialogPayload payload = resolveCurrentStateClass(RequestingRateYourRideDetailsState.class, TypeAndPayload::getPayload, null);
            if (payload != null && payload.getRideFeedbackParcel() != null) {
                showFeedbackIfNeeded(payload.getRideFeedbackParcel());
            } else {
                if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                    dispatchEvent(LegacyResetPickupEvent.class);
                }
            }
        } else if (isCurrentStateEntered(ShowingRateYourRideDialogState.class)) {
            final RateYourRideDialogPayload payload = resolveCurrentStateClass(ShowingRateYourRideDialogState.class, TypeAndPayload::getPayload, null);
            if (payload != null) {
                showRateYourRideDialog(payload.getPostRideDataResponse(), payload.getRideFeedbackParcel());
            } else {
                if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                    dispatchEvent(LegacyResetPickupEvent.class);
                }
            }
        }
        setBottomSheetEligible(isEligibleForBottomSheet(newState));
        // The last cached heartbeat is re-applied after every transition so views built for the
        // new state reflect the latest ride data.
        final HeartBeatResponse heartBeatResponse = HeartBeatManager.getInstance().getLastResponse();
        applyHeartBeatResponse(heartBeatResponse);

        // Null if the heartbeat, its ride details or its status is missing, which skips the
        // in-ride toolbar below.
        final RideStatus status = heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null ? heartBeatResponse.getCurrentRideDetails().getRideStatus() : null;
        // Leaving map loading into a legacy state with a boarded or accepted ride shows the
        // in-ride toolbar right away instead of waiting for a later update.
        if (previousState instanceof MapLoadingState && newState instanceof LegacyState && (RideStatus.BOARDED.equals(status) || RideStatus.ACCEPTED.equals(status))) {
            toolbarController.showInRideState();
        }
    }

    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }
}
