package via.rider.viewmodel;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import via.rider.callbacks.PaymentCallback;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.passengers.ChangePassengersView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.ControllerDispatcher;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.LoggingAnnouncementDialog;
import via.rider.dialog.GotItAnnouncementDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.eventbus.event.PlusOneCountsEvent;
import via.rider.eventbus.event.PlusOneDefaultEvent;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.request.PassengerCountChangeUpdateRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlusOneManager;
import via.rider.managers.WalkingRouteManager;
import via.rider.model.AddressType;
import via.rider.model.RideDetails2;
import via.rider.model.RiderStatus;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.util.DebugLogger;
import via.rider.util.PermissionUtils;
import via.rider.util.DialogUtils;
import via.statemachine.Event;
import via.statemachine.State;
import app.viewmodel.TransitionProvider;

/**
 * Map screen view model for the legacy ride flow: resets pickup and dropoff, restarts the
 * heartbeat, changes passenger counts mid-ride, handles tipping, driver calls, announcements and
 * ETA delay dialogs, and dispatches events to the state machine.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

  private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

  private ToolbarController mapController;
  private String acceptProposalMessage;
  private boolean acceptedFlowActive;
  private LatLng originLatLng;
  private LatLng destinationLatLng;
  private Integer cachedInteger;
  private RateYourRideAndTippingDialog rateYourRideDialog;
  private LoggingAnnouncementDialog announcementDialog;
  private ProposalDialog callDriverDialog;
  private GotItAnnouncementDialog announcementDialog2;
  private boolean rideInProgress;
  private GenericBottomSheetView bottomSheetView;
  private Location lastLocation;
  private boolean hasPendingRideUpdate;
  private InterModalTopPresenter proposalController;
  private TripSupportButtonNew tripSupportButton;
  private TicketToggleButtonNew ticketToggleButton;
  private ConcessionViewModel ticketView;
  private boolean isPaused;
  private PaymentView activityHost;
  private EtaDelayDialog etaDelayDialog;
  private RideMapController googleMapController;
  private BookRideFlowController bookRideFlowController;
  private RiderStatus riderStatus;
  private boolean feedbackPending;
  private boolean cancellingRide;
  private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onRouteStart;
  private RideSupplier rideSupplier = RideSupplier.VIA;
  private Optional<String> pendingMessage = Optional.empty();
  private boolean initialized = false;
  private int inboxBadgeCount = 0;
  private View.OnClickListener viewClickListener = view -> handleViewClick(view);
  private Handler handler;

  protected interface MapActionListener {
    void onConfirm();
    void onCancel();
  }

  private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

    @Override
    public void onResponse(HeartBeatResponse response) {
      handleHeartBeat(response, heartBeatPending);
    }
  }

  /**
   * Handles a successful passenger count change. With a non-empty announcement body a dialog
   * decides the outcome; without one the server's new count is applied directly.
   */
  private void onPassengerCountUpdateSuccess(PlusOneCountsEvent passengers, PassengerCountChangeUpdateResponse response) {
    logger.debug("PassengerCountChangeUpdateRequest, SUCCESS");
    hideProgressLayout3();
    if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
      // The change cannot be made: accepting cancels the ride, declining keeps the ride and shows
      // the response count as a rollback.
      if (!response.isPossible()) {
        announcementDialog = new LoggingAnnouncementDialog(getActivityProvider().getPaymentActivity(), DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_IMPOSSIBLE,
            response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
          @Override
          public void onAccept() {
            logger.debug("PassengerCountChangeUpdateRequest, accept");
            // The impossible-change result is logged only for increases; decreasing or unchanged
            // counts are not logged.
            if (passengers.getNewCount() > passengers.getOldCount()) {
              logChangePassengersResult("change_pax_result_impossible", passengers.getOldCount(), passengers.getNewCount(), response.getRideId(),
                  null, "cancel", null, null, passengers.getAdultsCount(), passengers.getChildrenCount(), null, null);
            }
            cancelRide();
            DebugLogger.logPassengersUpdateAccepted();
            // Loading is shown with the requested count, not the count the server returned.
            setLoading(true, passengers.getNewCount());
          }

          @Override
          public void onDecline() {
            logger.debug("PassengerCountChangeUpdateRequest, decline");
            if (passengers.getNewCount() > passengers.getOldCount()) {
              logChangePassengersResult("change_pax_result_impossible", passengers.getOldCount(), passengers.getNewCount(), response.getRideId(),
                  null, "no_change", null, null, passengers.getAdultsCount(), passengers.getChildrenCount(), null, null);
            }
            getAcceptedProposalController().updatePassengersCount(response.getNewCount(), true);
          }
        });
        announcementDialog.show();
      } else {
        announcementDialog = new LoggingAnnouncementDialog(getActivityProvider().getPaymentActivity(), DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
            response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
          @Override
          public void onAccept() {
            // The change was possible. Both buttons act the same way: success applies the new
            // count, failure restores the old count and marks the update as a rollback.
            if (response.isSuccess()) {
              getAcceptedProposalController().updatePassengersCount(response.getNewCount(), false);
            } else {
              getAcceptedProposalController().updatePassengersCount(passengers.getOldCount(), true);
            }
          }

          @Override
          public void onDecline() {
            if (response.isSuccess()) {
              getAcceptedProposalController().updatePassengersCount(response.getNewCount(), false);
            } else {
              getAcceptedProposalController().updatePassengersCount(passengers.getOldCount(), true);
            }
          }
        });
        announcementDialog.show();
      }
    } else {
      getAcceptedProposalController().updatePassengersCount(response.getNewCount(), false);
    }
  }

  /**
   * Rolls the shown count back to the old value once the estimate error dialog is confirmed.
   */
  private void onEstimateErrorConfirmed(PlusOneDefaultEvent passengers, DialogInterface dialog, int which) {
    getAcceptedProposalController().updatePassengersCount(passengers.getOldCount(), true);
  }

  /**
   * Only closing the pickup marker's info window in the accepted flow refreshes ride views, 20 ms
   * later on the main thread.
   */
  private void onInfoWindowClosed(Marker marker) {
    logger.debug("InfoWindow: onClose");
    if (acceptedFlowActive) {
      if (getMapController2().getPickupMarker() != null && marker.getId().equals(getMapController2().getPickupMarker().getId())) {
        ActivityUtil.scheduleOnMainThread(this::refreshRideViews, 20L);
      }
    }
  }

  /**
   * An empty tip skips payment and sends the rating with a null nonce. Otherwise the tip is
   * charged first and the rating is sent once a nonce exists.
   */
  private void submitTip(String tip, String currency, Integer tippingRating, Integer ratingFeedbackPosition, WhoAmI whoAmI) {
    if (!TextUtils.isEmpty(tip)) {
      // Amount in cents, rounded so that values like 1.15 are not truncated
      PaymentRequest request = new PaymentRequest(Math.round(Float.parseFloat(tip) * 100.0F), currency, false, true);
      getActivityProvider().startPayment(request, PaymentAction.TIP, null, new PaymentCallback() {
        @Override
        public void onCancel() {
          hideProgressLayout3();
          if (isDialogShowing()) {
            rateYourRideDialog.setRatingSaved(false);
            rateYourRideDialog.dismissIfShowing();
          }
        }

        @Override
        public void onNonceCreated(PaymentMethodNonce2 paymentMethodNonce) {
          sendTipRequest(whoAmI, tippingRating, ratingFeedbackPosition, paymentMethodNonce);
        }

        @Override
        public void onError(Throwable throwable) {
          logger.error("Unable to generate nonce");
          // No error dialog for a null throwable, or for a nonce failure that carries a cancel
          // request code.
          if (throwable != null &&
              !(throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getCancelRequestCode() != null)) {
            if (throwable instanceof TechnicalIssueException) {
              DialogUtils.showErrorDialog(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.error_server));
            } else {
              DialogUtils.showErrorDialog(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.gpay_regular_error));
            }
          }
        }
      });
    } else {
      // With no tip to pay, the rating dialog is closed before the request is sent and is marked
      // as not saved.
      if (isDialogShowing()) {
        rateYourRideDialog.setRatingSaved(false);
        rateYourRideDialog.dismissIfShowing();
      }
      sendTipRequest(whoAmI, tippingRating, ratingFeedbackPosition, null);
    }
  }

  private void loadWhoAmI() {
    fetchCredentials(this::requestResendVerificationEmail);
  }

  /**
   * With CALL_PHONE granted the driver is called directly. Otherwise a non-cancelable dialog is
   * shown, but never while the activity is finishing.
   */
  private void callDriver(String maskedPhoneNumber, RideSupplier rideSupplier) {

    if (PermissionUtils.hasPermission(getActivityProvider().getPaymentActivity(), "android.permission.CALL_PHONE")) {
      callDriverDirectly(maskedPhoneNumber, rideSupplier);
    } else {
      callDriverDialog = new ProposalDialog(getActivityProvider().getPaymentActivity(), maskedPhoneNumber, rideSupplier, (number) -> dialDriver(rideSupplier, number));
      callDriverDialog.setCancelable(false);
      if (!getActivityProvider().getPaymentActivity().isFinishing()) {
        callDriverDialog.show();
      }
    }

  }

  private RideProposalRepository getRideProposalRepository() {
    return getRepositoriesContainer().getRideProposalRepository();
  }

  private void onEnjoyTheRideStringsError(APIError error) {
    getControllerDispatcher().onEnjoyTheRideStringsError(error);
    hideProgressLayout3();
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      logger.error("OnGetEnjoyTheRideScreenStringsError APIError: " + error.getClass().toString()
          + ": " + error.getMessage());
      activityHost.getPaymentActivity().showApiError(error, null);
    }
  }

  private void onGetAccountResponse(GetAccountResponse response) {
    mapController.setWavInfo(response.getWavInfo());
  }

  /**
   * Rolls the shown count back to the old value after the update error dialog is closed.
   */
  private void onPassengerCountUpdateRetry(PlusOneCountsEvent passengers, DialogInterface dialog, int which) {
    getAcceptedProposalController().updatePassengersCount(passengers.getOldCount(), true);
  }

  private void resetDropoff() {
    CorePayload rideRequest = new CorePayload();
    rideRequest.setOriginLatLng(this.originLatLng);
    rideRequest.setDestinationLatLng(this.destinationLatLng);
    // The passenger count goes into the payload only when cached; otherwise the payload leaves it
    // unset.
    if (cachedInteger != null) {
      rideRequest.setPassengersCount(cachedInteger);
    }

    if (getMapController2() != null) {
      getMapController2().hideRouteMarkers();
      getMapController2().clearMarkerSelection();
      getMapController2().clearPoiOverlay();
      getMapController2().resetRouteMarkers();
      getMapController2().clearRouteMarkers();
    }

    // setMapPadding(true) runs just before resetMapPadding, and the order is kept as is.
    setMapPadding(true);

    resetMapPadding();
    logger.debug("PADDING, reset map padding in dropoff");
    bookRideFlowController.hideCancelProposalButton();

    this.riderStatus = RiderStatus.NONE;
    // Marks a pending reset; the riderStatus of NONE set above goes with it.
    setRideResetPending(true);
    getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.DROPOFF);

    clearVanMarkers();

    applyRideSupplierStyle(RideSupplier.VIA);
    if (getMapController2() != null) {
      getMapController2().setAddressType(AddressType.DROPOFF);
      getMapController2().enableRouteMode();
    }

    logger.debug("resetDropoff - calling restartHeartBeat()");

    // The heartbeat is restarted before the view state is updated and the reset event is
    // dispatched, so heartbeat data is current when the new state takes over.
    restartHeartBeat4();
    updateViewState();

    // The reset event goes to the state machine only in a legacy state that is not ride feedback,
    // or in either preschedule-acceptance state; from any other state the map is reset locally and
    // no event is sent.
    if ((!getStateMachine().isStateInstanceOf(RideFeedbackState.class) && getStateMachine().isStateInstanceOf(LegacyState.class))
        || getStateMachine().isStateInstanceOf(RequestingImmediateAcceptPrescheduleProposalState.class)
        || getStateMachine().isStateInstanceOf(RequestingAcceptPrescheduleProposalState.class)) {
      getStateMachine().dispatch(new Event.Builder(LegacyResetDropoffEvent.class).setPayload(rideRequest));
    }
  }

  private void showPassengerTypes(@NonNull ChangePassengersView passengersView, @NonNull GetPassengersTypesResponse response) {

    // A positive peek height gives the sheet a blur view, hidden/collapsed states and allows only
    // hiding. A zero or negative peek height hides the blur, and collapsing is also a close state.
    int bottomMargin = passengersView.getPeekHeight();

    if (bottomMargin > 0) {
      int blurViewBottom = getApplication().getResources()
          .getDimensionPixelSize(hall.georgia.R.dimen.button_padding);
      int keyboardMargin = getApplication().getResources()
          .getDimensionPixelSize(hall.georgia.R.dimen.passenger_plus_one_type_height);
      bottomSheetView.setBlurView(blurViewBottom, keyboardMargin, hall.georgia.R.drawable.bottomsheet_white_fade);
    } else {
      bottomSheetView.hideBlurView();
    }

    bottomSheetView.setCloseStates(bottomMargin > 0 ? new int[]{BottomSheetBehavior.STATE_HIDDEN} : new int[]{BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED});
    bottomSheetView.setTouchOutsideClickable(true);
    bottomSheetView.setHideable(true);
    bottomSheetView.setDisableUserActions(false);
    bottomSheetView.setContentDimmed(true);

    bottomSheetView.showView2(passengersView, null,
        bottomMargin, false, bottomMargin > 0 ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED, bottomMargin > 0 ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED, false);

    // Touching outside is turned back off right after showing, so the earlier true setting only
    // affects the show call.
    bottomSheetView.setTouchOutsideClickable(false);
    bottomSheetView.notifyContentExpand();

  }

  private RideRepository getRideRepository() {
    return getRepositoriesContainer().getRideRepository();
  }

  /**
   * On auth errors, control passes to the state machine through AuthErrorEvent and the progress
   * layout is not hidden here.
   */
  private void onPassengerCountEstimateFailure(PlusOneDefaultEvent passengers, APIError error) {
    logger.debug("PassengerCountChangeEstimateRequest, FAIL");
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      hideProgressLayout3();
      DialogUtils.showErrorDialog(getActivityProvider().getPaymentActivity(), error.getMessage(), (dialog, which) -> onEstimateErrorConfirmed(passengers, dialog, which));
    }
  }

  private void onPickupWalkingRouteChanged(RideDetails2 details) {
    logger.debug("Pickup Walking Route Change Observed");
    if (getMapController2() != null) {
      getMapController2().updateDirectionsState(details);
    }
  }

  private void onTippingResponse(TippingResponse response) {
    logger.debug("POST RIDE TIPPING_DEBUG, response = " + response);
    if (isDialogShowing()) {
      rateYourRideDialog.dismissIfShowing();
    }
  }

  private void resetPickup() {
    CorePayload rideRequest = new CorePayload();
    rideRequest.setOriginLatLng(this.originLatLng);
    rideRequest.setDestinationLatLng(this.destinationLatLng);
    if (cachedInteger != null) {
      rideRequest.setPassengersCount(cachedInteger);
    }

    DebugLogger.logResetPickupStackTrace();

    if (getMapController2() != null) {
      getMapController2().updatePolygonState();
    }

    bookRideFlowController.hideCancelProposalButton();

    resetMapPadding();

    clearVanMarkers();
    this.riderStatus = RiderStatus.NONE;
    setRideResetPending(true);

    if (getMapController2() != null) {
      getMapController2().resetVanMarkers();
      getMapController2().setAddressType(AddressType.PICKUP);
      getMapController2().enableRouteMode();
    }

    logger.debug("resetPickup - calling restartHeartBeat()");

    // Restarts the heartbeat before updateViewState and the event dispatch, as in resetDropoff.
    restartHeartBeat4();
    updateViewState();

    // Same state gate as resetDropoff, so a pickup reset during ride feedback never sends
    // LegacyResetPickupEvent.
    if ((!getStateMachine().isStateInstanceOf(RideFeedbackState.class) && getStateMachine().isStateInstanceOf(LegacyState.class))
        || getStateMachine().isStateInstanceOf(RequestingImmediateAcceptPrescheduleProposalState.class)
        || getStateMachine().isStateInstanceOf(RequestingAcceptPrescheduleProposalState.class)) {
      getStateMachine().dispatch(new Event.Builder(LegacyResetPickupEvent.class).setPayload(rideRequest));
    }
  }

  /**
   * Shows an error when the masked phone is missing or empty. The call-driver loading indicator is
   * stopped either way.
   */
  private void onMaskedPhoneResponse(SupplierEvent supplierEvent, MaskedPhoneResponse response) {
    if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
      callDriver(response.getMaskedPhone(), supplierEvent.getRideSupplier());
    } else {
      DialogUtils.showErrorDialog(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.call_driver_impossible));
    }
    if (getAcceptedProposalController() != null) {
      getAcceptedProposalController().stopCallDriverLoading();
    }
  }

  private void onGetAccountError(APIError error) {
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      getControllerDispatcher().onGetAccountError(error);
      mapController.onGetAccountError(error);
    }
  }

  /**
   * Same as the estimate failure: auth errors go to the state machine, and other errors show a
   * dialog that rolls the count back.
   */
  private void onPassengerCountUpdateFailure(PlusOneCountsEvent passengers, APIError error) {
    logger.debug("PassengerCountChangeUpdateRequest, FAIL");
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      hideProgressLayout3();
      DialogUtils.showErrorDialog(getActivityProvider().getPaymentActivity(), error.getMessage(), (dialog, which) -> onPassengerCountUpdateRetry(passengers, dialog, which));
    }
  }

  /**
   * Only a launch flagged "startFromSplash" resets the pickup. Any other launch, including a null
   * intent, resets the dropoff.
   */
  private void resetFromIntent(Intent intent) {
    if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
      resetPickup();
    } else {
      resetDropoff();
    }
  }

  /**
   * At most one ETA delay dialog at a time. Nothing is shown while one is visible or while the
   * activity is finishing.
   */
  private void showEtaDelayDialog(@NonNull String message, @Nullable RideSupplier rideSupplier) {
    Dialog currentDialog = etaDelayDialog;
    if (currentDialog != null && currentDialog.isShowing() || getActivityProvider().getPaymentActivity().isFinishing()) {
      logger.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog=" + etaDelayDialog);
      return;
    }
    logger.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
    etaDelayDialog = new EtaDelayDialog(getActivityProvider().getPaymentActivity(), message, rideSupplier);
    etaDelayDialog.setCancelable(false);
    if (!getActivityProvider().getPaymentActivity().isFinishing()) {
      logger.debug("showEtaDelayDialog() showing EtaDelayDialog()");
      etaDelayDialog.show();
    } else {
      logger.warning("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
    }
  }

  /**
   * Returns 0 when the button is absent, so height sums still work.
   */
  private int getTripSupportButtonHeight() {
    return tripSupportButton != null ? tripSupportButton.getVisibleHeight(true) : 0;
  }

  /**
   * Passenger types are sent only when the feature toggle and the accepted proposal both allow
   * them; otherwise the field is null. The ride ID is null when none is stored.
   */
  private void sendPassengerCountEstimateRequest(PlusOneDefaultEvent passengers, FeatureToggleRepository featureToggleRepository, PlusOneManager plusOneManager,
      WhoAmI whoAmI) {
    BaseRequest request;
    request = new PassengerCountChangeEstimateRequest(passengers.getNewCount(), (Long) getRideRepository().getRideId().orElse(null), whoAmI, getCityId(), getClientDetails(),
        featureToggleRepository.isPlusOneTypesEnabled() && getAcceptedProposalController().isPlusOneTypesAvailable() ? plusOneManager.getPassengerTypes() : null,
        response -> onPassengerCountEstimateSuccess(passengers, response),
        error -> onPassengerCountEstimateFailure(passengers, error));
    request.send();
  }

  private void onDropoffWalkingRouteChanged(WalkingRouteManager manager, RideDetails2 details) {
    logger.debug("Dropoff Walking Route Change Observed");
    if (getMapController2() != null) {
      getMapController2().updateDirections(details, manager);
    }
  }

  private void onTippingError(APIError error) {
    logger.error("POST RIDE TIPPING_DEBUG, error = " + error);
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      if (isDialogShowing()) {
        rateYourRideDialog.resetSubmitState();
      }
      if (error != null) {
        getActivityProvider().getPaymentActivity().showApiError(error, null);
      }
    }
  }

  /**
   * Unlike resetPickup, this calls the map controller without a null check.
   */
  private void resetRideState() {
    clearVanMarkers();
    riderStatus = RiderStatus.NONE;
    setRideResetPending(true);
    getMapController2().resetVanMarkers();
  }

  /**
   * A new announcement is ignored while the previous one is still showing.
   */
  private void showAnnouncement(Announcement announcement) {
    if (announcementDialog2 == null || !announcementDialog2.isShowing()) {
      if (!getActivityProvider().getPaymentActivity().isFinishing()) {
        announcementDialog2 = new GotItAnnouncementDialog(getActivityProvider().getPaymentActivity(), announcement, () -> onAnnouncementDismissed());
        announcementDialog2.setCancelable(false);
        if (!getActivityProvider().getPaymentActivity().isFinishing()) {
          announcementDialog2.show();
        }
      }
    }
  }

  /**
   * Returns 0 when the button is absent.
   */
  private int getTicketToggleButtonHeight() {
    return ticketToggleButton != null ? ticketToggleButton.getVisibleHeight(true) : 0;
  }

  /**
   * On auth errors the call-driver loading indicator is left running, because only AuthErrorEvent
   * is dispatched.
   */
  private void onMaskedPhoneError(APIError error) {
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      DialogUtils.showErrorDialog(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.call_driver_impossible));
      if (getAcceptedProposalController() != null) {
        getAcceptedProposalController().stopCallDriverLoading();
      }
    }
  }

  /**
   * The WAV button shows as selected while the map is not interactive.
   */
  private void setMapInteractive(boolean isMapInteractive) {
    this.mapController.setWavButtonSelected(!isMapInteractive);
  }

  /**
   * Sends both the old and new counts so the server can judge the change; the success and failure
   * handlers receive the original event for rollback.
   */
  private void sendPassengerCountUpdateRequest(PlusOneCountsEvent passengers, FeatureToggleRepository featureToggleRepository, PlusOneManager plusOneManager, WhoAmI whoAmI) {
    BaseRequest request;
    request = new PassengerCountChangeUpdateRequest(passengers.getOldCount(), passengers.getNewCount(), (Long) getRideRepository().getRideId().orElse(null), whoAmI, getCityId(), getClientDetails(),
        featureToggleRepository.isPlusOneTypesEnabled() && getAcceptedProposalController().isPlusOneTypesAvailable() ? plusOneManager.getPassengerTypes() : null,
        response -> onPassengerCountUpdateSuccess(passengers, response),
        error -> onPassengerCountUpdateFailure(passengers, error));
    request.send();
  }

  /**
   * Cancels any queued heartbeat runnable before restarting, so only one heartbeat loop runs and
   * an earlier callback cannot fire after the reset.
   */
  private void restartHeartBeat4() {
    logger.debug("restartHeartBeat()");

    // Drops any ride update flagged before the reset, so the restarted heartbeat does not act on
    // it.
    hasPendingRideUpdate = false;
    if (handler != null) {
      handler.removeCallbacks(heartBeatRunnable);
    }

    updateRidingHeartbeat(false);
  }

  private void showGenericCallDialog(String phoneNumber) {
    if (!TextUtils.isEmpty(phoneNumber)) {
      DialogUtils.showTwoButtonDialog(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.generic_call_dialog_text, phoneNumber),
          getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.call_driver_positive), (dialog, which) -> onGenericCallConfirmed(phoneNumber, dialog, which),
          getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.cancel),
          (dialog, which) -> logger.debug("Generic call: negative click " + phoneNumber), false);
    }
  }

  private UserHelpInfoRepository getUserHelpInfoRepository() {
    return getRepositoriesContainer().getUserHelpInfoRepository();
  }

  private void onTripSupportActionsReceived(TripSupportActionsResponse response, TripSupportOptionsView optionsView) {
    logger.debug("SupportCenter: support actions received");
    updateTripSupportActions(response);
    showTripSupportOptions(optionsView, response);
  }

  /**
   * Clears the stored message first so it is not shown again, then accepts the proposal with fresh
   * credentials.
   */
  private void onAcceptProposalMessageConfirmed(DialogInterface dialog, int which) {
    acceptProposalMessage = null;
    LegacyMapViewModel model = this;
    fetchCredentials(whoAmI -> model.acceptProposal(whoAmI));
  }

  /**
   * Null locations are ignored, and the location is stored only once the map controller exists.
   */
  private void onLocationChanged2(Location lastLocation) {
    if (lastLocation != null && getMapController2() != null) {
      this.lastLocation = lastLocation;
      getMapController2().setLastKnownLocation(this.lastLocation);
    }
  }
}
