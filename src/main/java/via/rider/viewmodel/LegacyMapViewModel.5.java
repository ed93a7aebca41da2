package via.rider.viewmodel;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import hall.georgia.R;
import app.viewmodel.TransitionProvider;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MessageDialog;
import via.rider.components.SingleClickListener;
import via.rider.components.ViaDrawerLayout;
import via.rider.controllers.BasePaymentMethodsController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.BoardRideAnnouncementDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.QrScanPermissionsAnnouncementDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent;
import via.rider.eventbus.event.PlusOneDefaultEvent;
import via.rider.eventbus.event.RangeEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.TippingRequest;
import via.rider.frontend.request.TippingRequest2;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.AppSettings;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.util.BatteryUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LocationTracker;
import via.rider.util.PermissionUtils;
import via.rider.util.ProfileUtils;
import via.statemachine.State;
import via.statemachine.utils.ActionCallback;

/**
 * View model for the legacy map screen: it drives ride state, heartbeats, dialogs, tipping,
 * boarding, cancellation and the walking route, and it also acts as the map camera, map route and
 * toggle listener and as a transition provider.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    /**
     * Handles errors from a cancel-ride request. The error delegate is notified and the progress
     * layout is hidden on every error, but the user only sees a dialog while a ride is still
     * active.
     */
    protected class CancelRideErrorListener2 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getErrorDelegate().onCancelRideError(error);
            hideProgressLayout3();

            if (getMapController().getActiveRide() != null) {
                // The error is rethrown so that the catch clauses can split it by type. AuthError
                // must stay above APIError, because AuthError is handled through an AuthErrorEvent
                // and not through a dialog.
                try {
                    throw error;
                } catch (AuthError e) {
                    dispatchEventWithPayload(AuthErrorEvent.class, e);
                } catch (APIError e) {
                    logger.debug("Cancel ride error");
                    getActivityProvider().getActivity().showErrorDialog(e, null);
                }
            }
        }
    }

    private boolean importantHeartbeat;

    private GenericBottomSheetView bottomSheetView;

    private InRideController inRideController;

    private EtaDelayDialog dialogController;

    private View.OnClickListener clickListener = view -> onPersonalProfileClicked(view);
    private View.OnClickListener onSecondaryClickListener = view -> onBusinessProfileClicked(view);

    private SupportActionsController supportActionsController;

    private boolean cancellingRide;

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private boolean acceptedFlowActive;

    private Long currentRideId;

    private RideRouteVisualizer routeController;
    private RideStatus rideStatus;
    private BookRideFlowController bookRideFlowController;

    private RateYourRideAndTippingDialog rateYourRideDialog;

    private RideMapController googleMapController;
    private RideSupplier rideSupplier = RideSupplier.VIA;

    private RiderStatus riderStatus;

    private boolean feedbackPending;

    private SuggestionsDialog suggestionsDialog;

    protected CurrentLocationButton currentLocationButton;

    private BoardingPassDialog boardingPassDialog;
    private LocationCallback backgroundLocationCallback;
    private ToolbarController mapController;
    private ProgressBar progressBar;
    private LottieAnimationView loadingAnimation;
    private ViaDrawerLayout drawerLayout;
    private Fragment currentFragment;
    private boolean isAnnouncementShown = false;
    private boolean isMapAnimating;

    private TripStateViewModel mapController2;


    /**
     * The walking route is shown only while the heartbeat's ride status is ACCEPTED. A null status
     * does nothing.
     */
    private void showWalkingRouteIfAccepted() {
        if (HeartBeatManager.getInstance().getRideStatus2() != null) {
            switch (HeartBeatManager.getInstance().getRideStatus2()) {

                case ACCEPTED:
                    onShowWalkingRoute(new ShowWalkingRouteEvent());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accuracy is in meters, so a smaller value is better. For example, with a limit of 50, an
     * accuracy of 50 passes and 51 fails. A null location always fails.
     */
    private boolean isLocationAccurate(Location newLoc, int out) {
        return newLoc != null && newLoc.getAccuracy() <= out;
    }


    /**
     * Checks only the top level of the assets folder. A read failure counts as "not found".
     */
    private static boolean assetExists(String filename) {
        try {
            String[] list = ViaRiderApplication.getInstance2().getResources().getAssets().list("");
            return (list != null && Arrays.asList(list).contains(filename));
        } catch (IOException ignored) {
        }

        return false;
    }


    /**
     * A pending signup message is shown only once, because it is cleared right after the dialog is
     * opened. When no message is pending, the flow continues without the referral.
     */
    private void handleWavSupportReferral() {
        if (pendingSignupMessage.isPresent()) {
            AnalyticsLogger.logCustomEvent("WavSupportRefferal", MParticle.EventType.Navigation);

            DialogUtils.showConfirmationDialog(getActivityProvider().getActivity(),
                    pendingSignupMessage.get(),
                    getActivityProvider().getActivity().getString(R.string.ok),
                    (dialog, which) -> onRideCancelConfirmed(dialog, which),
                    getActivityProvider().getActivity().getString(R.string.cancel), (dialog, which) -> onDeeplinkDialogConfirm(dialog, which),
                    false);
            pendingSignupMessage = Optional.empty();
        } else {
            continueWithoutWavReferral();
        }
    }

    private void resetMap() {
        resetMapMarkers();
        resetMapRoutes();
    }

    private void hideProgressLayout3() {
        logger.debug("hideProgressLayout()");
        setProgressLayoutVisibility(View.GONE);
    }

    /**
     * Applies a fresh account response. It tags crash reports with the rider id, records ViaPass
     * availability (subscription options or an active subscription), stores the account and
     * updates the toolbar listeners. After that it refreshes the view state and loads concessions.
     */
    private void applyAccountResponse(GetAccountResponse accountResponse) {
        ExceptionHandlerWrapper handler = ViaRiderApplication.getInstance2().getExceptionHandler();
        WhoAmI whoAmI = getCredentials3();
        if (whoAmI != null) {
            handler.setUserData("rider_id", whoAmI.getId());
            handler.setUserId(String.valueOf(whoAmI.getId()));
        }

        // A null options list and an empty options list both count as having no subscriptions.
        boolean hasSubscriptions = accountResponse.getSubscriptionPurchaseOptions() != null
                && !accountResponse.getSubscriptionPurchaseOptions().isEmpty();
        boolean hasActiveSubscription = accountResponse.getRiderAccount().getActiveSubscription() != null;
        getRepositoriesContainer().getViaPassRepository().setViaPassAvailable(hasSubscriptions || hasActiveSubscription);

        getRepositoriesContainer().getAccountRepository().setRiderAccount(accountResponse.getRiderAccount());
        sendProposalMessage(accountResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
        getErrorDelegate().onAccountResponse(accountResponse);

        BasePaymentMethodsController controller = mapController;
        if (controller != null) {
            controller.onAccountResponse(accountResponse);
            // Riders with a business persona get the secondary (business) profile listener, and
            // everyone else gets the personal one.
            if (ProfileUtils.hasBusinessPersona()) {
                mapController.setProfileSelectionListener(onSecondaryClickListener);
            } else {
                mapController.setProfileSelectionListener(clickListener);
            }
        }

        updateViewState();
        loadConcessions();
    }

    private boolean pendingFlag;

    private void startBatteryEfficientMode2(BatteryEfficientModeReason reason) {
        logger.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + reason);
        BatteryEfficientModeManager.getInstance().setEfficientModeEnabled(true);
    }


    private void closeActiveDialog() {
        ViaRiderActivity activity = getActivityProvider().getActivity();
        logger.debug("closeActiveDialog activity " + activity);
        if (activity instanceof MapActivityNew) {
            logger.debug("closeActiveDialog");
            ((MapActivityNew) activity).closeActiveDialogs();
        }
    }

    private MessageDialog progressDialog;

    /**
     * General request error path. An auth failure is dispatched as an AuthErrorEvent. Any other
     * error goes to the error delegate and opens at most one error dialog at a time, which is
     * tracked in progressDialog.
     */
    private void handleApiError(APIError error) {
        logger.error("CommonMapActivity.OnErrorResponse APIError: " + error.getClass().toString() + ": " + error.getMessage());
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            getErrorDelegate().onRequestError(error);
            // This skips the new dialog while an earlier one is still showing, so repeated
            // failures do not stack dialogs on top of each other.
            if (progressDialog == null || !progressDialog.isShowing()) {
                // The rethrow gives the lambda below an effectively final APIError to capture.
                try {
                    throw error;
                } catch (APIError apiError) {
                    progressDialog = getActivityProvider().getActivity().showErrorDialog(apiError, (dialog, which) -> onApiErrorDialogClick(apiError, dialog, which));
                }
            }
        }
    }

    private void handleBoardRideResponse(boolean oneRiderEnabled, boolean showGoodBye, BoardRideResponse rideResponse) {
        Announcement announcement = rideResponse.getAnnouncement();
        if (announcement != null && announcement.isValid()) {
            new BoardRideAnnouncementDialog(getActivityProvider().getActivity(), announcement, null).show();
        }
        if (oneRiderEnabled) {
            getAcceptedProposalController().showBoardedFlow(showGoodBye);
        } else {
            getAcceptedProposalController().setBoarded(false);
        }
        refreshLayout();
        hideProgressLayout3();
    }

    private void handlePersonalMeterInfo(PersonalMeterInfoResponse response) {
        hideProgressLayout3();
        if (response != null) {
            showAnnouncement(response.getPersonalMeterInfo());
        }
    }

    private boolean hasPendingRideUpdate;

    /**
     * The heartbeat is started only when the important flag goes from off to on. The runnable is
     * kicked once and is then blocked by hasPendingRideUpdate, and it is also held back while an
     * announcement is on screen.
     */
    private void updateRidingHeartbeat(boolean isEnabled) {
        // This logs the previous flag value, read before it is overwritten below.
        logger.debug("mIsEnabledRidingHeartbeat = " + importantHeartbeat);
        if (importantHeartbeat == false && isEnabled == true) {
            startHeartbeat();
        }

        importantHeartbeat = isEnabled;
        if (!hasPendingRideUpdate && !isAnnouncementShown) {
            logger.debug("startHeartBeat()");
            heartBeatRunnable.run();
            hasPendingRideUpdate = true;
        }
    }

    private void dismissBoardingPassDialog() {
        if (boardingPassDialog != null) {
            boardingPassDialog.close();
        }
    }

    /**
     * The menu toggle tells the drawer whether a ride is active, and it refreshes the menu when
     * the current fragment is the navigation drawer.
     */
    private void setupDrawerAndButtons() {
        mapController.setupToolbar();
        mapController.setupPaymentMethodView();
        mapController.setPaymentMethodClickListener2(clickListener);
        mapController.setProfileSelectionListener(onSecondaryClickListener);
        mapController.setToolbarBadge(hasUnreadInbox() ? View.VISIBLE : View.GONE);
        mapController.setWavClickListener(v -> showWavPopup(v));
        mapController.setOpenMenuListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                drawerLayout.toggleDrawer(getAcceptedProposalController().isRideActive());
                if (currentFragment instanceof NavigationDrawerFragment) {
                    ((NavigationDrawerFragment) currentFragment).refreshMenu();
                }
            }
        });
    }

    private LatLng getCurrentLatLng() {
        return googleMapController.getDropoffMarker().getPosition();
    }

    /**
     * Uses the boarded ride's destination when the current state is BoardedState. Otherwise it
     * falls back to the dropoff marker position, and to (0, 0) if that cannot be resolved.
     */
    private LatLng getDestinationLatLng() {
        return resolveCurrentStateClass(BoardedState.class, boardedState -> ((LegacyPayload) boardedState.getPayload()).getHeartBeatResponse().getCurrentRideDetails().getRideInfo().getDestination().getLatlng().getGoogleStyleLatLng(), ObjectUtils.resolveOrElse(() -> getCurrentLatLng(), new LatLng(0.0, 0.0)));
    }

    /**
     * If the response or its share configuration is missing, feedback is sent with a null contact
     * address.
     */
    private void handleShareConfiguration(GetConfigurationResponse response) {
        logger.debug("Share configuration received");
        if (response != null && response.getShareConfiguration() != null) {
            sendFeedback((String) response.getShareConfiguration().get("contact_us_email_address"));
        } else {
            sendFeedback(null);
        }
    }

    private void sendShareRequest(RangeEvent event, WhoAmI credentials) {
        // When the event has no max value, the min value is sent alone. When a max is present, the
        // min is sent as null.
        BaseRequest request = new TippingRequest2(credentials, getCityId(), getClientInfo(), (event.getMaxValue() == null) ? event.getMinValue() : null, event.getMaxValue(), resp -> onTippingOptionsResponse(resp), error -> handleApiError(error));
        request.send();
    }

    private void handleGenericError(APIError error) {
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            hideProgressLayout3();
            getActivityProvider().getActivity().showErrorDialog(error, null);
        }
    }

    /**
     * Starts walking-path location updates at a 5000 ms interval. isMapAnimating doubles as the
     * "updates registered" flag, so a second call does nothing while updates are already active.
     */
    private void startLocationUpdates() {
        logger.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isMapAnimating);
        if (!isMapAnimating) {

            backgroundLocationCallback = LocationTracker.getInstance().requestLocationUpdates2(walkingPathListener, 5000L);
            // The flag is set only if the tracker returned a callback, so a failed registration
            // can be retried later.
            isMapAnimating = (backgroundLocationCallback != null);
        }
    }

    /**
     * Calls back true at once if the camera permission is already granted. Otherwise it logs an
     * impression and shows an explanation dialog: Continue requests the permission, and Dismiss
     * calls back false.
     */
    private void checkCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionUtils.hasPermissions(getActivityProvider().getActivity(), PermissionUtils.CAMERA_PERMISSIONS)) {

            AnalyticsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("ride_id", String.valueOf(getRideId3()));
            }});

            String title = getActivityProvider().getActivity().getString(R.string.qr_scan_permission_title);
            String dismiss = getActivityProvider().getActivity().getString(R.string.dismiss);
            String continueText = getActivityProvider().getActivity().getString(R.string.continue_btn);
            String message = getActivityProvider().getActivity().getString(R.string.qr_scan_permission_message);

            List<AnnouncementButton> buttons = Arrays.asList(
                    new AnnouncementButton(dismiss, AnnouncementButtonAction.DISMISS, null),
                    new AnnouncementButton(continueText, AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null));

            Announcement announcement = new Announcement(123L, message, buttons, null, title, true);
            QrScanPermissionsAnnouncementDialog d = new QrScanPermissionsAnnouncementDialog(getActivityProvider().getActivity(), DefaultAnnouncementDialog.AnnouncementType.QR_CODE_PERMISSION, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onContinue() {
                    requestPermission(callback);
                    logCameraPermissionResult(true);
                }

                @Override
                public void onDismiss() {
                    callback.call(false);
                    logCameraPermissionResult(false);
                }
            });

            d.show();
        } else {
            callback.call(true);
        }
    }

    /**
     * States for picking a point on the map or editing the origin or destination address do not
     * get the bottom sheet.
     */
    private boolean isEligibleForBottomSheet(@NonNull State<?> points) {
        return !ObjectUtils.isInstanceOfAny(points, SetOnMapInterface.class, EditOriginAddressState.class, EditDestinationAddressState.class);
    }

    private void handleCancelRideRetry(boolean afterShoot, boolean isOneRider, DialogInterface dialog, int which) {
        logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
        refreshLayout();
        getAcceptedProposalController().retryBoarding(afterShoot, !isOneRider);
    }

    private void handleShareConfigurationError(APIError error) {
        logger.debug("Share configuration: error " + error.getMessage());
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            sendFeedback(null);
        }
    }


    private void stopBatteryEfficientMode() {
        logger.debug("stopBatteryEffieicntMode");
        BatteryEfficientModeManager.getInstance().setEfficientModeEnabled(false);
    }

    private WavInfo getWavInfo2() {
        return getRepositoriesContainer().getAccountRepository().getCachedAccount().getAccountResponse().getWavInfo();
    }

    private void onTipConfirmed(String tipType, DialogInterface dialog, int which) {
        confirmTip(tipType);
    }

    private void setLoadingViews(LottieAnimationView loadingAnimation, ProgressBar progressBar) {
        this.loadingAnimation = loadingAnimation;
        this.progressBar = progressBar;
    }

    private void showRequestFailure(@NonNull RequestFailureInvestigation type) {
        fetchAccountAndRun(type, null);
    }

    private Optional<String> pendingSignupMessage = Optional.empty();

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            handleHeartBeat(heartBeatResponse, heartBeatPending);
        }
    }


    /**
     * Error path for the board-ride request. An auth failure dispatches an AuthErrorEvent. A
     * RideStatusError shows its message with a no-op button. Any other APIError shows a dialog
     * whose click retries boarding. The progress layout is hidden in every case.
     */
    private void handleRideStatusError(boolean isOneRiderEnabled, boolean showGoodBye, APIError throwable) {
        // The catch order matters here: AuthError and RideStatusError have to come before the
        // general APIError clause, or they would never be reached.
        try {
            throw throwable;
        } catch (AuthError e) {
            dispatchEventWithPayload(AuthErrorEvent.class, e);
        } catch (RideStatusError e) {
            DialogUtils.showMessageDialog(getActivityProvider().getActivity(), e.getMessage(), (dialog, which) -> {
            });
        } catch (APIError e) {
            getActivityProvider().getActivity().showErrorDialog(e, (dialog, which) -> handleCancelRideRetry(isOneRiderEnabled, showGoodBye, dialog, which));
        }
        hideProgressLayout3();
    }


    /**
     * The dialog is not shown while the activity is finishing.
     */
    private void showSuggestionsDialog() {
        if (!getActivityProvider().getActivity().isFinishing()) {
            suggestionsDialog.show();
        }
    }

    private void handleFeedbackParamsResponse(RideFeedbackParcel rideFeedbackParcel, PostRideDataResponse response) {
        logger.debug("GetFeedbackParamsRequest response received");
        dispatchEventWithPayload(ShowRateYourRideDialogEvent.class, new RateYourRideDialogPayload(response, rideFeedbackParcel));
    }

    /**
     * The bottom sheet is hidden after the change is sent. The default plus-one event is posted
     * only during an active ride that has a default plus-one set.
     */
    private void onChangePassengersConfirmed(@Nullable List<PlusOneType> selectedUnaccompanied, @Nullable List<PlusOneType> selectedAccompanied, @Nullable List<PlusOneType> pets, @Nullable List<PlusOneType> bikes) {
        logger.debug("ChangePassengers: confirmation button click");
        sendPassengerChange(new ConfirmChangePlusOneTypeEvent(selectedUnaccompanied, selectedAccompanied, pets, bikes));
        bottomSheetView.setStateAndNotify(BottomSheetBehavior.STATE_HIDDEN);
        if (getAcceptedProposalController().isRideActive() && getRepositoriesContainer().getPlusOneRepository().getDefaultPlusOne() != null) {
            ViaRiderApplication.getInstance2().getEventBus().post(new PlusOneDefaultEvent(selectedAccompanied, selectedUnaccompanied, bikes, pets));
        }
    }

    /**
     * The flag is cleared only when the tracker confirms the stop. If the stop fails, the flag
     * stays set and the next call tries again.
     */
    private void stopLocationUpdates() {
        logger.debug("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isMapAnimating);
        if (isMapAnimating) {
            boolean updateStopped = LocationTracker.getInstance().stopLocationUpdates(backgroundLocationCallback);
            if (updateStopped) {
                isMapAnimating = false;
            }
        }
    }

    private void fetchAccountAndRun(@NonNull RequestFailureInvestigation requestFailureInvestigation, @Nullable ResponseListener<GetAccountResponse> responseListener) {
        fetchCredentials(credentials -> requestAccount(responseListener, requestFailureInvestigation, credentials));
    }

    /**
     * Credentials are fetched first, and the tip is submitted inside their callback.
     */
    private void sendTippingRequest(@Nullable Integer selectedValue, @Nullable Integer tipPercentage, @Nullable String rideId, @NonNull String tipType) {
        logger.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + selectedValue);
        fetchCredentials(whoAmI -> submitTip(rideId, tipType, selectedValue, tipPercentage, whoAmI));
    }

    /**
     * The WFR disable flag is read safely: if the passenger-count-change info is missing, it
     * resolves to false, and the feature stays on as long as the config enables it.
     */
    private boolean isPassengerCountChangeEnabled2(HeartBeatResponse response) {
        return getRepositoriesContainer().getFeatureConfig().isPassengerCountChangeEnabled() && !(Boolean) ObjectUtils.resolveOrElse(() -> response.getPassengerCountChangeInfo().shouldDisablePassengerCountChangeInWFR(), Boolean.FALSE);
    }

    private void sendRideFeedbackRequest(String feedback, boolean afterShoot, boolean isOneRiderEnabled, WhoAmI credentials) {
        // In the response lambda, afterShoot fills the oneRiderEnabled parameter and
        // isOneRiderEnabled fills showGoodBye. The error lambda passes isOneRiderEnabled and then
        // afterShoot. Keep this argument order in mind if either handler's signature changes.
        BoardRideRequest boardRideRequest = new BoardRideRequest(credentials, getCityId(), (Long) getRideRepository().getRideId().orElse(null), getClientInfo(), feedback, response -> handleBoardRideResponse(afterShoot, isOneRiderEnabled, response), error -> handleRideStatusError(isOneRiderEnabled, afterShoot, error));
        boardRideRequest.send();
    }

    private void onShareClicked(View view) {
        onSupportClicked(view);
    }

    /**
     * A non-auth error resets the pickup only while the state machine is in a LegacyState.
     */
    private void handleFeedbackParamsError(APIError error) {
        logger.debug("GetFeedbackParamsRequest response error " + error);
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
            dispatchEvent(LegacyResetPickupEvent.class);
        }
    }

    /**
     * The controller, views and dialogs are cleared before the connectivity check. The ride id,
     * ride state, loading indicator and overlay are reset only when a connection is available.
     */
    private void cancelRide() {
        getAcceptedProposalController().onCancelRide();
        clearRideViews();
        clearRideDialogs();
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
            DialogUtils.showNoConnectionDialog(getActivityProvider().getActivity(), null);
        } else {
            currentRideId = null;
            clearRideState();
            setLoading(false, 1);
            getActivityProvider().setOverlayVisibility(0);
            logRideEvent("Cancel_ride_confirmed");
        }
    }

    /**
     * When tipPercentage is present, the fixed selectedValue is sent as null, so only one of the
     * two reaches the request.
     */
    private void sendTipRequest(@NonNull WhoAmI whoAmI, @Nullable Integer selectedValue, @Nullable Integer tipPercentage, @Nullable PaymentMethodNonce2 nonce) {
        BaseRequest tippingRequest = new TippingRequest(whoAmI, getCityId(), getClientInfo(), (tipPercentage == null) ? selectedValue : null, tipPercentage, nonce, response -> onTippingResponse(response), error -> onTippingError(error));
        tippingRequest.send();
    }


    /**
     * Returns NONE unless the A/B flag is on. When it is on, power-save mode takes priority over a
     * low battery. Low battery counts only when the level is at or below the A/B threshold and the
     * device is not charging. For example, with a threshold of 20, a level of 20 that is not
     * charging gives LOW_BATTERY, and a level of 21 gives NONE.
     */
    private BatteryEfficientModeReason getBatteryEfficientModeReason() {
        BatteryEfficientModeReason batteryEfficientModeReason = BatteryEfficientModeReason.NONE;
        if (getRepositoriesContainer().getAbTestRepository().isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            AppSettings appSettings = AppSettings.getInstance(getActivityProvider().getActivity());
            // When the settings flag is enabled, a mocked battery level replaces the real one.
            int batteryLevel = appSettings.isFlagOneEnabled() ? appSettings.getMockedBatteryLevel() : BatteryUtils.getBatteryLevel();
            if (BatteryUtils.isPowerSaveMode2()) {
                batteryEfficientModeReason = BatteryEfficientModeReason.POWER_SAVE_ON;
            } else if (batteryLevel <= getRepositoriesContainer().getAbTestRepository().getABIntegerVariable("battery_efficient_mode_threshold", RiderConsts.DEFAULT_BATTERY_EFFICIENT_MODE_THRESHOLD) && !BatteryUtils.isCharging()) {
                batteryEfficientModeReason = BatteryEfficientModeReason.LOW_BATTERY;
            }
        }

        return batteryEfficientModeReason;
    }

    private boolean isInPrescheduleState() {
        return getStateMachine().isStateInstanceOf(PrescheduleState.class);
    }


    /**
     * This runs only when the book-ride button is not already in DROPOFF mode. The ride repository
     * is told to drop only when a ride id is present.
     */
    private void handleDropOff() {
        if (!getBookRideFlowController().getButtonType().equals(BookRideFlowController.ButtonType.DROPOFF)) {
            setDropOffRequested(true);
            // getRideId() returns an Optional, so both the null check and the empty check are
            // needed.
            if (getRideRepository().getRideId() != null && !getRideRepository().getRideId().equals(Optional.empty())) {
                inRideController.setBottomSheetEnabled(true);
                getRideRepository().drop();
            }
            refreshAfterDropOff();
        }
    }

    private boolean isDialogShowing() {
        return rateYourRideDialog != null && rateYourRideDialog.isShowing();
    }

}
