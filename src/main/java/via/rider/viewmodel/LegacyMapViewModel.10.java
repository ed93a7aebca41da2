package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import statemachine.handlers.StateHandler;
import statemachine.handlers.ViewAction;
import via.rider.ViaRiderApplication;
import via.rider.activities.RiderBaseActivity;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.passengers.ChangePassengersView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.eventbus.event.PlusOneTypesEvent;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.TypedCountEvent;
import via.rider.eventbus.event.RangeEvent;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.TextFlagEvent;
import via.rider.eventbus.event.VisibilityEvent;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.HeartBeatResponse;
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
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActivityProvider;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.callbacks.walking.PositionListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RequestedPickupDropoffEvent;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.util.DialogUtils;
import via.rider.util.JsonPayloads;
import via.rider.util.KioskModeUserManager;
import via.rider.util.PermissionUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.ClientInfoFactory;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseStateMachineViewModel<
        State<?>> implements MapCameraListener, MapRouteListener, PaymentView, StateHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private BookRideFlowController bookRideFlowController;

    private AcceptedProposalController acceptedProposalController;

    private EtaDelayDialog dialogController;

    /**
     * The Google map, cached on each call to {@link #onMapReady(GoogleMap)}.
     */
    private GoogleMap googleMap;

    private boolean mAcceptedFlowActive;

    private ToolbarController mapController;

    protected NavigationDrawerToggle bottomSheetHolder;

    private RideMapController googleMapController;

    private RideViewsController inRideMapController;

    private RateYourRideAndTippingDialog rateYourRideDialog;

    private InRideLocationButton inRideLocationButton;

    private MapWrapperLayout mapWrapperLayout;

    private TextView titleTextView;

    private ViaDrawerLayout drawerLayout;

    private TippingActionEvent tippingActionEvent;

    private ActivityProvider activityHost;

    private RideStatus rideStatus;

    private RiderStatus riderStatus;

    private boolean feedbackPending;

    /**
     * Set once {@link #onMapReady(GoogleMap)} has run.
     */
    private boolean mapReady;

    private Location mLastLocation;

    private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onRouteStart;

    protected CurrentLocationButton currentLocationButton;

    private RideRouteVisualizer routeController;

    private SupportActionsController supportActionsController;

    private boolean hasDropoffEta = false;
    private Handler handler;

    private int heartbeatDelayMillis = 30000;
    private boolean isPaused;
    private boolean isAnnouncementShown = false;
    private boolean hasPendingRideUpdate;
    private Integer cachedConcessionId;

    private Optional<ProfileDeeplink> pendingProfileDeeplink = Optional.empty();

    private View.OnClickListener clickListener = view -> onPrimaryClicked(view);
    private View.OnClickListener onSecondaryClickListener = view -> onSecondaryClicked(view);

    private TripSupportButtonNew tripSupportButton;
    private ConcessionViewModel ticketView;
    private RelativeLayout bannerLayout;
    private View infoView;

    private class SuggestionsErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            try {
                // Rethrowing the error lets the catch clauses pick by runtime type. AuthError must
                // stay before APIError, because the broader clause would otherwise take auth
                // failures too.
                throw error;
            } catch (AuthError authError) {
                // Auth failures go to the state machine as an AuthErrorEvent instead of showing a
                // dialog.
                dispatchEventWithPayload(AuthErrorEvent.class, authError);
            } catch (APIError apiError) {
                // Any other API error shows an error dialog, and dismissing it also closes the
                // suggestions dialog if one is open.
                getActivityProvider().getActivity().showErrorDialog(apiError, (dialog, which) -> dismissSuggestions(dialog, which));
            }
        }

        private void dismissSuggestions(DialogInterface dialog, int which) {
            // The dialog may never have been created, or may already be closed, so it is checked
            // before closing.
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.closeDialog();
            }
        }
    }

    /**
     * This is a heart beat response listener
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // Hands the response to handleHeartBeat together with the current heartBeatPending
            // flag.
            handleHeartBeat(response, heartBeatPending);
        }
    }

    /**
     * Passes the screen bounds of the info window and the markers to the route visualizer,
     * then forwards the camera position to the map controller.
     *
     * @param cameraPosition The {@link CameraPosition} recently changed.
     */
    @Override
    public void onCameraPositionChanged(@NonNull CameraPosition cameraPosition) {
        // This dereferences mapWrapperLayout before the null check below, so the wrapper has to be
        // set before camera events arrive.
        mapWrapperLayout.updateTalkBack();

        // The bounds are only collected once onMapReady has created the route visualizer.
        if (routeController != null && mapWrapperLayout != null) {
            Rect infoWindowBounds = mapWrapperLayout.getInfoWindowRect();
            Rect pickupBounds = mapWrapperLayout.getMarkerRect(getGoogleMapController().getPickupMarker());
            Rect destinationBounds = mapWrapperLayout.getMarkerRect(getGoogleMapController().getDestinationMarker());
            Rect vanBounds = mapWrapperLayout.getMarkerRect(getGoogleMapController().getVanMarker());
            List<Rect> bounds = new ArrayList<>();

            // Markers that are missing give null rectangles and are left out. The array passed on
            // may therefore hold anywhere from zero to four entries.
            if (infoWindowBounds != null) {
                bounds.add(infoWindowBounds);
            }
            if (vanBounds != null) {
                bounds.add(vanBounds);
            }
            if (pickupBounds != null) {
                bounds.add(pickupBounds);
            }
            if (destinationBounds != null) {
                bounds.add(destinationBounds);
            }

            // Sizing the array exactly makes toArray fill it in place. With four bounds found, the
            // result is a Rect[4] in the order info window, van, pickup, destination.
            Rect[] boundsArray = new Rect[bounds.size()];
            bounds.toArray(boundsArray);

            routeController.setStopPointBounds(boundsArray);
        }

        // The camera position is forwarded whether or not the route bounds were updated.
        getGoogleMapController().updateCameraPosition(cameraPosition);
    }

    protected void clearInfoWindowListeners() {
        // Both the wrapper and the cached map are needed to clear the listeners. Before onMapReady
        // this does nothing.
        if ((mapWrapperLayout != null) && (googleMap != null)) {
            mapWrapperLayout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            mapWrapperLayout.setInfoWindowTouchistener(null);
        }
    }

    public boolean isStartedInRide() {
        // This defaults to false when the launching intent has no such extra.
        return getActivityProvider().getActivity().getIntent()
                .getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false);
    }

    public void onSupportClicked(View view) {
        // An action is created only while the current state is an AcceptedState. In any other
        // state it resolves to null and nothing is posted.
        ViewAction action = resolveCurrentStateClass(AcceptedState.class, this::createAcceptedAction, null);
        if (action != null) {
            postAction(action);
        }
    }

    protected void setupLocationButtons() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                // The in-ride button is optional, while the current-location button is passed on
                // even when it is null.
                getGoogleMapController().setInRideLocationButton(getInRideLocationButton());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(SupplierEvent event) {
        // Shared-taxi rides call the driver straight away. Other suppliers first fetch credentials
        // and then request a masked number.
        if (event.getSupplier() == RideSupplier.SHARED_TAXI) {
            callDriver(null, event.getSupplier());
        } else {
            fetchCredentials(whoAmI -> requestMaskedPhoneNumber(event, whoAmI));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(RangeEvent event) {
        logger.debug("TIPPING_DEBUG, getTippingInfo: " + event);
        fetchCredentials(whoAmI -> sendShareRequest(event, whoAmI));
    }

    public void onBoardedSupportClicked(View view) {
        // This works like onSupportClicked but only acts while the current state is a
        // BoardedState.
        ViewAction action = resolveCurrentStateClass(BoardedState.class, this::createBoardedAction, null);
        if (action != null) {
            postAction(action);
        }
    }

    public void setMapWrapperLayout(MapWrapperLayout mapWrapperLayout) {
        this.mapWrapperLayout = mapWrapperLayout;
    }

    @Override
    public List<Class> getAlertStates() {
        // Only the accepted and boarded states count as alert states.
        return Arrays.asList(new Class[]{
                AcceptedState.class,
                BoardedState.class
        });
    }

    public AcceptedProposalController getAcceptedProposalController() {
        return acceptedProposalController;
    }

    protected boolean isDuringRide() {
        // The rider counts as in a ride exactly when the ride repository holds a ride id.
        Optional rideId = getRideRepository().getRideId();
        logger.debug("BOOK_FLOW, isDuringRide = " + rideId.isPresent());
        return rideId.isPresent();
    }

    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");
        // The riding heartbeat is updated before anything else, including when googleMap is null.
        updateRidingHeartbeat(isDuringRide());
        createEtaBubbleViews();
        // The controller is created once. Later calls, such as after the map is recreated, only
        // swap in the new map so that registered state is kept.
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            PositionListener positionListener = new PositionListener() {
                @Override
                public void onPositionChanged(float xPos, float yPos) {
                    // A pin move while setting the origin is logged as a pickup selection.
                    if (getStateMachine().isStateInstanceOf(SetOriginState.class) ||
                            getStateMachine().isStateInstanceOf(SetOnMapOriginState.class)) {
                        logPickupSelection();
                    } else if (getStateMachine().isStateInstanceOf(SetDestinationState.class) ||
                            getStateMachine().isStateInstanceOf(SetOnMapDestinationState.class)) {
                        // On the destination screen, the pin still counts as a pickup choice while
                        // the pickup is not set yet. This applies only to SetDestinationState, not
                        // the on-map variant.
                        boolean isPickupEntered = getStateMachine().isStateInstanceOf(SetDestinationState.class) &&
                                getRepositoriesContainer().getPickupRepository().isSet();

                        if (isPickupEntered) {
                            logPickupSelection();
                        } else {
                            logDropoffSelection();
                        }
                    }
                }

                private void logDropoffSelection() {
                    RequestedPickupDropoffEvent pickupEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext();
                    pickupEvent.setDropoffSelectionOption("map", "map pin");
                    pickupEvent.pushToAnalyticsContext();
                }

                private void logPickupSelection() {
                    RequestedPickupDropoffEvent pickupEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext();
                    pickupEvent.setPickupSelectionOption("map", "map pin");
                    pickupEvent.pushToAnalyticsContext();
                }
            };

            googleMapController = new RideMapController(activityHost.getActivity(), googleMap, this, positionListener);
        } else {
            getGoogleMapController().setMap(googleMap);
        }
        // Tracking and the location buttons are set up before the null check, so they also run
        // when the map is null.
        startLocationTracking();
        setupLocationButtons();
        this.googleMap = googleMap;

        // mapReady is set even when googleMap is null, and in that case the rest of the setup is
        // skipped.
        this.mapReady = true;

        if (googleMap == null) {
            return;
        }

        // The pickup marker's bitmap height is the vertical offset the wrapper uses for the map.
        // The cast assumes the drawable is a BitmapDrawable.
        BitmapDrawable bitmap = (BitmapDrawable) ResourcesCompat.getDrawable(getActivityProvider().getActivity().getResources(), hall.georgia.R.drawable.pickup_marker, null);

        int height = bitmap.getBitmap().getHeight();

        mapWrapperLayout.setMapAndOffset(googleMap, height);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");
        initMapElements();
        attachLocationSource();

        // A new route visualizer is made for every map, so onCameraPositionChanged works against
        // the current map.
        routeController = new RideRouteVisualizer(getActivityProvider().getActivity(), googleMap);

        if (getGoogleMapController() != null) {
            getGoogleMapController().addMapListener(inRideMapController);
            getGoogleMapController().addMapListener(getBookRideFlowController());
            getGoogleMapController().setEventListener(this);
            getGoogleMapController().setRouteState(routeController);
            getGoogleMapController().startWalkingDirections(routeChangeListener, this::getDestinationLatLng);

        }

        // The controllers register with the error delegate before the stop and start pair. Calling
        // notifyStop before notifyStart restarts it, so the new registrations take effect.
        getErrorDelegate().registerController(getInRideController());
        getErrorDelegate().registerController(getAcceptedProposalController());
        getErrorDelegate().registerController(getBookRideFlowController());
        getErrorDelegate().registerController(getMapController());
        getErrorDelegate().notifyStop();
        getErrorDelegate().notifyStart();

        // Unregistering before registering keeps repeated onMapReady calls from subscribing the
        // support controller twice.
        supportActionsController.unregisterEventBus();
        supportActionsController.registerEventBus();

        setupDrawerAndButtons();
        getMapController().setRouteCallback(this::showWalkingRouteIfAccepted);
        // The ride strings are requested only when connected. Otherwise the no-connection dialog
        // is shown.
        if (ConnectivityUtils.isConnected(getApplication())) {
            requestEnjoyTheRideStrings();
        } else {
            DialogUtils.showNoConnectionDialog(getActivityProvider().getActivity());
        }
    }

    /**
     * This stops further heartbeat messages from being sent and removes them from the queue finally.
     */
    public void startHeartbeat() {
        // Despite its name, this method stops the heartbeat. It clears the pending ride update and
        // removes every callback and message queued on the handler.
        logger.debug("stopHeartBeatFinally()");
        hasPendingRideUpdate = false;
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("MissingPermission")
    public void enableLocationUpdates(boolean enableLocationUpdate) {
        // Location visibility changes only with location permission and an existing map
        // controller.
        if ((getGoogleMapController() != null) && PermissionUtils.hasPermissions(getActivityProvider().getActivity(), PermissionUtils.LOCATION_PERMISSIONS))
            getGoogleMapController().setMyLocationVisible(enableLocationUpdate);
    }

    public void onPickupInfoRequested() {

        // The markers are shown only if the stale-heartbeat ETA update reports true and the
        // accepted flow is active.
        if (HeartBeatManager.getInstance()
                .updateEtaWhenHeartBeatStale(activityHost.getActivity(), titleTextView)
                && mAcceptedFlowActive) {
            if (getGoogleMapController() != null) {
                getGoogleMapController().setMarkersVisible(true);
            }
            logger.debug("showPickupInfoWindow with Loading...()");
        }

        // Riders with a business persona get the secondary click listener on the profile button.
        if (ProfileUtils.hasBusinessPersona()) {
            mapController.setProfileButtonClickListener(onSecondaryClickListener);
        } else {
            mapController.setProfileButtonClickListener(clickListener);
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        if ((getGoogleMapController() != null) && PermissionUtils.hasPermissions(getActivityProvider().getActivity(), PermissionUtils.LOCATION_PERMISSIONS))
            getGoogleMapController().setMyLocationVisible(true);
    }

    @Override
    public void onToggled(boolean isVisible) {
        // The banner is removed from layout with GONE when hidden, rather than made INVISIBLE.
        bannerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public int getToolbarTopOffset() {
        // The offset is the status bar height plus the toolbar height when there is a toolbar
        // controller.
        int statusBarHeight = ActivityUtil.getStatusBarHeight(getActivityProvider().getActivity());
        ToolbarController toolbarController = mapController;
        if (toolbarController != null) {
            statusBarHeight += toolbarController.getToolbarHeight();
        }
        return statusBarHeight;
    }

    public void setPendingProfileDeeplink(Optional<ProfileDeeplink> pendingProfileDeeplink) {
        this.pendingProfileDeeplink = pendingProfileDeeplink;
    }

    @Override
    public ClientInfo getClientInfo() {
        return new ClientInfoFactory(getActivityProvider().getActivity())
                .buildClientInfo();
    }
    public void setInfoView(View infoView) {
        this.infoView = infoView;
        // The loaders are looked up inside the given info view, so it must contain both ids.
        setLoadingViews((LottieAnimationView) infoView.findViewById(hall.georgia.R.id.mapStatelessMarkerLottieLoader)
                , (ProgressBar) this.infoView.findViewById(hall.georgia.R.id.mapStatelessMarkerProgressLoader));
    }

    public void showBookingText(int stringRes, int background, int textColor) {
        String text = ViaRiderApplication.getInstance().getLocalizedResources().getString(stringRes);
        setBookRideButton(text, background, textColor);
    }
    public BookRideFlowController getBookRideFlowController() {
        return bookRideFlowController;
    }

    public void setBookRideButton(String text, int background, int textColor) {
        getBookRideFlowController().setBookRideText(text);
        getBookRideFlowController().setBookRideBackgroundResource(background);
        getBookRideFlowController().setBookRideTextColor(ContextCompat.getColor(getActivityProvider().getActivity(), textColor));
    }

    public boolean isAnnouncementShown() {
        return isAnnouncementShown;
    }

    public void onRideFeedbackFailed() {
        // The dialog is dismissed only while the activity is not finishing and a dialog is
        // showing.
        if (!getActivityProvider().getActivity().isFinishing() && isDialogShowing()) {
            rateYourRideDialog.dismiss();
        }
        KeyboardUtils.hideKeyboard(getActivityProvider().getActivity());
        // This resets the cached concession id to 0, not to null.
        cachedConcessionId = 0;
        // Drop-off handling runs before the failure is reported.
        handleDropOff();
        showRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResultFailed"));
    }

    public void setNavigationEnabled(boolean canNavigate) {
        drawerLayout.setDrawerEnabled(canNavigate);
        bottomSheetHolder.setMenuEnabled(canNavigate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(MapPaddingEvent event) {
        logger.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomHeight());
        int bottomMargin;

        // Map padding changes only while the accepted proposal is shown. The bottom padding adds
        // the trip support and ticket toggle counts to the event height.
        if (getAcceptedProposalController().isShown()) {
            logger.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            if (getGoogleMapController() != null) {
                getGoogleMapController().setVerticalPadding(event.getTopHeight() + getToolbarTopOffset(),
                        event.getBottomHeight() + getTripSupportCount() + getTicketToggleCount());
            }
        }

        // The location and support buttons share the same bottom margin, and both keep the
        // location button's top margin.
        RelativeLayout.LayoutParams locParams = (RelativeLayout.LayoutParams) currentLocationButton.getLayoutParams();
        bottomMargin = event.getBottomHeight();
        logger.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottomMargin);
        locParams.setMargins(0, locParams.topMargin, 0, bottomMargin);
        currentLocationButton.setLayoutParams(locParams);

        RelativeLayout.LayoutParams supportParams = (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        supportParams.setMargins(0, locParams.topMargin, 0, bottomMargin);
        tripSupportButton.setLayoutParams(supportParams);

        currentLocationButton.setVisibility(event.isLocationButtonVisible() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(VisibilityEvent event) {
        boolean isKioskModeEnabled = PlatformConfigManager.KioskModeHelper.isKioskModeEnabled();

        // In kiosk mode, navigation is turned off while the view is visible. When the view hides,
        // the post-booking wait ends and inactivity monitoring starts again.
        if (isKioskModeEnabled) {
            setNavigationEnabled(!event.isVisible());
            mapController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible(), false));
            if (!event.isVisible()) {
                KioskModeUserManager.getInstance().stopWaitAfterBooking();
                KioskModeUserManager.getInstance().startUserInactivityMonitoring();
            }
        } else {
            setNavigationEnabled(isEligibleForBottomSheet(getCurrentState()));
        }

        if (event.isVisible()) {
            logWaitForRideImpression();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(TextFlagEvent event) {
        // When offline, this closes the scan popup and returns before preparing any request.
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
            DialogUtils.showConnectionErrorDialog(getActivityProvider().getActivity(), null);
            getAcceptedProposalController().setScanPopupVisible(false);
            return;
        }

        logger.debug("onBoardRideClicked()");
        prepareRideRequest();

        KeyboardUtils.hideKeyboard(getActivityProvider().getActivity());

        String tipStr = ObjectUtils.resolveOrNull(() -> event.getText());
        // A missing flag counts as false. hasTip is true only when the tip text is non-empty.
        boolean tip100 = (Boolean) ObjectUtils.resolveOrElse(() -> event.getFlag(), Boolean.FALSE);
        final boolean hasTip = !TextUtils.isEmpty(tipStr);
        fetchCredentials(whoAmI -> sendRideFeedbackRequest(tipStr, hasTip, tip100, whoAmI));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(CancelAcceptedProposalEvent event) {
        // When offline, the cancel control becomes clickable again so the rider can retry.
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
            DialogUtils.showConnectionErrorDialog(getActivityProvider().getActivity(), null);
            getBookRideFlowController().setCancelAcceptedClickable(true);
            return;
        }

        logRideEvent("Cancel_ride_request");
        // With no ride id there is nothing to cancel on the server, so the local ride state is
        // cleared and the layout refreshed.
        if (!getRideRepository().getRideId().isPresent()) {
            logger.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            logger.debug("BOOK_FLOW, clearRideRepositories() 4");

            clearRideRepositories();
            resetDropoff();
            logger.debug("Calling sendExtraHeartbeat() 4");
            refreshLayout();
        } else {
            logger.debug("onCancelAcceptedProposal()");
            prepareRideRequest();
            refreshRideState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(PlusOneTypesEvent event) {
        String countJsonPost = JsonPayloads.passengerCountsJson(event.getNewPassengerTypes());
        String countJsonPre = JsonPayloads.passengerCountsJson(event.getOldPassengerTypes());

        String countItemsJsonPost = JsonPayloads.passengerCountsJson(event.getNewItemTypes());
        String countItemsJsonPre = JsonPayloads.passengerCountsJson(event.getOldItemTypes());

        // The counts are compared by their JSON forms, so a change in type breakdown with the same
        // total still counts as changed.
        final boolean paxChanged = !countJsonPost.equals(countJsonPre);
        final boolean extraItemsChanged = !countItemsJsonPost.equals(countItemsJsonPre);

        // When plus-one types are disabled, the confirmation is always logged. Otherwise it is
        // logged only if passengers or items changed.
        if (!getRepositoriesContainer().getPlatformConfig().isPlusOneTypesEnabled() ||
                paxChanged ||
                extraItemsChanged) {
            logChangePassengers("change_pax_confirm",
                    event.getNewPassengerCount(),
                    event.getOldPassengerCount(),
                    (Long) getRideRepository().getRideId().orElse(null),
                    null,
                    null,
                    countJsonPost,
                    countJsonPre,
                    event.getNewItemCount(),
                    event.getOldItemCount(),
                    countItemsJsonPost,
                    countItemsJsonPre);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(TypedCountEvent event) {
        final Long rideId = (Long) getRideRepository().getRideId().orElse(null);

        String type = JsonPayloads.passengerCountsJson(event.getPassengerTypes());
        String typeItems = JsonPayloads.passengerCountsJson(event.getItemTypes());

        AnalyticsLogger.logCustomProperty(
                "change_pax_start",
                MParticle.EventType.Transaction,
                new HashMap<String, String>(){{
                    put("num_of_pax", String.valueOf(event.getPassengerCount()));
                    put("pax_types", type);
                    // The phase is set_pu_do when there is no ride id and wfr when there is one.
                    // The ride id is added only in the wfr case.
                    if (rideId == null) {
                        put("phase", "set_pu_do");
                    } else {
                        put("phase", "wfr");
                        put("ride_id", String.valueOf(rideId));
                    }
                    put("num_of_extra_items", String.valueOf(event.getItemCount()));
                    put("extra_items_types", typeItems);
                }}
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ExpandedFlagEvent event) {
        PlusOneManager manager = getRepositoriesContainer().getPlusOneManager();

        RiderBaseActivity activity = getActivityProvider().getActivity();

        ConcessionPlusOneResponse freshResponse = manager.getCachedPlusOneTypes();
        // A null or empty cache falls back to the default types, so freshResponse is never null
        // below.
        if (freshResponse == null || freshResponse.isEmpty()) {
            freshResponse = manager.loadDefaultPlusOneTypes();
        }

        int paxCount = PlusOneManager.getPassengerCount(freshResponse.getPlusOneTypesPassengers());
        int extraItemsCount = PlusOneManager.getPassengerCount(freshResponse.getPlusOneTypesItems());

        // The start of the change is logged from the cached or default counts before the fresh
        // fetch.
        onChangePassengersStart(new TypedCountEvent(paxCount, freshResponse.getPlusOneTypesPassengers(),
                extraItemsCount, freshResponse.getPlusOneTypesItems()));

        ChangePassengersView view = new ChangePassengersView(activity);

        manager.fetchForActivity(
                activity,
                freshData -> onChangePassengersResponse(event, view, manager, freshData),
                error -> onChangePassengersError(activity, error),
                flag -> handleEventFlag(event, flag)
        );
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull Personas persona) {
        logger.debug("Persona changed, sending HB");
        refreshLayout();
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // startHeartbeat stops the heartbeat here, so no handler callbacks outlive the view model.
        startHeartbeat();
        getAppConfig().removeListener(this);
    }

    protected interface MapActionListener {
        void onConfirm();

        void onCancel();
    }
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorDelegate().onError(error);
            hideProgressLayout();
            // The error dialog is shown only when a pickup marker exists. The error delegate and
            // progress hiding run in every case.
            if (getGoogleMapController().getPickupMarker() != null) {
                try {
                    // As in SuggestionsErrorListener, AuthError must be caught before APIError.
                    throw error;
                }  catch (AuthError authError) {
                    dispatchEventWithPayload(AuthErrorEvent.class, authError);
                } catch (APIError apiError) {
                    logger.debug("Cancel ride error");
                    getActivityProvider().getActivity().showErrorDialog(apiError, null);
                }
            }
        }
    }
}
