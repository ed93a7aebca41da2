package via.rider.viewmodel;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mparticle.MParticle;
import java.util.HashMap;
import java.util.Objects;

import app.viewmodel.TransitionProvider;
import app.viewmodel.TransitionResolver;
import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.logs.trip.TripAnalyticsLog;
import via.rider.components.CurrentLocationButton;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.SingleClickListener;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.GotItAnnouncementDialog;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.NameEvent;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.AppSettings;
import via.rider.managers.HeartBeatManager;
import via.rider.model.MapZoomChange;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.util.ProfileUtils;
import via.rider.util.LocationTracker;
import via.rider.util.DateUtils2;
import via.rider.util.ImagePickerUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ActivityUtils;
import via.rider.util.AldabexTracker;
import via.statemachine.Event;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private static final ViaLogger LOG = ViaLogger.getLogger(LegacyMapViewModel.class);

    private PaymentView activityHost;

    protected NavigationDrawerToggle bottomSheetHolder;

    private SupportActionsController supportActionsController;
    private BookRideFlowController bookRideFlowController;
    private ProgressBar progressBar;
    private TextView titleTextView;
    protected CurrentLocationButton currentLocationButton;
    private ToolbarController mapController;
    private ImageView centerImageView;

    private TicketToggleButtonNew ticketToggleButton;
    private ConcessionViewModel ticketView;
    private TripSupportButtonNew tripSupportButton;

    private RateYourRideAndTippingDialog rateYourRideDialog;
    private GotItAnnouncementDialog announcementDialog2;

    private RideMapController googleMapController;
    private RideRouteVisualizer routeController;
    private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::setupMapCallbacks;
    private TripStateViewModel mapController2;

    private GoogleMap googleMap;

    private RideSupplier rideSupplier = RideSupplier.VIA;

    private LocationCallback locationCallback;
    private LocationCallback backgroundLocationCallback;

    private Handler handler;

    private boolean acceptedFlowActive;

    private boolean isRouteLoaded;

    private boolean isAcceptFlowInProgress = false;
    private boolean isAnnouncementShown = false;

    // set once the trip analytics log has been tracked
    private boolean cancellingRide;

    private boolean ignoreOneHeartbeatResponse;

    // set when the ride status changed with the last heartbeat response
    private boolean heartBeatPending;

    private boolean hasPendingRefresh;

    private long lastHeartbeatTime;
    private Location lastLocation;

    private boolean isInitialized;

    private boolean hasFirstWalkingRoute;

    private boolean importantHeartbeat;

    private boolean isPaused;

    private Long currentRideId;

    private Optional<String> pendingSignupMessage = Optional.empty();
    private Optional<String> pendingExpenseCode = Optional.empty();
    private Optional<String> pendingMessage2 = Optional.empty();

    private RiderStatus riderStatus;

    // ride status reported by the heartbeat manager at the previous heartbeat response
    private RideStatus lastRideStatus;

    private int inboxBadgeCount = 0;

    /**
     * The ticket view is stored alongside the button. The single-click listener keeps quick double
     * taps from toggling the concession twice.
     */
    public void setTicketToggleButton(TicketToggleButtonNew button, ConcessionViewModel ticketView) {
        this.ticketToggleButton = button;
        this.ticketView = ticketView;
        button.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                updateConcessionToggle();
            }
        });
    }

    @Override
    public void onReset() {
        // The ride status is reported only while in a ride state with a known ride id and a
        // non-null HeartBeatManager status. Otherwise the literal "null" is sent.
        AnalyticsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideRepository().getRideId().isPresent() ? String.valueOf(getRideRepository().getRideId().orElse(null)) : "null");
            put("ride_status", isInRideState() && getRideRepository().getRideId().isPresent() && HeartBeatManager.getInstance().getRideStatus() != null ? HeartBeatManager.getInstance().getRideStatus().name() : "null");
            put("origin", "live_support");
        }});
    }

    public void setMapController(ToolbarController mapController) {
        this.mapController = mapController;
    }

    protected Long getLastKnownRideId() {
        return getRepositoriesContainer().getRideDetailsRepository().getLastKnownRideId();
    }

    protected void setupMapCallbacks() {
        // Without a map, nothing is bound. The map is handed to the trip state controller before
        // any listener is set.
        if (googleMap != null) {
            getMapController2().setMap(googleMap);
        } else {
            return;
        }

        googleMap.setOnMapClickListener(this::onMapIdle);
        setupMapUi();

        googleMap.setOnInfoWindowCloseListener(this::onInfoWindowClosed);
        // A custom window is returned from getInfoWindow. getInfoContents returns null, so the
        // default frame is not used.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return getInfoWindowView(arg0);
            }

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // if result is ok and the requestCode is correct
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An OK result with data for request code 16 is consumed here. Any other result goes
            // to the base class.
            switch (requestCode) {
                case 16:

                    return true;
            }
        }

        return super.handleActivityResult(requestCode, resultCode, data);

    }

    public PaymentView getActivityProvider() {
        return activityHost;
    }

    /**
     * Walking routes are observed with the activity as lifecycle owner, so updates stop when it is
     * destroyed. The dropoff handler also receives the route manager.
     */
    public void bindStateHolder(TripStateViewModel model,
                                MapActivityNew lifecycleOwner) {
        mapController2 = model;
        via.rider.managers.WalkingRouteManager stateHolder = model.getStateHolder();
        stateHolder.getPickupRoute().observe(lifecycleOwner,
                pDetails -> onPickupWalkingRouteChanged(pDetails));
        stateHolder.getDropoffRoute().observe(lifecycleOwner,
                dDetails -> onDropoffWalkingRouteChanged(stateHolder, dDetails));
    }

    public void openSearchForDriverActivity(Long proposalId,
                                            RideSupplier rideSupplier,
                                            boolean isViaVanWaitingForDriver,
                                            boolean isArtificialWait,
                                            boolean canCancelRide,
                                            boolean startSendingHeartbeat,
                                            RideInfo rideCost,
                                            boolean isPreBookingWaitingForDriver,
                                            boolean canFragment) {
        LOG.debug(
                        "HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startSendingHeartbeat);
        // The guard makes the searching screen open at most once. isAcceptFlowInProgress is never
        // cleared here, so later calls do nothing.
        if (!isAcceptFlowInProgress) {
            isAcceptFlowInProgress = true;
            isAnnouncementShown = isPreBookingWaitingForDriver;
            Intent intent = new Intent(getActivityProvider()
                    .getPaymentActivity(), SearchingForDriverActivity.class);
            intent.putExtra("proposalId", proposalId);
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);
            intent.putExtra("isArtificialWait", isArtificialWait);

            if (rideCost != null) {
                intent.putExtra("rideCost", rideCost.getRideCostAsString());
                if (rideCost.getPickup() != null) {
                    intent.putExtra("etaDescription", rideCost.getPickup().getEtaDescription());
                }
                intent.putExtra("pickupLocation", rideCost.getBookingPickupHeader());
                // Both booking header extras are filled from getBookingEtaHeader, and
                // pickupLocation from getBookingPickupHeader.
                intent.putExtra("bookingPickupHeader", rideCost.getBookingEtaHeader());
                intent.putExtra("bookingEtaHeader", rideCost.getBookingEtaHeader());
                intent.putExtra("bookingCostHeader", rideCost.getBookingCostHeader());

            }
            intent.putExtra("canCancelRide", canCancelRide);
            intent.putExtra("start_sending_heartbeat", startSendingHeartbeat);
            intent.putExtra("isPrebookingWaitingForDriver", isPreBookingWaitingForDriver);

            // pass the information to activities that it started from splash screen
            if (getActivityProvider().getPaymentActivity().getIntent().getBooleanExtra("startFromSplash", false)) {
                intent.putExtra("startFromSplash", true);
                getActivityProvider().getPaymentActivity().getIntent().removeExtra("startFromSplash");
            }

            hideProgressLayout3();

            // The screen snapshot is taken unless this is a pre-booking wait with the trip state
            // machine enabled. A mutable copy is handed to the host because the captured bitmap
            // may be reused.
            if (!isPreBookingWaitingForDriver || !AppSettings
                    .getInstance(ViaRiderApplication.getInstance2().getApplicationContext())
                    .isTripStateMachineEnabled()) {
                Bitmap bitmap = ImagePickerUtils.captureViewBitmap((RelativeLayout) getActivityProvider().getPaymentActivity().findViewById(R.id.rlMain));
                if (bitmap != null) {
                    getActivityProvider().setImage(Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true)));
                }
            }

            // Any open dialog is closed before the activity starts, so it does not stay above the
            // new screen.
            closeActiveDialog();

            LOG.debug("Starting intent SearchingForDriverActivity");
            // Request code 9 identifies this launch when the result comes back.
            getActivityProvider().getPaymentActivity().startActivityForResultOptional(intent, 9, canFragment);
            getActivityProvider().getPaymentActivity().overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
        }
    }

    public void setPendingExpenseCode(Optional<String> pendingExpenseCode) {
        this.pendingExpenseCode = pendingExpenseCode;
    }

    public void setPendingMessage2(Optional<String> pendingMessage2) {
        this.pendingMessage2 = pendingMessage2;
    }

    /**
     * POI data is requested with the current location only when the client config enables the
     * overlay.
     */
    public void showPoiOverlayIfEnabled() {
        if (getRepositoriesContainer().getClientConfig().isShowPoiOverlay()) {
            LocationTracker.getInstance().getCurrentLocation(this::requestPoiData);
        }
    }

    protected void processHeartBeatResponse(HeartBeatResponse response) {
        LOG.debug("processHeartBeatResponse 1");

        // The badge event is posted only when the count changes, so repeated heartbeats with the
        // same count stay silent. A null count leaves the badge untouched.
        if (response != null && response.getPrescheduledRidesCount() != null) {
            int count = response.getPrescheduledRidesCount();

            LOG.debug(
                    "Prescheduled rides from HB response: count = " + count + "; " + "old count = " + inboxBadgeCount);

            if (count != inboxBadgeCount) {
                inboxBadgeCount = count;
                ViaRiderApplication.getInstance2().getEventBus()
                        .post(new IndexEvent(inboxBadgeCount));
            }
        }

        // The support button is refreshed from the heartbeat only when canShowConcessionOnMap does
        // not resolve to TRUE. A null result or an exception falls back to FALSE, which also
        // refreshes it. The callback result is ignored.
        if (!Boolean.TRUE.equals(ObjectUtils.resolveOrElse(this::canShowConcessionOnMap,
                Boolean.FALSE))) {

            TripSupport support = response != null ? response.getTripSupport() : null;

            tripSupportButton.applyConfigAndNotify(support, result -> {
            });
        }

        // Trip analytics is tracked at most once per view model. The flag is set right after
        // tracking and never cleared here, so later heartbeats skip this block.
        if (!cancellingRide) {
            MParticleTracker.getInstance().trackAnalyticsLog(new TripAnalyticsLog(
                    tripSupportButton.getIconStateForMParticle(),
                    getRepositoriesContainer().getClientConfig().isGoogleProxyEnabled()));

            cancellingRide = true;
        }

        RideStatus rideStatus = response != null && response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null ? response.getCurrentRideDetails().getRideStatus() : null;

        // outside the legacy flow and without an active ride, hide the mapController UI
        if (getCurrentState() instanceof LegacyState || // we are in the middle of the flow
                RideStatus.BOARDED.equals(rideStatus) ||
                RideStatus.ACCEPTED.equals(rideStatus)) {

            // if we're not around the map loading state
            if (!(getCurrentState() instanceof MapLoadingState)) {
                mapController.showView3();
                showProfilePaymentView(false);
            }

            setupMapCallbacks();
        } else {
            mapController.hideView2();
        }

        RideDetails currentRideDetails = response.getCurrentRideDetails();
        RideStatus pendingRideStatus = null;
        if (currentRideDetails != null) {
            pendingRideStatus = currentRideDetails.getRideStatus();
        }
        HeartBeatStatus tripPlannerRideStatus = null;
        if (currentRideDetails != null) {
            tripPlannerRideStatus = currentRideDetails.getStatus();
        }

        ViaRiderActivity.setCurrentRideCost(currentRideDetails != null && currentRideDetails.getRideInfo() != null
                ? currentRideDetails.getRideInfo().getRideCost() : null);

        if (currentRideDetails != null && currentRideDetails.getRideId() != null) {

            getRideDetailsRepository().setLastKnownRideId(currentRideDetails.getRideId());
            getRideDetailsRepository().save(currentRideDetails);
        }

        if (response != null && !TextUtils.isEmpty(response.getLongEtaDissMsg())) {

            LOG.debug("processHeartBeatResponse() calling showEtaDelayDialog");

            showEtaDelayDialog3(response.getLongEtaDissMsg(), response.getRideSupplier());
        }

        heartBeatPending = false;
        // heartBeatPending is cleared first and raised only when the status held by
        // HeartBeatManager differs from the one kept at the previous response. The Aldabex location
        // report further down reads it, so it must be settled before that branch runs.
        if (!Objects.equals(lastRideStatus, HeartBeatManager.getInstance().getRideStatus())) {
            LOG.debug(
                            "HB_RIDE_STATUS, old_status = " + lastRideStatus + ", new_status = " + pendingRideStatus);

            currentLocationButton.setCurrentRideStatus(pendingRideStatus);

            heartBeatPending = true;
        }
        // The stored value is re-read from HeartBeatManager rather than taken from this response,
        // so the next comparison is always against the manager's view.
        lastRideStatus = HeartBeatManager.getInstance().getRideStatus();

        // execute the notifications that should be triggered from the heartbeat
        applyHeartBeatToViews(response);

        // The trip planner status is checked before the pending ride status, so
        // PENDING_FOR_ASSIGNMENT wins even if the pending status is SEARCHING_FOR_DRIVER or
        // NO_AVAILABLE_DRIVER.
        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(tripPlannerRideStatus)) {
            dispatchEventWithPayload(HbSearchingForDriverEvent.class,
                    ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo()));

            // When a proposal is still on screen, the searching screen opens with no proposal id
            // or supplier, with heartbeats started and as a pre-booking wait.
            if (getCurrentState() instanceof ProposalState) {

                // open search for driver screen instead of the proposal one
                openSearchForDriverActivity(null, null, false, false, false, true,
                        currentRideDetails.getRideInfo(),
                        true,
                        true);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus()
                .equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            // isRouteLoaded acts as a once-only latch for this branch. Once set, later
            // SEARCHING_FOR_DRIVER heartbeats do not open the searching screen again.
            if (!isRouteLoaded) {
                LOG.debug("OnHeartBeatResponse opening SearchForDriverActivity");

                // The proposal repository decides the id passed on, given the current one, which
                // may be null.
                currentRideId = getRepositoriesContainer()
                        .getProposalRepository()
                        .updateProposalId(currentRideId);
                isRouteLoaded = true;
                openSearchForDriverActivity(currentRideId, response.getRideSupplier(), false,
                        false, true, true,
                        currentRideDetails != null ? currentRideDetails.getRideInfo() : null, false,
                        false);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus()
                .equals(RideStatus.NO_AVAILABLE_DRIVER)) {

            LOG.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");

            getEventBus().post(
                    new NameEvent(response.getNoAvailableDriverMessage()));

            long timeDiff = DateUtils2.getTimeDifference(
                    getRideProposalRepository().getRideProposalTimestamp(),
                    System.currentTimeMillis());
            // The dialog appears only when getTimeDifference between the proposal timestamp and
            // now is under 7, and stored ride details are dropped only then. The reset below runs
            // in every case.
            if (timeDiff < 7) {
                LOG.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");

                getRideDetailsRepository().drop();

                // Show the no-available-driver dialog
                DialogUtils.showMessageDialog(getActivityProvider()
                        .getPaymentActivity(), response.getNoAvailableDriverMessage(), this::onNoShowConfirmed);
            }

            LOG.debug(
                            "BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got " + "an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
            getBookRideFlowController().hideProposalProgressBar2();

            // The ride id and rider status are cleared before repositories and UI, and only then
            // is AcceptProposalNoAvailableDriverEvent dispatched, so handlers of that event see an
            // empty ride.
            currentRideId = null;
            riderStatus = RiderStatus.NONE;

            clearRideRepositories();
            clearRideUi();

            dispatchEvent(AcceptProposalNoAvailableDriverEvent.class);

        } else {
            if (response.getFeedbackRide() != null) {
                RideFeedbackParcel feedbackParcel = buildFeedbackParcel(response);

                // Feedback is never requested while the feedback state is active, while the rate
                // dialog is showing, or while the activity is finishing. The pending feedback id
                // is cleared afterwards regardless.
                if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)) {
                    if ((rateYourRideDialog == null || !rateYourRideDialog.isShowing()) && !getActivityProvider()
                            .getPaymentActivity().isFinishing()) {
                        // A ride that matches the last rated ride, or whose feedback was already
                        // sent, is not rated again. Only an outstanding pending feedback is
                        // reopened.
                        if (getRepositoriesContainer().getRideFeedbackRepository()
                                .getLastRideId()
                                .equals(feedbackParcel.getRideId())
                                || getRepositoriesContainer().getFeedbackStatusRepository().isFeedbackSent(feedbackParcel.getRideId())) {
                            if (getRepositoriesContainer().getRideFeedbackRepository()
                                    .getPendingFeedbackRideId() != null) {
                                ActivityUtils.openPendingFeedback(getActivityProvider().getPaymentActivity());
                            }
                        } else {
                            dispatchEventWithPayload(RequestRateYourRideDetailsEvent.class,
                                    new RateYourRideDialogPayload(null, feedbackParcel));
                        }
                    }
                }
                getRepositoriesContainer().getRideFeedbackRepository().clearPendingFeedbackRideId();
            } else if (getRepositoriesContainer().getRideFeedbackRepository().getPendingFeedbackRideId() != null) {
                // feedback ride was not generated by HB response, but a feedback is still pending
                getRepositoriesContainer().getRideFeedbackRepository().clearPendingFeedbackRideId();
                ActivityUtils.openPendingFeedback(getActivityProvider().getPaymentActivity());
            }

            // With no current ride, the method returns early. The persona check and the reset of
            // ignoreOneHeartbeatResponse below are skipped for such heartbeats.
            if (currentRideDetails == null) {
                handleNoRideDetails();

                if (heartBeatPending) {
                    AldabexTracker.logAndTrackLocation("AldabexSDK: report location when ride is " +
                            "finished",
                            getRepositoriesContainer().getClientConfig().isFortedSdkEnabled());
                }

                if (getMapController2() != null && getCurrentState() instanceof IdleState) {
                    getMapController2().enableRouteMode();
                }
                return;
            } else {
                if (getMapController2() != null &&
                        !(getCurrentState() instanceof IdleState)) {
                    getMapController2().disableRouteMode();
                }
                setWaitingForDriverMode(false);
                setInRideMode(false);
            }

            // Collect the ride id at the very beginning of the ride
            if (!importantHeartbeat) {
                importantHeartbeat = true;
                if (pendingRideStatus != null &&
                        !pendingRideStatus.equals(RideStatus.CANCELLED)) {
                    getRideRepository().save(currentRideDetails.getRideId());
                }
                LOG.debug("BOOK_FLOW, cancel timer 4");
            }

            RideInfo rideInfo = currentRideDetails.getRideInfo();
            // Without ride info, the walk-to-destination flag and handleRideStatus are skipped for
            // this heartbeat.
            if (rideInfo == null) {
                return;
            }
            mapController2.getStateHolder().setShowWalkToDestination(rideInfo.isShowWalkToDestination());

            handleRideStatus(response);
        }

        ignoreOneHeartbeatResponse = false;
        // The old persona id is read before any update. A null profile yields null instead of
        // throwing.
        Long oldPersonaId = ObjectUtils.resolveOrNull(() -> ProfileUtils.getCurrentProfile()
                .getPersonaId());
        Long newPersonaId = response.getActivePersonaId();
        // A change of active persona triggers an account fetch, and the persona is updated from
        // its response with both ids passed along.
        if (ProfileUtils.isActivePersonaChanged(newPersonaId)) {

            LOG.info(String.format(
                            "Active Persona changed in HB from %s to %s", oldPersonaId,
                            newPersonaId));

            fetchAccountAndRun(
                            new RequestFailureInvestigation(getClass(), "processHeartBeatResponse"),
                    response1 -> updatePersonaFromAccount(oldPersonaId, newPersonaId, response1));
        }

        LOG.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + riderStatus);
    }

    public void setPendingSignupMessage(Optional<String> pendingInfoCode) {
        this.pendingSignupMessage = pendingInfoCode;
    }

    @Override
    public void onZoomChange(MapZoomChange newZoom) {

    }

    public void onCameraIdle() {

    }

    @Override
    public Object getPositivePayload(State origin, Class eventClass) {
        return TransitionResolver.resolveExitValue(this, origin, eventClass);
    }

    @Override
    public Class<? extends Event> getPositiveEventType(State origin) {
        return null;
    }

    @Override
    public Object getNegativePayload(State source, Class eventClass) {
        return TransitionResolver.resolveEnterValue(this, source, eventClass);
    }

    @Override
    public Class<? extends Event> getNegativeEventType(State origin) {
        return null;
    }

    protected interface MapActionListener {
        void onCancel();

        void onConfirm();
    }

    protected class CancelRideErrorListener2 implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            LegacyMapViewModel.this.getErrorDelegate().handleCancelError(error);
            hideProgressLayout3();

            // When the map is gone, no error is shown, although the error delegate and progress
            // layout have already been handled.
            if (LegacyMapViewModel.this.getMapController2()
                    .getMap() == null) {
                return;
            }

            // Rethrowing the error lets the catch clauses dispatch on its subtype. AuthError must
            // be caught before the general APIError.
            try {
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (APIError e) {
                LOG.debug("Cancel ride error");
                getActivityProvider().getPaymentActivity().showErrorDialog(e, null);
            }
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {

            hideProgressLayout3();

            LegacyMapViewModel.this.getErrorDelegate().handleCancelFailure(error);
            // The failure flag is set before the dialogs, so the booking flow knows a cancel
            // failed whichever error type arrives.
            getBookRideFlowController().setCancelRideFailed(true);
            try {
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(getActivityProvider()
                        .getPaymentActivity(), e.getMessage(), (dialog, which) -> {
                });
            } catch (APIError e) {
                getActivityProvider().getPaymentActivity()
                        .showErrorDialog(e, (dialog, which) -> {
                            retryCancelRide(dialog, which);
                        });
            }
        }

        private void retryCancelRide(DialogInterface dialog, int which) {

            LOG.debug("Cancel ride error, calling sendExtraHeartbeat() 12");

            refreshLayout();
        }
    }

    protected class CancelRideSuccessListener implements ResponseListener<CancelRideResponse> {
        private boolean retryFlow;
        private int index;

        CancelRideSuccessListener(boolean retryFlow, int index) {
            this.retryFlow = retryFlow;
            this.index = index;
        }

        @Override
        public void onResponse(CancelRideResponse response) {

            LegacyMapViewModel.this.getErrorDelegate().handleCancelResponse(response);

            hideProgressLayout3();

            // isPaused follows retryFlow on every successful cancel.
            isPaused = retryFlow;

            // On retry, ride state is reset and an important heartbeat is sent before the
            // try-again event, which carries the proposal index as payload.
            if (retryFlow) {
                resetRideState();

                sendImportantHeartbeat(false);

                getStateMachine().dispatch(new Event.Builder(ClickProposalTryAgainEvent.class).setPayload(index));
            } else if (getMapController2().getMap() != null) {
                LOG.debug("BOOK_FLOW, clearRideRepositories() 2");
                if (getMapController() != null) {
                    getMapController().resetRoute();
                }

                clearRideRepositories();
                resetPickup();

                LOG.debug("onCancelRideResponse sending important hearbeat");

                rideSupplier = RideSupplier.VIA;
            }
        }
    }
}
