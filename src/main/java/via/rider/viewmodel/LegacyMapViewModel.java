package via.rider.viewmodel;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import app.viewmodel.TransitionProvider;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.callbacks.MapScreenHost;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.MessageDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ControllerDispatcher;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.GotItAnnouncementDialog;
import via.rider.dialog.LoggingAnnouncementDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.InRideSupportButtonClickedEvent;
import via.rider.eventbus.event.PlusOneCountsEvent;
import via.rider.eventbus.event.PlusOneDefaultEvent;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetCancellationDetailsRequest;
import via.rider.frontend.request.RideFeedbackDetailsRequest;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.frontend.response.concessions.SetConcessionResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.CenteringButtonType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RiderStatus;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.util.DialogUtils;
import via.rider.util.InboxBadgeManager;
import via.rider.util.PermissionUtils;
import via.statemachine.State;
import via.statemachine.utils.ActionCallback;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements
    MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

  protected interface MapActionListener {
    void onCancel();

    void onConfirm();
  }

  protected class CancelRideErrorListener implements ErrorListener {
    private void retryAfterCancelError(DialogInterface dialog, int which) {
      logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
      sendExtraHeartbeat();
    }

    @Override
    public void onErrorResponse(final APIError error) {
      // The progress layout is hidden and booking actions are re-enabled before any dialog
      // appears, so the screen is never left blocked whatever kind of error arrived.
      hideProgressLayout3();
      getControllerDispatcher().onCancelRideError(error);
      getBookRideFlowController().setActionsEnabled(true);
      try {
        // Rethrowing the error lets the catch blocks pick a handler by its concrete type.
        // AuthError and RideStatusError must stay above the APIError catch, or the general handler
        // would take them first.
        throw error;
      } catch (AuthError ae) {
        dispatchEventWithPayload(AuthErrorEvent.class, ae);
      } catch (RideStatusError re) {
        DialogUtils.showOkDialog(getScreenHost().getActivity(),
            re.getMessage(), (dialog, which) -> {
            });
      } catch (APIError e) {
        // For any other API error, confirming the error dialog sends an extra heartbeat so the
        // screen picks up the current ride state from the server.
        getScreenHost().getActivity().showErrorDialog(e,
            (dialog, which) -> retryAfterCancelError(dialog, which));
      }
    }
  }

  private class SuggestionsErrorListener implements ErrorListener {
    private void resetSuggestionsDialog(DialogInterface dialog, int which) {
      if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
        suggestionsDialog.resetClickState();
      }
    }

    @Override
    public void onErrorResponse(final APIError error) {
      try {
        // Same type dispatch as in the cancel listener: auth errors go to the state machine, and
        // all other API errors show a dialog.
        throw error;
      } catch (AuthError authError) {
        dispatchEventWithPayload(AuthErrorEvent.class, authError);
      } catch (APIError apiError) {
        getScreenHost().getActivity().showErrorDialog(apiError,
            (dialog, which) -> resetSuggestionsDialog(dialog, which));
      }
    }
  }

  private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
    @Override
    public void onResponse(HeartBeatResponse response) {
      // The pending flag is read when the response arrives, not when the request is sent, so the
      // response is handled with the flag's current value.
      handleHeartBeat(response, heartBeatPending);
    }
  }

  private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
  private InRideController inRideController;
  private ProgressBar progressBar;
  private ToolbarController toolbarController;
  protected via.rider.components.NavigationDrawerToggle bottomSheetHolder;
  private LocationSource.OnLocationChangedListener locationChangedListener;
  private Integer cachedInteger;
  private LocationCallback locationCallback;
  private String feedbackMessage;
  private TripStateViewModel tripStateViewModel;
  private boolean feedbackPending;
  private LocationCallback backgroundLocationCallback;
  private GoogleMap googleMap;
  private String acceptProposalMessage;
  private boolean shouldRefreshRideViews;
  private LatLng originLatLng;
  private LatLng destinationLatLng;
  private MapWrapperLayout mapWrapperLayout;
  private Integer passengersCount;
  private View bannerView;
  private RateYourRideAndTippingDialog rateYourRideDialog;
  private TextView bannerTextView;
  private BoardingPassDialog boardingPassDialog;
  private View statusView;
  private LoggingAnnouncementDialog announcementDialog;
  private TextView statusTextView;
  private ProposalDialog proposalDialog;
  private RelativeLayout bannerLayout;
  private MessageDialog messageDialog;
  private ImageView centerImageView;
  private GotItAnnouncementDialog gotItDialog;
  private boolean isMapAnimating;
  private SuggestionsDialog suggestionsDialog;
  private boolean hasFirstWalkingRoute;
  private MessageDialog infoDialog;
  private boolean isHeartbeatPaused;
  private ViaDrawerLayout drawerLayout;
  private boolean isMapVisible;
  private Fragment currentFragment;
  protected CurrentLocationButton currentLocationButton;
  private InRideLocationButton inRideLocationButton;
  private TippingActionEvent pendingTippingEvent;
  private GenericBottomSheetView bottomSheetView;
  private boolean isRideFlowActive;
  private Long currentRideId;
  private boolean ignoreOneHeartbeatResponse;
  private Location lastLocation;
  private boolean heartBeatPending;
  private boolean cancellingRide;
  private InterModalTopPresenter interModalTopPresenter;
  private boolean importantHeartbeat;
  private TripSupportButtonNew tripSupportButton;
  private TicketToggleButtonNew ticketToggleButton;
  private ConcessionViewModel ticketView;
  private boolean hasRecenteredRoute;
  private MapScreenHost screenHost;
  private RideStatus rideStatus;
  private AcceptedProposalController acceptedProposalController;
  private EtaDelayDialog etaDelayDialog;
  private RideMapController rideMapController;
  private boolean acceptedFlowActive;
  private RideRouteVisualizer rideRouteVisualizer;
  private boolean hasPendingRideUpdate;
  private BookRideFlowController bookRideFlowController;
  private RiderStatus riderStatus;
  private RideViewsController rideViewsController;
  private boolean isAcceptFlowInProgress;
  private ControllerDispatcher controllerDispatcher;
  private MessageDialog rideMessageDialog;
  private long lastHeartbeatTime;
  private SupportActionsController supportActionsController;
  private boolean isRideSupportVisible;
  private View loadingView;
  private RelativeLayout loadingLayout;
  private LottieAnimationView loadingAnimation;
  private WalkingDirectionsController.RouteUpdater.RouteStartCallback routeChangeListener = this::onRouteStarted;
  private boolean hasDropoffEta = false;
  /**
   * Delay between regular heartbeats, in milliseconds. 30000 is 30 seconds.
   */
  private int heartbeatDelayMillis = 30000;
  private RideSupplier rideSupplier = RideSupplier.VIA;
  private boolean isHeartbeatScheduled = false;
  private boolean isHeartbeatPaused2 = false;
  private Optional<Announcement> pendingAnnouncement = Optional.empty();
  private Optional<String> pendingMessage = Optional.empty();
  private Optional<String> pendingDeeplinkMessage = Optional.empty();
  private Optional<ProfileDeeplink> pendingProfileDeeplink = Optional.empty();
  private Optional<String> pendingSignupMessage = Optional.empty();
  private Optional<String> pendingExpenseCode = Optional.empty();
  private Optional<String> pendingMessage2 = Optional.empty();
  private boolean initialized = false;
  private int inboxBadgeCount = 0;
  // Sends a heartbeat and re-schedules itself until the activity is finishing
  private Runnable heartBeatRunnable = new Runnable() {
    private Boolean isActivityFinishing() {
      return getScreenHost().getActivity().isFinishing();
    }

    @Override
    public void run() {
      logger.debug("mHeartBeat.run()");
      // If the finishing check cannot be resolved, it falls back to FALSE, so the heartbeat keeps
      // running. The loop stops only once the activity reports that it is finishing.
      if ((Boolean) ObjectUtils.resolveOrElse(() -> isActivityFinishing(), Boolean.FALSE)) {
        return;
      }
      sendHeartbeat();
      logger.debug("regular heartbeat runnable");
      // The runnable reschedules itself after each send. With the default heartbeatDelayMillis of
      // 30000, a heartbeat goes out every 30 seconds.
      handler.postDelayed(this, heartbeatDelayMillis);
    }
  };
  private LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      // The map's location source is updated first, then the ride map controller. The camera
      // follows the user only while the controller is tracking the user.
      if (locationChangedListener != null) {
        locationChangedListener.onLocationChanged(location);
      }
      if (getRideMapController() != null) {
        getRideMapController().onUserLocationChanged(location);
        if (getRideMapController().isTrackingUser()) {
          followUserLocation();
        }
      }
    }
  };
  private View.OnClickListener clickListener = view -> onPrimaryClick(view);
  private View.OnClickListener secondaryClickListener = view -> onSecondaryClick(view);
  private WalkingDirectionsController.DistanceLocationListener walkingPathListener = new WalkingDirectionsController.DistanceLocationListener() {
    @Override
    public void onSignificantMove(Location location) {
      logger.debug("Walking path update: new loc = " + location);
      // The walking route is redrawn only while the ride is ACCEPTED and a pickup marker exists.
      // At any other status, moves are ignored.
      if (getRideMapController() != null && getRideMapController().getPickupMarker() != null
          && RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus2())) {
        // This is set before the request, so the first walking route counts as started even if the
        // request later fails.
        hasFirstWalkingRoute = true;
        logger.debug("Walking path update: call update");
        updateWalkingPathToPickup(getVanPosition(), toLatLng(location),
            new RequestFailureInvestigation(getClass(),
                "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
      }
    }
  };
  private Handler handler;

  public LegacyMapViewModel(@NonNull Application application) {
    super(application);

    getAppConfig().inject(this);

    handler = new Handler();
  }

  private void onProposalExpandedEvent(ExpandedFlagEvent event, Boolean result) {
    if (event != null && event.isExpanded()) {
      getAcceptedProposalController().getProposalView().expand();
    }
  }

  private void sendRideRequest(long rideId, String feedbackText, WhoAmI whoAmI) {
    new RideFeedbackDetailsRequest(whoAmI, rideId, feedbackText, getClientInfo(), getCityId(),
        new FeedbackDetailsListener(), new SuggestionsErrorListener()).send();
  }

  private void onDialogRetry(DialogInterface dialog, int which) {
    resetScreenToStart();
  }

  private void handleRideStatus(HeartBeatResponse heartBeatResponse) {
    // A response with no ride details or no ride status is ignored entirely, including the update
    // call at the end.
    if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null
        && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
      RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
      switch (currentRideDetails.getRideStatus()) {
        case ACCEPTED:
          onRideAccepted(currentRideDetails, heartBeatResponse, isPassengerCountChangeEnabled(heartBeatResponse));
          break;
        case BOARDED:
          onRideBoarded(currentRideDetails, heartBeatResponse);
          break;
        case NO_SHOW:
          onRideNoShow(currentRideDetails);
          break;
        case CANCELLED:
          onRideCancelled();
          break;
        case PICKUP_MISSED:
          onPickupMissed();
          break;
        case REASSIGN:
          onRideReassigned();
          break;
        default:
          break;
      }
      // Map mode, flow flags, dialogs and the cached ride coordinates are updated only while a
      // heartbeat is pending. Status callbacks above run either way.
      if (heartBeatPending) {
        RideStatus currentStatus = currentRideDetails.getRideStatus();
        RideStatus acceptedStatus = RideStatus.ACCEPTED;
        // Mode 1 is used when the ride is ACCEPTED, or when it is BOARDED and POIs are enabled
        // during the ride. Every other case uses mode 0.
        if (!currentStatus.equals(acceptedStatus) && (!currentRideDetails.getRideStatus().equals(RideStatus.BOARDED)
            || !getRepositoriesContainer().getFeatureConfigRepository().isShowPoiDuringRide())) {
          getScreenHost().setMapMode(0);
        } else {
          getScreenHost().setMapMode(1);
        }
        // The accept flow stays marked in progress only for ACCEPTED and CANCELLED rides.
        if (!currentRideDetails.getRideStatus().equals(acceptedStatus)
            && !currentRideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
          isAcceptFlowInProgress = false;
        }
        // Once the ride is no longer ACCEPTED, the saved expense code is cleared and any open ride
        // message or announcement dialog is dismissed. The fields are nulled so they are not
        // dismissed twice.
        if (!currentRideDetails.getRideStatus().equals(acceptedStatus)) {
          logger.debug("EXPENSE_CODE, clear recent expense code");
          getRepositoriesContainer().getExpenseCodeRepository().save(null);
          MessageDialog messageDialogToClose = this.rideMessageDialog;
          if (messageDialogToClose != null) {
            messageDialogToClose.dismissDialog();
            this.rideMessageDialog = null;
          }
          DefaultAnnouncementDialog dialog = announcementDialog;
          if (dialog != null) {
            dialog.dismissDialog();
            announcementDialog = null;
          }
        }
        // resolveOrNull gives null when any link in the chain is missing, so these cached values
        // can be null and must be checked before use.
        originLatLng = ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo().getOrigin().getLatlng());
        destinationLatLng = ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo().getDestination().getLatlng());
        passengersCount = ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo().getPassengers());
      }
      // This runs for every response that has a ride status, after the status-specific handling.
      onRideDetailsUpdated(heartBeatResponse, currentRideDetails);
    }
  }

  private void requestAccount(ResponseListener listener, RequestFailureInvestigation investigation, WhoAmI whoAmI) {
    new GetAccountRequest(whoAmI, getCityId(), getClientInfo(), false,
        response -> onAccountResponse(listener, response),
        error -> onGetAccountError(listener, error))
        .setFailureInvestigation(investigation)
        .send();
  }

  private void onPassengerCountError(APIError error) {
    logger.error("initPassengerCount: Failed to get passenger count", error);
    dispatchEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class);
  }

  private void onConcessionSet(final boolean concessionSelectedFinal, SetConcessionResponse respConcession) {
    // The toggle and the stored preference change only on an explicit success. Clickability is
    // restored in every case, because the toggle was disabled while the request ran.
    if (respConcession != null && Boolean.TRUE.equals(respConcession.getSuccess())) {
      ticketToggleButton.setChecked(concessionSelectedFinal);
      TicketToggleSharedPrefs.Companion.getInstance(getApplication()).setChecked(concessionSelectedFinal);
    }
    ticketToggleButton.setClickable(true);
  }

  private void clearVanMarkers() {
    logger.debug("removeVanMarkers()");

    if (getRideMapController() != null) {
      getRideMapController().stopTrackingOnPause();
    }
    // The centering button goes back to plain location mode when the van markers are cleared.
    currentLocationButton.setTag(CenteringButtonType.LOCATION);
    currentLocationButton.setImageResource(hall.georgia.R.drawable.bg_focus_map_btn_selector);
    hasFirstWalkingRoute = false;
    // Location updates are stopped before the ride UI is cleared. The POI overlay is removed last.
    stopLocationUpdates();
    clearRideUi();

    if (getRideMapController() != null) {
      getRideMapController().clearPoiOverlay();
    }
  }

  private void bookRideRequest(@NonNull final WhoAmI whoAmI) {
    requestWithConnectivityCheck(whoAmI, "post_book", new MapActionListener() {
      @Override
      public void onCancel() {
        onCancelAcceptedProposal(null);
      }

      @Override
      public void onConfirm() {
        hideProgressLayout3();
        // After the progress layout is hidden, a no-connection dialog is shown only if the device
        // is offline at that moment.
        if (!ConnectivityUtils.isConnected(getScreenHost().getActivity())) {
          DialogUtils.showNoConnectionDialog(getScreenHost().getActivity());
        }
      }
    }, true);
  }

  private void onSupportButtonClicked(View view) {
    onInRideSupportButtonClick(new InRideSupportButtonClickedEvent());
  }

  private void onDeeplinkDialogConfirm(DialogInterface dialog, int which) {
    // A pending profile deeplink is consumed here, so the "already logged in" message shows only
    // once. Without a deeplink, the screen is reset straight away.
    if (pendingProfileDeeplink.isPresent()) {
      pendingProfileDeeplink = Optional.empty();
      DialogUtils.showOkDialog(getScreenHost().getActivity(),
          getScreenHost().getActivity().getString(hall.georgia.R.string.signup_deeplink_already_logged_msg),
          (dialog1, which1) -> onDialogRetry(dialog1, which1));
    } else {
      resetScreenToStart();
    }
  }

  private void requestPermission(final ActionCallback<Boolean> callback) {
    new PermissionUtils().requestPermissionsWithCallback(getScreenHost().getActivity(), 8, callback,
        PermissionUtils.CAMERA_PERMISSIONS);
  }

  private boolean hasUnreadInbox() {
    boolean inboxEnabled = getRepositoriesContainer().getInboxRepository().isInboxEnabled();
    boolean result = false;

    if (inboxEnabled) {
      int inboxBadgeCountTmp = InboxBadgeManager.countUnreadMessages();
      logger.debug("INBOX_CHECK, setToolBarBadge2 = " + inboxBadgeCountTmp);
      // Unread messages are counted only when the inbox is enabled. Any count above zero means
      // there is unread mail.
      result = inboxBadgeCountTmp > 0;
    }
    return result;
  }

  private void fetchRideDetails(WhoAmI whoAmI) {
    new GetCancellationDetailsRequest(whoAmI,
        getCityId(),
        (Long) getRideRepository().getRideId().orElse(null),
        getClientInfo(),
        rideSupplier,
        new CancelDetailsListener(), new CancelRideErrorListener())
        .send();
  }

  private void onPlusOneLoading(Boolean waiting) {
    dispatchEvent(PlusOneTypesLoadingInTheBackgroundEvent.class);
  }

  private void onConcessionError(boolean concessionSelected, Exception error) {
    LegacyMapViewModel.logger.error("Failed to get concessionSetResponse", error);
    ticketToggleButton.setClickable(true);
    // On failure the toggle is set back to the selection given here, and clicks are allowed again.
    ticketToggleButton.setChecked(concessionSelected);
    getScreenHost().getActivity().showErrorDialog(error, null);
  }

  private void loadConcessions() {
    via.rider.frontend.concession.ConcessionToggle localConcessionToggle =
        ObjectUtils.resolveOrNull(() -> getConcessionToggle());
    if (localConcessionToggle != null) {
      Integer concessionId = localConcessionToggle.getConcessionId();
      // Concessions are loaded only when the toggle has an id and is flagged to show on the map.
      if (concessionId != null && Boolean.TRUE.equals(localConcessionToggle.getShowOnMap())) {
        ticketView.observeGetConcessions(
            getCredentials3(),
            getCityId(),
            getClientInfo(),
            getCredentials3().getId(),
            getScreenHost().getActivity(),
            null,
            response -> onConcessionsLoaded(concessionId, response),
            error -> logger.error("Failed to get GetConcessionsResponse", error)
        );
      }
    }
    // The ride status is refreshed whether or not concessions were requested.
    refreshRideStatus();
  }

  private void onPassengerCountChangeEstimate(PlusOneDefaultEvent event,
      PassengerCountChangeEstimateResponse updateResponse) {

    logger.debug("PassengerCountChangeEstimateRequest, SUCCESS");
    hideProgressLayout3();

    // A successful estimate with a non-empty announcement lets the rider accept the new passenger
    // count or keep the old one. Both choices send feedback.
    if (updateResponse.isSuccess() && updateResponse.getAnnouncement() != null && !TextUtils.isEmpty(
        updateResponse.getAnnouncement().getBody())) {
      announcementDialog = new LoggingAnnouncementDialog(
          getScreenHost().getActivity(),
          DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_ESTIMATE,
          updateResponse.getAnnouncement(),
          new DefaultAnnouncementDialog.AnnouncementCallback() {
            @Override
            public void onAccept() {
              logger.debug("PassengerCountChangeEstimateRequest, accept");

              sendPassengerCountFeedback("change_pax_result_possible", event.getPassengerCount(),
                  event.getPlusOneCount(), updateResponse.getRideId(), updateResponse.getEstimatedPrice(),
                  "accept", null, null, event.getPreviousPassengerCount(),
                  event.getPreviousPlusOneCount(), null, null);

              onUpdatePassengersCountPostBooking(
                  new PlusOneCountsEvent(event.getPassengerCount(), event.getPlusOneCount()));
            }

            @Override
            public void onDecline() {
              logger.debug("PassengerCountChangeEstimateRequest, decline");

              getAcceptedProposalController().updatePassengerCount(event.getPassengerCount(), true);

              sendPassengerCountFeedback("change_pax_result_possible", event.getPassengerCount(),
                  event.getPlusOneCount(), updateResponse.getRideId(), updateResponse.getEstimatedPrice(),
                  "no_change", null, null, event.getPreviousPassengerCount(),
                  event.getPreviousPlusOneCount(), null, null);
            }
          });
      announcementDialog.show();
    } else {
      // If the estimate did not succeed but there is still a non-empty announcement, it is shown
      // for information only. Both buttons apply the requested passenger count.
      if (updateResponse.getAnnouncement() != null && !TextUtils.isEmpty(
          updateResponse.getAnnouncement().getBody())) {
        announcementDialog = new LoggingAnnouncementDialog(
            getScreenHost().getActivity(),
            DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
            updateResponse.getAnnouncement(),
            new DefaultAnnouncementDialog.AnnouncementCallback() {
              @Override
              public void onAccept() {
                getAcceptedProposalController()
                    .updatePassengerCount(event.getPassengerCount(), true);
              }

              @Override
              public void onDecline() {
                getAcceptedProposalController().updatePassengerCount(event.getPassengerCount(), true);
              }
            });
        announcementDialog.show();
      } else {
        // With no announcement body, the requested passenger count is applied directly.
        getAcceptedProposalController().updatePassengerCount(event.getPassengerCount(), true);
      }
    }
  }

  private void onMapIdle(com.google.android.gms.maps.model.LatLng target) {
    // Ride views and ride details are refreshed only once the camera goes idle, and only when
    // flagged, so they are not redrawn during map animation.
    if (shouldRefreshRideViews) {
      refreshRideViews();
    }
    if (hasDropoffEta) {
      refreshRideDetails();
    }
  }

  private void openSupportCenter(final String origin, final Boolean eventFlag) {
    if (eventFlag) {
      Intent intent = SupportCenterActivity.createIntentWithOrigin(getScreenHost().getActivity(), origin);
      getScreenHost().getActivity().startActivitySlide(intent);
    }
  }

  private void showErrorDialog() {
    DialogUtils.showOkDialog(getScreenHost().getActivity(),
        acceptProposalMessage, (dialog, which) -> onPhoneDialogDismissed(dialog, which));
  }

  private RideDetailsRepository getRideDetailsRepository() {
    return getRepositoriesContainer().getRideDetailsRepository();
  }

  private void onEnjoyRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse response) {
    getControllerDispatcher().onEnjoyTheRideStrings(response);
    this.hideProgressLayout3();
  }

  private void handleBooleanResult(Boolean eventFlag) {
    // When the flag is true, the ride UI state is applied. Otherwise the progress layout is simply
    // hidden.
    if (eventFlag) {
      applyRideUiState();
    } else {
      hideProgressLayout3();
    }
  }

}
