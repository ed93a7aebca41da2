package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.mparticle.MParticle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.viewmodel.TransitionProvider;
import app.viewmodel.UiAction;
import hall.georgia.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.logs.trip.publictransport.PublicTransportShowRideDetailsTapAnalyticsLog;
import via.rider.components.CurrentLocationButton;
import via.rider.components.MessageDialog;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.TimestampEvent;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.GetPoiListRequest;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.request.api.PoiTypesRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.KioskManager;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.tracking.MParticleTracker;
import via.rider.util.ActivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocationTracker;
import via.rider.util.PermissionUtils;
import via.rider.util.WavUtils;
import via.statemachine.Event;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>>
        implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private static final ViaLogger LOG = ViaLogger.getLogger(LegacyMapViewModel.class);

    private Handler handler;

    private LocationSource.OnLocationChangedListener locationChangedListener;

    private boolean isInitialized;

    private LocationCallback locationCallback;

    private ToolbarController mapController;

    private RideViewsController inRideMapController;

    private RideMapController routeController;

    private String acceptProposalMessage;
    private AcceptedProposalController acceptedProposalController;

    private View infoView;
    private ProgressBar progressBar;
    private LottieAnimationView loadingAnimation;

    private boolean acceptedFlowActive;

    private ConcessionViewModel ticketView;
    private boolean locationReady;
    private boolean isHeartbeatPaused;
    private boolean cancellingRide;
    private Long currentRideId;
    protected CurrentLocationButton currentLocationButton;
    private TripSupportButtonNew tripSupportButton;

    private boolean feedbackPending;

    private RiderStatus riderStatus;
    private boolean isAcceptFlowInProgress = false;
    private RideSupplier rideSupplier = RideSupplier.VIA;

    private EtaDelayDialog dialogController;

    private BookRideFlowController bookRideFlowController;

    private TippingActionEvent pendingTippingEvent;

    protected interface MapActionListener {
        void onCancel();

        void onConfirm();
    }

    protected class CancelRideErrorListener implements ErrorListener {
        /**
         * Retry only refreshes the layout; it does not resend the cancel request itself.
         */
        private void retryCancelRide(DialogInterface dialog, int which) {
            LOG.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            refreshLayout();
        }

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden and the cancel button re-enabled before any dialog is
            // shown, so the rider can try again whatever the error type.
            hideProgressLayout3();
            getErrorDelegate().onError4(error);
            getBookRideFlowController().setCancelAcceptedClickable(true);
            try {
                // Rethrowing the error lets the catch clauses pick a handler by subtype; AuthError
                // and RideStatusError must stay ahead of APIError or the general clause would
                // catch them first.
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (RideStatusError e) {
                // A ride status error shows the server message with an OK handler that does
                // nothing, because no retry is offered for it.
                DialogUtils.showMessageDialog(getActivityProvider()
                                .getPaymentActivity(),
                        e.getMessage(),
                        (dialog, which) -> {/*Do nothing*/});
            } catch (APIError e) {
                getActivityProvider().getPaymentActivity().showErrorDialog(e, (dialog, which) -> retryCancelRide(dialog, which));
            }
        }
    }

    /**
     * Stores the chat account key from the first OpenChat support action. A null response or an
     * empty action list leaves the stored key untouched.
     */
    private void applyOpenChatAccountKey(@Nullable TripSupportActionsResponse response) {
        if (response == null || ListUtils.isEmpty(response.getSupportActionsList())) {
            return;
        }

        for (TripSupportAction supportAction : response.getSupportActionsList()) {
            if (TripSupportActionType.OpenChat.equals(supportAction.getActionId())) {
                // If any link in the parameter chain is null, an empty key is stored, which
                // overwrites any earlier value.
                getRepositoriesContainer().getCredentialsRepository().setSunshineChatAccountKey(
                        ObjectUtils.resolveOrElse(
                                () -> supportAction.getAction().getTripActionParameters().getSunshineChatAccountKey(),
                                ""
                        )
                );
                // Only the first OpenChat action counts; any later ones are ignored.
                return;
            }
        }

    }

    /**
     * Shows or hides the info view together with the loader. The Lottie animation is used when its
     * asset is present; otherwise the plain progress bar is toggled instead.
     */
    private void setLoaderVisibility(int visibility) {
        infoView.setVisibility(visibility);

        if (assetExists("lottie_loader_black.json")) {
            loadingAnimation.setAnimation("lottie_loader_black.json");
            loadingAnimation.setVisibility(visibility);

            // The animation is started only when it is shown and is stopped on every other
            // visibility, so a hidden loader never keeps animating.
            if (visibility == View.VISIBLE)
                loadingAnimation.q();
            else
                loadingAnimation.g();
        } else
            progressBar.setVisibility(visibility);
    }

    /**
     * Builds the action that opens the multileg route screen for an intermodal banner tap, and
     * logs the tap with the resolved ride status.
     */
    private UiAction<IntentViewActionPayload>
    buildRideDetailsAction(@NonNull InterModalData interModalData) {
        RideStatus currentRideStatus = null;
        String viaRideStatus = interModalData.getViaRideStatus();
        // FINISHED and PENDING are taken from the intermodal data. Any other value falls back to
        // the heartbeat status, and that is kept only when it is ACCEPTED or BOARDED. Otherwise
        // the status is null.
        if (RideStatus.FINISHED.name().equals(viaRideStatus)) {
            currentRideStatus = RideStatus.FINISHED;
        } else if (RideStatus.PENDING.name().equals(viaRideStatus)) {
            currentRideStatus = RideStatus.PENDING;
        } else {
            currentRideStatus = HeartBeatManager.getInstance().getRideStatus2();
            if (!(RideStatus.ACCEPTED.equals(currentRideStatus) || RideStatus.BOARDED.equals(currentRideStatus))) {
                currentRideStatus = null;
            }
        }
        // The status is written back into the data before tracking and intent creation, so both
        // see the same value.
        interModalData.setRideStatus(currentRideStatus);
        MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportShowRideDetailsTapAnalyticsLog(currentRideStatus, null, interModalData.getProposalUUID()));

        return new UiAction<>(
                "start_activity",
                new IntentViewActionPayload(
                        MultilegRouteActivity.createIntent(
                                getApplication(),
                                interModalData.getProposalUUID(),
                                interModalData,
                                null,
                                null,
                                null,
                                null,
                                10000,
                                null,
                                "banner"
                        ),
                        16
                )
        );
    }

    private void requestMaskedPhoneNumber(SupplierEvent event, WhoAmI whoAmI) {
        new MaskedPhoneRequest(
                whoAmI, getCityId(), getClientInfo(),
                response -> onMaskedPhoneReceived(event, response),
                error -> onCallDriverError(error)
        ).send();
    }

    /**
     * The toggle value is computed once, as the opposite of the button's current state, and is
     * reused by the map-interactivity callback so the two cannot drift apart.
     */
    private void showWavPopup(View wavButtonView) {
        // This assumes the account response and the rider account are already loaded; a null at
        // any step throws here.
        RiderProfile riderProfile = getRepositoriesContainer().getAccountRepository().getAccountResponse().getRiderAccount().getRiderProfile();
        boolean newToggleValue = !mapController.isWavButtonActive();
        WavUtils.toggleWav(
                getActivityProvider().getPaymentActivity(), mapController.getWavButton2(),
                riderProfile,
                this::handleBooleanResult,
                newToggleValue,
                this::handleWavInfo,
                this::handleErrorResponse,
                () -> setMapInteractive(newToggleValue),
                WavUtils.Source.MAP,
                true
        );
    }

    /**
     * Prefers the WAV info from the cached account response; when none is cached, it falls back to
     * the other source and yields null if that fails.
     */
    private WavInfo resolveWavInfo() {
        GetAccountResponse getAccountResponse = getRepositoriesContainer().getAccountRepository().getAccountResponse();
        return getAccountResponse == null ? ObjectUtils.resolveOrNull(this::getWavInfo2) : getAccountResponse.getWavInfo();
    }

    /**
     * Support actions are delivered one second later through the given handler rather than right
     * away.
     */
    private void scheduleSupportActions(
            Handler handler,
            TripSupportOptionsView optionsView,
            TripSupportActionsResponse supportActionsResponse) {
        handler.postDelayed(
                () -> onSupportActionsReceived(supportActionsResponse, optionsView),
                1000L);
    }

    private Boolean canShowConcessionOnMap(){
        return getRepositoriesContainer().getAppConfigRepository().getAppConfigurationMap().getConcessionToggle().canShowOnMap();
    }

    private void onEmailValidationClosed(View actionView) {
        AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
        dismissEmailValidation();
        dispatchEvent(RefreshViewModelsFromLegacyEvent.class);
    }

    @SuppressLint("MissingPermission")
    private void sendFeedback(String emailAddress) {
        LOG.debug("Send Feedback. emailAddress = " + emailAddress);
        ActivityUtils.sendFeedbackEmail(
                getRepositoriesContainer().getCredentialsRepository().getCredentials(),
                emailAddress, getRideId3(),
                this::startEmailIntent
        );
    }

    /**
     * Recenters the camera only in the idle state when its payload carries a core payload.
     * Otherwise the action is posted with no payload.
     */
    private void updateCameraToCurrentLocation() {
        if (getStateMachine().isStateInstanceOf(IdleState.class) && getCurrentState().getPayload() instanceof CorePayloadProvider) {

            CorePayload corePayload = ((CorePayloadProvider) getCurrentState().getPayload()).getCorePayload();

            CameraPosition cameraPosition =
                    new CameraPosition.Builder()
                            .target(
                                    GeoUtils.toGoogleLatLngFromLatLng(
                                            corePayload.getCurrentMapLocation()
                                    )
                            )
                            .zoom(
                                    ObjectUtils.resolveOrElse(
                                            corePayload::getCameraZoomLevel,
                                            17f
                                    )
                            ).build();


            postAction(new UiAction<>(
                    "map_camera_update_action",
                    new MapCameraUpdatePayload(
                            CameraUpdateFactory.newCameraPosition(cameraPosition),
                            corePayload.getCurrentMapLocation(),
                            new Event.Builder(MapMoveFinishedEvent.class).setPayload(cameraPosition),
                            new Event.Builder(MapMoveCanceledEvent.class).setPayload(cameraPosition)
                    )
            ));
        } else {
            postAction(new UiAction<>(
                    "map_camera_update_action"
            ));
        }
    }

    /**
     * The proposal id is passed through the repository before the driver search starts, and the
     * returned id replaces the local one.
     */
    private void handlePrescheduleAcceptRequest(PrescheduleStatePayload payload) {
        currentRideId = payload.getSelectedProposalContainer().getProposal().getProposalId();
        LOG.debug("handleAcceptImmediatePrebookingProposalSentRequest opening SearchForDriverActivity");
        currentRideId = this.getRepositoriesContainer().getProposalRepository().updateProposalId(currentRideId);
        startSearchForDriver(
                currentRideId,
                payload.getSelectedProposalContainer().getRideSupplier(),
                false,
                false,
                false,
                false,
                payload.getSelectedProposalContainer().getProposal().getRideInfo(),
                true,
                false
        );
    }

    private void logWaitForRideImpression() {

        // The anonymous HashMap subclass captures this view model; the map is built once per call
        // and handed to the logger.
        AnalyticsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("is_van_img_available", acceptedProposalController.hasDriverImage() ? "True" : "False");
            put("is_driver_img_available", !acceptedProposalController.hasDriverImage() ? "False" : "True");
            put("collapse_cancel_ride_drawer", getRepositoriesContainer().getABTestRepository().isABBooleanEnabled("collapse_cancel_ride_drawer", false) ? "Yes" : "No");
            put("drawer_auto_collapse_time_in_sec", String.valueOf(getRepositoriesContainer().getABTestRepository().getABIntegerVariable("drawer_auto_collapse_time_in_sec", RiderConsts.minDelay)));
            put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
            put("is_qr", !acceptedProposalController.isBottomSheetExpanded() ? "No" : "Yes");
            // A missing ride id is logged as the text "null" rather than the key being left out.
            put("ride_id", getRideRepository().getRideId().isPresent() ? String.valueOf(getRideRepository().getRideId().orElse(null)) : "null");
        }});
    }

    /**
     * Location tracking and the heartbeat chain start only before initialization; later resumes do
     * nothing here.
     */
    private void onRideStatusResume() {
        if (!isInitialized) {
            startLocationTracking();
            fetchCredentials(
                    this::sendHeartBeatRequest
            );
        }
    }

    /**
     * The cancel-ride button is wired to onCancel and the confirm button to onConfirm. The last
     * argument passes false to the dialog helper.
     */
    private MessageDialog showConfirmCancelPopup(GetPopupResponse popupResponse, MapActionListener listener) {
        return DialogUtils.showTwoButtonDialog(getActivityProvider().getPaymentActivity(),
                popupResponse.getPopupHeader(),
                popupResponse.getPopupMessage(),
                getActivityProvider().getPaymentActivity().getString(R.string.confirm),
                (dialog, which) -> listener.onConfirm(),
                getActivityProvider().getPaymentActivity().getString(R.string.cancel_ride),
                (dialog, which) -> listener.onCancel(),
                false
        );
    }

    /**
     * A stored accept message is shown instead of booking. The booking request only goes out when
     * no message is stored.
     */
    private void loadUserProfile() {
        if (!TextUtils.isEmpty(acceptProposalMessage)) {
            showAcceptProposalMessage();
        } else {
            fetchCredentials(
                    this::bookRideRequest
            );
        }
    }

    /**
     * The layout is refreshed before the message is read. A missing ride id posts a timestamp
     * event with null.
     */
    private void handleAcceptProposalResponse(AcceptProposalResponse acceptProposalResponse) {
        refreshLayout();
        if (KioskManager.INSTANCE.isKioskMode()) {
            KioskModeUserManager.getInstance().startWaitAfterBookingTimer();
        }
        getAppConfig().post(new TimestampEvent(ObjectUtils.resolveOrNull(() -> acceptProposalResponse.getRideDetails().getRideId())));
        acceptProposalMessage = acceptProposalResponse.getAcceptProposalMessage();
        // While an accept flow is already in progress, the message is stored but not acted on.
        if (!isAcceptFlowInProgress) {
            LatLng latLng = ObjectUtils.resolveOrNull(() -> acceptProposalResponse.getRideDetails().getRideInfo().getOrigin().getLatlng());
            loadUserProfile();
        }
    }

    /**
     * Rethrowing picks the handler by subtype: auth errors go to the state machine, and everything
     * else is only logged.
     */
    private void handlePoiError(APIError error) {
        try {
            throw error;
        } catch (AuthError e) {
            dispatchEventWithPayload(AuthErrorEvent.class, e);
        } catch (Exception e) {
            LOG.error("getPoiRequest:error", error);
        }
    }

    /**
     * Non-auth failures still show the support options view, with null actions.
     */
    private void handleSupportActionsError(APIError error, TripSupportOptionsView tripSupportOptionsView) {
        LOG.error("SupportCenter: support actions error", error);
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            showSupportActions(tripSupportOptionsView, null);
        }
    }

    private void handleAnnouncementAction(AnnouncementButtonAction buttonAction) {
        if (AnnouncementButtonAction.OPEN_MAIL.equals(buttonAction)) {
            AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
            ActivityUtils.openEmailApp(getActivityProvider().getPaymentActivity());
        } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(buttonAction)) {
            loadWhoAmI();
        }
    }

    private void logCameraPermissionResult(boolean actionTaken) {
        AnalyticsLogger.logCustomProperty("camera_permission_result", MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(getRideId3()));
                    put("action", actionTaken ? "approve" : "dismiss");
                }});
    }

    private MessageDialog showOkPopup(GetPopupResponse popupResponse, MapActionListener listener) {
        return DialogUtils.showOneButtonDialog(getActivityProvider().getPaymentActivity(),
                popupResponse.getPopupHeader(), popupResponse.getPopupMessage(),
                getActivityProvider().getPaymentActivity().getString(R.string.okay),
                (dialog, which) -> listener.onConfirm()
        );
    }

    /**
     * The map's location source is replaced only while the heartbeat is paused and location is
     * ready; otherwise the existing source stays.
     */
    private void attachLocationSource() {
        if (isHeartbeatPaused && locationReady) {
            getMapController2().getGoogleMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;
                    // Updates are requested every 3000 ms. The callback is kept so that deactivate
                    // can stop the same subscription.
                    locationCallback = LocationTracker.getInstance().requestLocationUpdates2(locationListener, 3000L);
                }

                @Override
                public void deactivate() {
                    LocationTracker.getInstance().stopLocationUpdates(locationCallback);
                }
            });
        }
    }

    /**
     * Only pending proposals, or those that ask for a booking confirmation, open the driver
     * search. All others leave the state unchanged apart from the saved proposal id.
     */
    private void handleConfirmProposal(ProposalStatePayload proposalStatePayload) {
        currentRideId = proposalStatePayload.getSelectedProposalContainer().getProposal().getProposalId();
        boolean isPendingProposal = proposalStatePayload.getSelectedProposalContainer().getProposalType().equals(ProposalType.PENDING);
        boolean shouldShowBookingConfirmation = proposalStatePayload.getSelectedProposalContainer().getProposal().getRideInfo().getShouldShowBookingConfirmation();

        if (isPendingProposal || shouldShowBookingConfirmation) {
            LOG.debug("confirmAcceptProposal opening SearchForDriverActivity");
            currentRideId = this.getRepositoriesContainer().getProposalRepository().updateProposalId(currentRideId);
            startSearchForDriver(
                    currentRideId,
                    proposalStatePayload.getSelectedProposalContainer().getRideSupplier(),
                    shouldShowBookingConfirmation,
                    !isPendingProposal,
                    false,
                    false,
                    proposalStatePayload.getSelectedProposalContainer().getProposal().getRideInfo(),
                    false,
                    true
            );
        }
    }

    /**
     * directDial places the call at once with ACTION_CALL, which needs the call permission.
     * Otherwise the dialer opens prefilled. NEW_TASK lets the intent start from any context.
     */
    private void dialPhoneNumber(String phoneNumber, Boolean directDial) {
        Intent intent = new Intent(directDial ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityProvider().getPaymentActivity().startActivity(intent);
    }

    /**
     * Each parameter is added only when its source is available. The two route flags are logged
     * only when a map controller exists.
     */
    private void logRideEvent(String eventName) {
        Map<String, String> eventParam = new HashMap<>();
        if (getRideRepository().getRideId().isPresent())
            eventParam.put("ride_id", String.valueOf(getRideRepository().getRideId().orElse(null)));
        if (HeartBeatManager.getInstance().getRideStatus2() != null)
            eventParam.put("ride_status", HeartBeatManager.getInstance().getRideStatus2().name());
        if (getMapController() != null) {
            eventParam.put("is_route_shown", getMapController().isRouteShown() ? "Yes" : "No");
            eventParam.put("is_route_tasks_shown", !routeController.isRouteTasksShown() ? "No" : "Yes");
        }

        AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, eventParam);
    }

    private void loadWhoAmIAndProceed(final long rideId, final String fragmentTag) {
        fetchCredentials(
                whoAmI -> sendRideRequest(rideId, fragmentTag, whoAmI)
        );
    }

    /**
     * Nothing is logged or sent for an empty number.
     */
    @SuppressLint("MissingPermission")
    private void logMaskedNumberClick(String number, RideSupplier rideSupplier) {
        if (!TextUtils.isEmpty(number)){
            HashMap<String, String> eventParam = new HashMap<>();
            if (rideSupplier == RideSupplier.SHARED_TAXI) {
                eventParam.put("ask_for_call", TextUtils.isEmpty(number) ? "No" : "Yes");
                eventParam.put("provider", "sharedtaxi");
            } else {
                eventParam.put("make_the_call", TextUtils.isEmpty(number) ? "No" : "Yes");
                eventParam.put("provider", "via");
            }
            if (getRideRepository() != null && getRideRepository().getRideId().isPresent())
                eventParam.put("ride_id", String.valueOf(getRideRepository().getRideId().orElse(null)));
            // The timestamp uses the device's default time zone and locale.
            eventParam.put("masked_number_clicked_ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            eventParam.put("call_driver_clicked_page", "wait for ride");
            // This write replaces the earlier "ask_for_call" value set in the SHARED_TAXI branch,
            // so the final value is always True or False.
            eventParam.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            eventParam.put("ride_supplier", rideSupplier.name());

            AnalyticsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, eventParam);
            sendMaskedPhoneRequest(number);
        }
    }

    /**
     * Saves the ride id, places the dropoff and pickup markers, binds the accepted-ride views and
     * may request camera permission. Each step is skipped when its input is missing.
     */
    private void handleAcceptedProposal(RideDetails rideDetails, RideSupplier rideSupplier, boolean showCancelButton, Boolean fromModifyJourney) {

        if (rideDetails != null && rideDetails.getRideId() != null) {
            LOG.debug("handleAcceptedProposal saving ride Id: " + rideDetails.getRideId());


            getRideRepository().save(rideDetails.getRideId());
        }

        if (rideDetails != null) {
            RideInfo rideInfo = rideDetails.getRideInfo();
            // This expects ride info and its dropoff to be present whenever the ride details are
            // not null.
            UserVisibleLocation dropoff = rideInfo.getDropoff().getLocation();

            if (dropoff != null) {
                LatLng latLng = dropoff.getLatlng();
                com.google.android.gms.maps.model.LatLng dropoffPosition = new com.google.android.gms.maps.model.LatLng(latLng.getLat(), latLng.getLng());
                LOG.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);


                if (getMapController2() != null) {
                    getMapController2().setDropoffPosition(dropoffPosition);
                }
            }


            final Integer qrCode = ObjectUtils.resolveOrNull(() -> rideInfo.getVanInfo().getQrCode());

            getAcceptedProposalController().bindAcceptedRide(
                    rideInfo, rideSupplier, rideDetails.getRideId(),
                    rideDetails.isShowMaskedPhone(), showCancelButton, fromModifyJourney, qrCode,
                    this::checkCameraPermission
            );

            // The camera prompt is tied to a QR code. The first booking with a QR code asks once
            // and marks the flag. After that it asks again only once the van-is-here timestamp is
            // set, and that result can disable the booking trigger.
            if (qrCode != null) {
                if (!PermissionUtils.isCameraDialogShownAfterBooking()) {

                    PermissionUtils.setCameraDialogShownAfterBooking(true);

                    checkCameraPermission(isPermitted -> {
                    });

                } else if (rideDetails.getVanIsHereNotificationTs() > 0) {

                    PermissionUtils.setCameraDialogShownBeforeBoarding(true);

                    checkCameraPermission(this::disableBookingTrigger);
                }
            }

            // The supplier is stored before the markers are applied, so later icon updates use the
            // same supplier.
            this.rideSupplier = rideSupplier;
            applyMarkerIcons(rideSupplier, null, null);
            UserVisibleLocation pickup = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation());

            if (getMapController2() != null && pickup != null) {
                LatLng latLng = pickup.getLatlng();
                com.google.android.gms.maps.model.LatLng pickupPosition = new com.google.android.gms.maps.model.LatLng(latLng.getLat(), latLng.getLng());

                getMapController2().setPickupPosition(pickupPosition, rideSupplier, shouldUseRouteMode());

                Integer secondsToNoShow = rideInfo.getSecondsToNoShow();
                // A no-show countdown of exactly 0 shows the ride issue. Null or any positive
                // value hides it.
                boolean shouldShowViaRideIssue = secondsToNoShow != null && secondsToNoShow == 0;

                showAcceptedRideIssue(shouldShowViaRideIssue);

                refreshRideViews();
            }
        }

        // When the accepted controller did not become active, the map leaves ride mode. This runs
        // even for null ride details.
        if (!getAcceptedProposalController().isActive()) {
            LOG.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");
            getMapController2().resetRideMode();
            refreshMapState();
        }
    }

    /**
     * The POI request is retried up to 10 times. A successful response is handed to the shared POI
     * repository.
     */
    private void requestPoiData(LatLng latLng) {
        new GetPoiListRequest(
                new PoiTypesRequest(getCredentials3(), getCityId(), getClientInfo(),
                        ViaRiderApplication.getInstance2().getRepositoryManager().getPoiRepository().getAvailablePoiTypes(), latLng),
                poiResponse -> {
                    LOG.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                    ViaRiderApplication.getInstance2().getRepositoryManager().getPoiRepository().onGetPoiResponse(poiResponse);
                },
                poiErrorResponse -> handlePoiError(poiErrorResponse))
                .setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build())
                .send();
    }

}
