/*
 * Drives the rider map screen from booking, through waiting for the van and riding, to rating the
 * finished ride. It turns periodic heartbeat responses and state-machine transitions into map,
 * drawer, dialog and event updates. A Handler loop in heartBeatRunnable fetches credentials and
 * sends a heartbeat every heartbeatDelayMillis. Each reply passes through handleHeartBeat into
 * processHeartBeatResponse, which compares the HeartBeatManager ride status with lastRideStatus to
 * set heartBeatPending, fans the response out to the controllers, and runs the per-status handlers
 * through handleRideStatus. onStateChanged reacts to state transitions: it stops the loop while a
 * ProposalState is active, switches the map between pickup and drop-off modes, opens the
 * searching-for-driver screen, and replays the last heartbeat after every change. Views and
 * controllers arrive through the public setters; onMapReady creates the map controllers, so many
 * methods null-check them before use.
 */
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
import via.rider.eventbus.event.InRideEnteredEvent;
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
import via.rider.infra.interfaces.ActionCallback;
import android.app.Dialog;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import via.rider.callbacks.PaymentCallback;
import via.rider.callbacks.PaymentView;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.passengers.ChangePassengersView;
import via.rider.controllers.BaseViewController;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.request.PassengerCountChangeUpdateRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.utils.ActivityUtil;
import via.rider.managers.PlusOneManager;
import via.rider.managers.WalkingRouteManager;
import via.rider.model.AddressType;
import via.rider.model.RideDetails2;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.util.DebugLogger;
import via.statemachine.Event;
import android.annotation.SuppressLint;
import android.net.Uri;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.mparticle.MParticle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import app.viewmodel.UiAction;
import hall.georgia.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.logs.trip.publictransport.PublicTransportShowRideDetailsTapAnalyticsLog;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.eventbus.event.TimestampEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.request.GetPoiListRequest;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.request.api.PoiTypesRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.KioskManager;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.tracking.MParticleTracker;
import via.rider.util.ActivityUtils;
import via.rider.util.GeoUtils;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocationTracker;
import via.rider.util.WavUtils;
import android.app.Activity;
import java.util.List;
import via.rider.activities.support.SupportCenterWebViewActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.eventbus.event.ApiErrorEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.request.PersonalMeterInfoRequest;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.states.ConfirmCancelProposalState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.util.ProfileUtils;
import java.io.IOException;
import java.util.Arrays;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.SingleClickListener;
import via.rider.controllers.BasePaymentMethodsController;
import via.rider.dialog.BoardRideAnnouncementDialog;
import via.rider.dialog.QrScanPermissionsAnnouncementDialog;
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent;
import via.rider.eventbus.event.RangeEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.TippingRequest;
import via.rider.frontend.request.TippingRequest2;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.managers.AppSettings;
import via.rider.model.RideFeedbackParcel;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.util.BatteryUtils;
import android.graphics.drawable.Drawable;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.styles.ProposalStyle;
import via.rider.configurations.CustomIcon;
import via.rider.eventbus.event.BookingPhase;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.WalkingRoute;
import via.rider.frontend.entity.ride.OptionGroup;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetEnjoyTheRideScreenStringsRequest;
import via.rider.frontend.request.GetPostRideDataRequest;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.InRideButtonType;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.util.AldabexTracker;
import android.content.ActivityNotFoundException;
import android.view.LayoutInflater;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLngBounds;
import via.rider.activities.MapActivity;
import via.rider.callbacks.ActivityProvider;
import via.rider.eventbus.event.InterModalTopViewClickEvent;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.rider.util.MParticleIdentity;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.util.ArrayList;
import java.util.Objects;
import via.rider.callbacks.RideRequestCallback;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.ride.RateLabel;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.GetConfigurationRequest;
import via.rider.frontend.request.GetPopupRequest;
import via.rider.model.HeadingLocation;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import com.google.maps.android.SphericalUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.eventbus.event.BooleanParamEvent;
import via.rider.eventbus.event.PlusOneTypesEvent;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.viewaction.ViewActionOptionsPayload;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import statemachine.handlers.StateHandler;
import statemachine.handlers.ViewAction;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.TypedCountEvent;
import via.rider.eventbus.event.TextFlagEvent;
import via.rider.eventbus.event.VisibilityEvent;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.Personas;
import via.rider.callbacks.walking.PositionListener;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.RequestedPickupDropoffEvent;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.util.JsonPayloads;
import via.rider.util.ClientInfoFactory;
import android.os.Looper;
import com.google.android.gms.maps.CameraUpdate;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.BoardingPassClickEvent;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.eventbus.event.CollapseProfilePaymentEvent;
import via.rider.eventbus.event.CurrentLocationButtonClickEvent;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.SearchingScreenOpenedEvent;
import via.rider.frontend.request.TripSupportActionsRequest;
import via.rider.statemachine.states.AuthErrorState;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState;
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState;
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState;
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState;
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState;
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState;
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState;
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState;
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState;
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState;
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.statemachine.TypeAndPayload;
import via.statemachine.interfaces.SpecificStateChangeListener.StateChangeType;
import android.graphics.Bitmap;
import app.viewmodel.TransitionResolver;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.analytics.logs.trip.TripAnalyticsLog;
import via.rider.eventbus.event.NameEvent;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.model.MapZoomChange;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.util.DateUtils2;
import via.rider.util.ImagePickerUtils;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;

/**
 * Implements the map camera and route listeners, the banner toggle listener and
 * TransitionProvider, so the map controllers and the state machine call back into this instance.
 * Most screen state lives in mutable fields shared by the heartbeat path, the state-change path
 * and the event-bus handlers.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements
    MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

  /**
   * Two-way outcome of a server popup shown before continuing a booking. showPopupIfMatching calls
   * onConfirm when no popup applies or its positive button is pressed, and onCancel from the
   * cancel-ride button of the confirm/cancel popup.
   */
  protected interface MapActionListener {
    void onCancel();

    void onConfirm();
  }

  /**
   * Error listener of the cancellation-details request sent by fetchRideDetails. It first restores
   * the cancel button, then picks a dialog by the error's subtype.
   */
  protected class CancelRideErrorListener implements ErrorListener {
    /**
     * Dialog button callback for the generic error. refreshLayout restarts the heartbeat loop,
     * which sends a heartbeat at once and so brings the screen back in line with the ride as the
     * server sees it.
     */
    private void retryAfterCancelError(DialogInterface dialog, int which) {
      logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
      refreshLayout();
    }

    @Override
    public void onErrorResponse(final APIError error) {
      // The spinner is hidden and the cancel button made clickable again before any branch runs,
      // so the rider can retry whichever error arrived.
      hideProgressLayout();
      getErrorDelegate().onCancelRideError(error);
      getBookRideFlowController().setCancelAcceptedClickable(true);
      // Re-throwing the error lets the catch clauses choose the handling by subtype. AuthError and
      // RideStatusError must stay above the APIError clause, because Java rejects a catch of a
      // subclass placed after its superclass.
      try {
        throw error;
      } catch (AuthError ae) {
        // An authentication failure is handed to the state machine as AuthErrorEvent, with the
        // error as payload, instead of showing a dialog here.
        dispatchEventWithPayload(AuthErrorEvent.class, ae);
      } catch (RideStatusError re) {
        // A RideStatusError shows its message with a button that does nothing, unlike the generic
        // branch, whose button refreshes the screen.
        DialogUtils.showAlertWithListener(getActivityProvider().getActivity(),
            re.getMessage(), (dialog, which) -> {
            });
      } catch (APIError e) {
        // Any other API error goes to the activity's standard error dialog, and its button runs
        // retryAfterCancelError.
        getActivityProvider().getActivity().showErrorDialog(e,
            (dialog, which) -> retryAfterCancelError(dialog, which));
      }
    }
        private void retryCancelRide(DialogInterface dialog, int which) {
            LOG.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            refreshLayout();
        }
  }

  /**
   * Error listener of RideFeedbackDetailsRequest. On failure it keeps the suggestions dialog open
   * but makes it usable again.
   */
  private class SuggestionsErrorListener implements ErrorListener {
    /**
     * Clears the pressed state of the suggestions dialog so another suggestion can be tapped. A
     * dialog that is null or no longer showing is left alone.
     */
    private void resetSuggestionsDialog(DialogInterface dialog, int which) {
      if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
        suggestionsDialog.resetClickState();
      }
    }

    @Override
    public void onErrorResponse(final APIError error) {
      // Same throw-and-catch dispatch as CancelRideErrorListener. Authentication errors go to the
      // state machine, and every other error goes to an error dialog whose button resets the
      // suggestions.
      try {
        throw error;
      } catch (AuthError authError) {
        dispatchEventWithPayload(AuthErrorEvent.class, authError);
      } catch (APIError apiError) {
        getActivityProvider().getActivity().showErrorDialog(apiError,
            (dialog, which) -> resetSuggestionsDialog(dialog, which));
      }
    }

        private void dismissSuggestions(DialogInterface dialog, int which) {
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.dismissIfActive();
            }
        }

        private void onErrorAcknowledged(DialogInterface dialog, int which) {
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.resetClickState();
            }
        }
  }

  /**
   * Receives every heartbeat reply requested by sendHeartBeatRequest and hands it to
   * handleHeartBeat together with the current heartBeatPending value.
   */
  private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
    @Override
    public void onResponse(HeartBeatResponse response) {
      handleHeartBeat(response, heartBeatPending);
    }
  }

  private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
  /**
   * Panel controller for the boarded phase. getViewController falls back to it whenever the
   * accepted-proposal view is not visible.
   */
  private InRideController inRideController;
  private ProgressBar progressBar;
  private ToolbarController toolbarController;
  protected via.rider.components.NavigationDrawerToggle bottomSheetHolder;
  private LocationSource.OnLocationChangedListener locationChangedListener;
  /**
   * Passenger count placed into the CorePayload by resetPickup and resetDropoff when it is
   * non-null. clearRepositories(true) sets it to 1.
   */
  private Integer cachedInteger;
  private LocationCallback locationCallback;
  private String feedbackMessage;
  private TripStateViewModel tripStateViewModel;
  private boolean feedbackPending;
  private LocationCallback backgroundLocationCallback;
  private GoogleMap googleMap;
  private String acceptProposalMessage;
  /**
   * Read by onMapIdle and updateRideViews. updateRideViews passes it to refreshRideViews as the
   * marker-visibility flag.
   */
  private boolean shouldRefreshRideViews;
  /**
   * Origin and destination of the current ride. handleRideStatus copies them from the heartbeat
   * when the status changes, and resetPickup and resetDropoff send them with the reset events.
   */
  private LatLng originLatLng;
  private LatLng destinationLatLng;
  private MapWrapperLayout mapWrapperLayout;
  /**
   * Ride passenger count, copied from the heartbeat by handleRideStatus when the status changes.
   */
  private Integer passengersCount;
  private View bannerView;
  /**
   * The rating and tipping dialog tied to this screen. isDialogShowing reads it, and
   * onRateYourRideDismissed sets it back to null after the rider skips the rating.
   */
  private RateYourRideAndTippingDialog rateYourRideDialog;
  private TextView bannerTextView;
  /**
   * Created by the first heartbeat that carries a boarding pass. The reference is dropped again
   * when a heartbeat arrives without one (see updateBoardingPass).
   */
  private BoardingPassDialog boardingPassDialog;
  private View statusView;
  /**
   * Last passenger-count announcement dialog. handleRideStatus dismisses it and sets it to null
   * when the ride status changes to anything other than ACCEPTED.
   */
  private LoggingAnnouncementDialog announcementDialog;
  private TextView statusTextView;
  private ProposalDialog proposalDialog;
  private RelativeLayout bannerLayout;
  private MessageDialog messageDialog;
  private ImageView centerImageView;
  private GotItAnnouncementDialog gotItDialog;
  /**
   * Tracks whether the walking-path location callback is registered. startLocationUpdates sets it
   * from the callback the tracker returns, and stopLocationUpdates clears it only when the tracker
   * confirms the stop.
   */
  private boolean isMapAnimating;
  /**
   * Follow-up options dialog that onRideFeedbackResult builds after a rating. The error listeners
   * and FeedbackDetailsListener reset or dismiss it.
   */
  private SuggestionsDialog suggestionsDialog;
  /**
   * Set once a first walking path toward pickup has been asked for. updateWalkingPathToPickup does
   * nothing while it is false; clearVanMarkers and the boarded handler reset it.
   */
  private boolean hasFirstWalkingRoute;
  private MessageDialog infoDialog;
  private boolean isHeartbeatPaused;
  /**
   * Navigation drawer. setNavigationEnabled locks it, and the toolbar menu button opens it through
   * toggleDrawer.
   */
  private ViaDrawerLayout drawerLayout;
  private boolean isMapVisible;
  /**
   * When this is a NavigationDrawerFragment, the menu button refreshes its items each time the
   * drawer toggles.
   */
  private Fragment currentFragment;
  /**
   * Its bottom margin follows the bottom panel height in onAcceptedProposalShown, and
   * processHeartBeatResponse passes it each new ride status.
   */
  protected CurrentLocationButton currentLocationButton;
  private InRideLocationButton inRideLocationButton;
  /**
   * Compared with TippingActionEvent.EXPAND in onBackPressed. When it matches during a booked
   * ride, back refreshes the in-ride layout instead of asking to exit.
   */
  private TippingActionEvent pendingTippingEvent;
  /**
   * Shared bottom sheet used for the passenger picker and the support options. Each caller
   * installs its own listener, close states and peek height before showing content.
   */
  private GenericBottomSheetView bottomSheetView;
  private boolean isRideFlowActive;
  /**
   * Id sent with each heartbeat request. While booking it is set from the selected proposal, after
   * RideProposalRepository.updateProposalId has mapped it. Most paths that accept, board, cancel
   * or reset the ride set it back to null.
   */
  private Long currentRideId;
  /**
   * Set when the searching-for-driver screen returns cancelled. The next accepted or cancelled
   * status is then skipped (see onRideStatusAccepted and onRideStatusCancelled).
   * processHeartBeatResponse clears it at its end, unless it returns early.
   */
  private boolean ignoreOneHeartbeatResponse;
  /**
   * Last location handed in by onLocationChanged2. It is sent with each heartbeat only while
   * LocationTracker reports a location as available.
   */
  private Location lastLocation;
  /**
   * True for a heartbeat response whose ride status differs from the previous one.
   * processHeartBeatResponse recomputes it on every response, and the status handlers use it to
   * run one-time transition work.
   */
  private boolean heartBeatPending;
  /**
   * Used as a one-shot flag: the first processed heartbeat logs TripAnalyticsLog and sets it, so
   * later responses skip that log.
   */
  private boolean cancellingRide;
  private InterModalTopPresenter interModalTopPresenter;
  /**
   * Set by sendImportantHeartbeat and updateRidingHeartbeat. processHeartBeatResponse saves the
   * ride id while it is false and then sets it to true.
   */
  private boolean importantHeartbeat;
  /**
   * Live-support button. Its bottom offset is added to the map's bottom padding, and its icon
   * state goes into several analytics events.
   */
  private TripSupportButtonNew tripSupportButton;
  /**
   * Concession ticket switch. After every successful change its checked state is mirrored into
   * TicketToggleSharedPrefs.
   */
  private TicketToggleButtonNew ticketToggleButton;
  private ConcessionViewModel ticketView;
  private boolean hasRecenteredRoute;
  private MapScreenHost screenHost;
  /**
   * Sent with the support actions request as its ordinal, or -1 when null.
   */
  private RideStatus rideStatus;
  private AcceptedProposalController acceptedProposalController;
  private EtaDelayDialog etaDelayDialog;
  private RideMapController rideMapController;
  /**
   * True between updateScreenForAcceptedState and hideRideInfo. onInfoWindowClosed refreshes the
   * ride views only while it is set.
   */
  private boolean acceptedFlowActive;
  private RideRouteVisualizer rideRouteVisualizer;
  /**
   * Serves both as the heartbeat-loop marker and as a deferred-cancel marker.
   * updateRidingHeartbeat starts the loop only while it is false and then sets it;
   * restartHeartBeat and startHeartbeat clear it. onRideStatusCancelled sets it when it skips a
   * cancellation, so the next cancelled heartbeat is handled.
   */
  private boolean hasPendingRideUpdate;
  private BookRideFlowController bookRideFlowController;
  private RiderStatus riderStatus;
  private RideViewsController rideViewsController;
  /**
   * Guards openSearchForDriverActivity so that only one search screen is launched. It is cleared
   * when that screen returns, when a status change other than to ACCEPTED or CANCELLED arrives,
   * and by setWaitingForDriverMode(false).
   */
  private boolean isAcceptFlowInProgress;
  private ControllerDispatcher controllerDispatcher;
  private MessageDialog rideMessageDialog;
  /**
   * Wall-clock time of the last processed heartbeat, written by onHeartBeatReceived.
   */
  private long lastHeartbeatTime;
  private SupportActionsController supportActionsController;
  private boolean isRideSupportVisible;
  private View loadingView;
  private RelativeLayout loadingLayout;
  private LottieAnimationView loadingAnimation;
  /**
   * Callback handed to startWalkingDirections in onMapReady. Each route start runs
   * setupMapCallbacks again.
   */
  private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onRouteStarted;
  /**
   * True when the boarded ride has a positive drop-off ETA. It decides whether the drop-off marker
   * shows its ETA bubble and whether map taps reset van tracking.
   */
  private boolean hasDropoffEta = false;
  /**
   * Interval between scheduled heartbeats, in milliseconds. It is 30000 with no ride and 10000
   * while accepted or boarded, unless battery-efficient mode picks its own values.
   * changeHeartBeatDelay updates it and restarts the loop so the new interval applies at once.
   */
  private int heartbeatDelayMillis = 30000;
  /**
   * Supplier of the current ride. It selects the marker icons and is sent with the cancel and
   * cancellation-details requests; most reset paths put it back to VIA.
   */
  private RideSupplier rideSupplier = RideSupplier.VIA;
  private boolean isHeartbeatScheduled = false;
  private boolean isHeartbeatPaused2 = false;
  /**
   * Queued messages read by showAdditionalMessages and showWelcomeMessage. Each one is emptied as
   * soon as it is shown, so it appears once.
   */
  private Optional<Announcement> pendingAnnouncement = Optional.empty();
  private Optional<String> pendingMessage = Optional.empty();
  private Optional<String> pendingDeeplinkMessage = Optional.empty();
  private Optional<ProfileDeeplink> pendingProfileDeeplink = Optional.empty();
  private Optional<String> pendingSignupMessage = Optional.empty();
  private Optional<String> pendingExpenseCode = Optional.empty();
  private Optional<String> pendingMessage2 = Optional.empty();
  /**
   * Set once the pending announcement dialog has been shown. From then on showAdditionalMessages
   * returns at its first check.
   */
  private boolean initialized = false;
  /**
   * Last prescheduled rides count seen in a heartbeat. An IndexEvent is posted only when a new
   * count differs from it.
   */
  private int inboxBadgeCount = 0;
  // Sends a heartbeat and re-schedules itself until the activity is finishing
  private Runnable heartBeatRunnable = new Runnable() {
    // Returned boxed so it can be used as the supplier passed to ObjectUtils.resolveOrElse below.
    private Boolean isActivityFinishing() {
      return getActivityProvider().getActivity().isFinishing();
    }

    @Override
    public void run() {
      logger.debug("mHeartBeat.run()");
      // When the finishing state cannot be resolved, the fallback of false keeps the loop running.
      // A finishing activity ends the loop, because the runnable then returns without posting
      // itself again.
      if (ObjectUtils.resolveOrElse(() -> isActivityFinishing(), Boolean.FALSE)) {
        return;
      }
      sendHeartbeat();
      logger.debug("regular heartbeat runnable");
      // Posting this runnable again after heartbeatDelayMillis is what makes the loop periodic.
      // The delay is read on each run, so a changed interval governs the next post.
      handler.postDelayed(this, heartbeatDelayMillis);
    }
  };
  /**
   * Receives the updates requested by the map LocationSource in attachLocationSource. It forwards
   * them to the map's my-location listener and keeps the controller's last known location current.
   */
  private LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      if (locationChangedListener != null) {
        locationChangedListener.onLocationChanged(location);
      }
      if (getRideMapController() != null) {
        getRideMapController().setLastKnownLocation(location);
        // While the controller is in tracking mode, each update re-centres the camera on the rider
        // through followUserLocation.
        if (getRideMapController().isTrackingUser()) {
          followUserLocation();
        }
      }
    }
  };
  private View.OnClickListener clickListener = view -> onPrimaryClick(view);
  private View.OnClickListener secondaryClickListener = view -> onChangePersonaClicked(view);
  /**
   * Registered by startLocationUpdates. Each significant move redraws the walking path, but only
   * while the ride is ACCEPTED and a pickup marker exists.
   */
  private WalkingDirectionsController.DistanceLocationListener walkingPathListener = new WalkingDirectionsController.DistanceLocationListener() {
    @Override
    public void onSignificantMove(Location location) {
      logger.debug("Walking path update: new loc = " + location);
      if (getRideMapController() != null && getRideMapController().getPickupMarker() != null
          && RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus())) {
        // Marks the first route as requested so that updateWalkingPathToPickup, which returns
        // early while this flag is false, goes on to send the request.
        hasFirstWalkingRoute = true;
        logger.debug("Walking path update: call update");
        // The van marker position is passed as the pu argument, and the new location, converted to
        // a maps LatLng, as the current location.
        updateWalkingPathToPickup(getVanPosition(), toLatLng(location),
            new RequestFailureInvestigation(getClass(),
                "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
      }
    }
  };
  /**
   * Runs heartBeatRunnable. startHeartbeat removes everything queued on it, and restartHeartBeat
   * removes only the heartbeat runnable.
   */
  private Handler handler;

  /**
   * Registers with the app configuration and creates the handler that drives the heartbeat loop.
   */
  public LegacyMapViewModel(@NonNull Application application) {
    super(application);

    // Registration lets the @Subscribe methods of this class receive events; onCleared
    // unregisters.
    getAppConfig().register(this);

    // The no-argument Handler binds to the looper of the constructing thread, so the heartbeat
    // runnable runs on that thread.
    handler = new Handler();
  }

  private void onProposalExpandedEvent(ExpandedFlagEvent event, Boolean result) {
    if (event != null && event.isExpanded()) {
      getAcceptedProposalController().showView();
    }
  }

  /**
   * Sends the chosen suggestion text as ride feedback details for rideId. FeedbackDetailsListener
   * handles the reply, and SuggestionsErrorListener resets the dialog on failure.
   */
  private void sendRideRequest(long rideId, String feedbackText, WhoAmI whoAmI) {
    new RideFeedbackDetailsRequest(whoAmI, rideId, feedbackText, getClientInfo(), getCityId(),
        new FeedbackDetailsListener(), new SuggestionsErrorListener()).send();
  }

  /**
   * Dialog callback that puts the map back into pickup selection through resetPickup.
   */
  private void onDialogRetry(DialogInterface dialog, int which) {
    resetPickup();
  }

  /**
   * Runs the per-status handler for the current ride. Then, only for a response whose status
   * differs from the previous one, it applies the one-off work of that transition: map mode, the
   * accept-flow flag, the cleared expense code, closed dialogs and the cached ride endpoints. The
   * boarding pass is refreshed for every response that carries a status.
   */
  private void handleRideStatus(HeartBeatResponse heartBeatResponse) {
    if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null
        && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
      RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
      // Statuses other than these six, such as FINISHED or PENDING, fall to default and get only
      // the transition handling below.
      switch (currentRideDetails.getRideStatus()) {
        case ACCEPTED:
          onRideStatusAccepted(currentRideDetails, heartBeatResponse, isPassengerCountChangeEnabled(heartBeatResponse));
          break;
        case BOARDED:
          onRideStatusBoarded(currentRideDetails, heartBeatResponse);
          break;
        case NO_SHOW:
          onRideStatusNoShow(currentRideDetails);
          break;
        case CANCELLED:
          onRideStatusCancelled();
          break;
        case PICKUP_MISSED:
          onRideStatusPickupMissed();
          break;
        case REASSIGN:
          onRideStatusReassigned();
          break;
        default:
          break;
      }
      if (heartBeatPending) {
        RideStatus currentStatus = currentRideDetails.getRideStatus();
        RideStatus acceptedStatus = RideStatus.ACCEPTED;
        // The map gets mode 1 for ACCEPTED, and for BOARDED when the POI-during-ride toggle is on;
        // every other status gets mode 0. Example: BOARDED with the toggle off gives 0, and
        // ACCEPTED gives 1 whatever the toggle says.
        if (!currentStatus.equals(acceptedStatus) && (!currentRideDetails.getRideStatus().equals(RideStatus.BOARDED)
            || !getRepositoriesContainer().getFeatureToggleRepository().isShowPoiDuringRide())) {
          getActivityProvider().setMapMode(0);
        } else {
          getActivityProvider().setMapMode(1);
        }
        // The accept flow ends with any status change other than to ACCEPTED or CANCELLED, which
        // lets openSearchForDriverActivity launch a search screen again.
        if (!currentRideDetails.getRideStatus().equals(acceptedStatus)
            && !currentRideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
          isAcceptFlowInProgress = false;
        }
        // Leaving ACCEPTED clears the saved recent expense code and closes any ride message or
        // passenger announcement dialog that is still open.
        if (!currentRideDetails.getRideStatus().equals(acceptedStatus)) {
          logger.debug("EXPENSE_CODE, clear recent expense code");
          getRepositoriesContainer().getRecentExpenseCodeRepository().save(null);
          MessageDialog messageDialogToClose = this.rideMessageDialog;
          if (messageDialogToClose != null) {
            messageDialogToClose.dismissIfShowing();
            this.rideMessageDialog = null;
          }
          DefaultAnnouncementDialog dialog = announcementDialog;
          if (dialog != null) {
            dialog.dismissIfShowing();
            announcementDialog = null;
          }
        }
        // Origin, destination and passenger count are cached here for the CorePayload that
        // resetPickup and resetDropoff send with their reset events.
        originLatLng = ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo().getOrigin().getLatlng());
        destinationLatLng = ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo().getDestination().getLatlng());
        passengersCount = ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo().getPassengers());
      }
      // Runs for every response with a ride status, not only on a change, so a boarding pass
      // issued mid-ride can still pop up.
      updateBoardingPass(heartBeatResponse, currentRideDetails);
    }
  }

  /**
   * Sends GetAccountRequest. On success onAccountResponse stores and re-posts the account before
   * calling the listener; a non-auth failure calls the listener with null so that callers waiting
   * on it still continue.
   */
  private void requestAccount(ResponseListener listener, RequestFailureInvestigation investigation, WhoAmI whoAmI) {
    new GetAccountRequest(whoAmI, getCityId(), getClientInfo(), false,
        response -> onAccountResponse(listener, response),
        error -> onGetAccountError(listener, error))
        .setFailureInvestigation(investigation)
        .send();
  }

  /**
   * Ends the background-loading state that onPlusOneLoading started. The failure itself is only
   * logged.
   */
  private void onPassengerCountError(APIError error) {
    logger.error("initPassengerCount: Failed to get passenger count", error);
    dispatchEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class);
  }

  /**
   * Applies a confirmed concession change. The switch and the stored preference take the requested
   * value only when the server reports success; the button becomes clickable again either way.
   */
  private void onConcessionSet(final boolean concessionSelectedFinal, SetConcessionResponse respConcession) {
    if (respConcession != null && Boolean.TRUE.equals(respConcession.getSuccess())) {
      ticketToggleButton.setChecked(concessionSelectedFinal);
      TicketToggleSharedPrefs.Companion.getInstance(getApplication()).setChecked(concessionSelectedFinal);
    }
    ticketToggleButton.setClickable(true);
  }

  /**
   * Leaves ride-tracking mode. It stops tracking, returns the location button to its plain
   * location role, stops walking-path updates, resets the view controller's ride UI and removes
   * the POI overlay.
   */
  private void clearVanMarkers() {
    logger.debug("removeVanMarkers()");

    if (getRideMapController() != null) {
      getRideMapController().stopTrackingOnPause();
    }
    // Tag and icon are set together so the button shows the LOCATION centring type with its
    // default focus icon.
    currentLocationButton.setTag(CenteringButtonType.LOCATION);
    currentLocationButton.setImageResource(hall.georgia.R.drawable.bg_focus_map_btn_selector);
    hasFirstWalkingRoute = false;
    stopLocationUpdates();
    resetRideControllerUi();

    if (getRideMapController() != null) {
      getRideMapController().clearPoiOverlay();
    }
  }

  /**
   * After a proposal is accepted, asks the server whether a "post_book" popup applies. The rider's
   * answer either continues (hiding the spinner, and warning when offline) or cancels the accepted
   * proposal.
   */
  private void bookRideRequest(@NonNull final WhoAmI whoAmI) {
    requestWithConnectivityCheck(whoAmI, "post_book", new MapActionListener() {
      @Override
      public void onCancel() {
        // Passing null works because onCancelAcceptedProposal does not read its event argument.
        onCancelAcceptedProposal(null);
      }

      @Override
      public void onConfirm() {
        hideProgressLayout();
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
          DialogUtils.showConnectionError(getActivityProvider().getActivity());
        }
      }
    }, true);
  }

  /**
   * A click on the trip support button opens the support sheet through the same path as the
   * event-bus click event.
   */
  private void onSupportButtonClicked(View view) {
    onInRideSupportButtonClick(new InRideSupportButtonClickedEvent());
  }

  /**
   * With a pending profile deeplink, consumes it and shows the already-logged-in message, whose
   * button resets pickup. Without one, it resets pickup directly.
   */
  private void onDeeplinkDialogConfirm(DialogInterface dialog, int which) {
    if (pendingProfileDeeplink.isPresent()) {
      pendingProfileDeeplink = Optional.empty();
      DialogUtils.showAlertWithListener(getActivityProvider().getActivity(),
          getActivityProvider().getActivity().getString(hall.georgia.R.string.signup_deeplink_already_logged_msg),
          (dialog1, which1) -> onDialogRetry(dialog1, which1));
    } else {
      resetPickup();
    }
  }

  /**
   * Asks for the camera permissions with request code 8 and reports the outcome to callback.
   */
  private void requestPermission(final ActionCallback<Boolean> callback) {
    new PermissionUtils().requestPermissionsWithCallback(getActivityProvider().getActivity(), 8, callback,
        PermissionUtils.CAMERA_PERMISSIONS);
  }

  /**
   * True only when the inbox feature is on and at least one unread message exists. With the
   * feature off it returns false without counting.
   */
  private boolean hasUnreadInbox() {
    boolean inboxEnabled = getRepositoriesContainer().getRiderConfigurationRepository().isInboxEnabled();
    boolean result = false;

    if (inboxEnabled) {
      int inboxBadgeCountTmp = InboxBadgeManager.countUnreadMessages();
      logger.debug("INBOX_CHECK, setToolBarBadge2 = " + inboxBadgeCountTmp);
      result = inboxBadgeCountTmp > 0;
    }
    return result;
  }

  /**
   * Fetches the cancellation fee details for the stored ride id, or for null when none is stored.
   * CancelDetailsListener then asks the rider to confirm.
   */
  private void fetchRideDetails(WhoAmI whoAmI) {
    new GetCancellationDetailsRequest(whoAmI,
        getCityId(),
        getRideRepository().getRideId().orElse(null),
        getClientInfo(),
        rideSupplier,
        new CancelDetailsListener(), new CancelRideErrorListener())
        .send();
  }

  /**
   * Loading callback of PlusOneManager.fetchForActivity. It dispatches the background-loading
   * event whatever the flag value is.
   */
  private void onPlusOneLoading(Boolean waiting) {
    dispatchEvent(PlusOneTypesLoadingInTheBackgroundEvent.class);
  }

  /**
   * On a failed concession change, the switch returns to the value it had before the tap
   * (concessionSelected is the pre-tap value passed by updateConcessionToggle), and the error is
   * shown.
   */
  private void onConcessionError(boolean concessionSelected, Exception error) {
    LegacyMapViewModel.logger.error("Failed to get concessionSetResponse", error);
    ticketToggleButton.setClickable(true);
    ticketToggleButton.setChecked(concessionSelected);
    getActivityProvider().getActivity().showErrorDialog(error, null);
  }

  /**
   * Refreshes the ticket switch from the server only when the app configuration has a concession
   * id and asks for it to show on the map. Either way it then sends an important heartbeat through
   * refreshRideStatus.
   */
  private void loadConcessions() {
    via.rider.frontend.concession.ConcessionToggle localConcessionToggle =
        ObjectUtils.resolveOrNull(() -> getConcessionToggle());
    if (localConcessionToggle != null) {
      Integer concessionId = localConcessionToggle.getConcessionId();
      if (concessionId != null && Boolean.TRUE.equals(localConcessionToggle.getShowOnMap())) {
        // The response callback receives the configured concession id and checks whether the
        // rider's concession list contains it.
        ticketView.observeGetConcessions(
            getCredentials(),
            getCityId(),
            getClientInfo(),
            getCredentials().getId(),
            getActivityProvider().getActivity(),
            null,
            response -> updateTicketToggle(concessionId, response),
            error -> logger.error("Failed to get GetConcessionsResponse", error)
        );
      }
    }
    // Runs even without a concession toggle, so every account refresh through applyAccountResponse
    // also triggers a forced heartbeat.
    refreshRideStatus();
  }

  /**
   * Handles the price estimate for a passenger change on an accepted ride. A successful estimate
   * with an announcement asks the rider. Accepting logs the choice and submits the real update
   * with the original and new counts; declining puts the original count back on the drawer.
   */
  private void onPassengerCountChangeEstimate(PlusOneDefaultEvent event,
      PassengerCountChangeEstimateResponse updateResponse) {

    logger.debug("PassengerCountChangeEstimateRequest, SUCCESS");
    hideProgressLayout();

    if (updateResponse.isSuccess() && updateResponse.getAnnouncement() != null && !TextUtils.isEmpty(
        updateResponse.getAnnouncement().getBody())) {
      announcementDialog = new LoggingAnnouncementDialog(
          getActivityProvider().getActivity(),
          DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_ESTIMATE,
          updateResponse.getAnnouncement(),
          new DefaultAnnouncementDialog.AnnouncementCallback() {
            @Override
            public void onConfirm() {
              logger.debug("PassengerCountChangeEstimateRequest, accept");

              // The logged counts come straight from the event: primary as the original, secondary
              // as the new, and tertiary and quaternary as the extra-item counts.
              logPassengerCountChange("change_pax_result_possible", event.getPrimaryCount(),
                  event.getSecondaryCount(), updateResponse.getRideId(), updateResponse.getEstimatedPrice(),
                  "accept", null, null, event.getTertiaryCount(),
                  event.getQuaternaryCount(), null, null);

              // The update request is built from the primary and secondary counts only. The
              // plus-one types it sends are read from PlusOneManager when it is sent.
              onUpdatePassengersCountPostBooking(
                  new PlusOneCountsEvent(event.getPrimaryCount(), event.getSecondaryCount()));
            }

            @Override
            public void onBack() {
              logger.debug("PassengerCountChangeEstimateRequest, decline");

              // Declining restores the drawer to the primary (original) count, passing true as the
              // second argument, as every revert path in this class does.
              getAcceptedProposalController().updatePassengerCount(event.getPrimaryCount(), true);

              logPassengerCountChange("change_pax_result_possible", event.getPrimaryCount(),
                  event.getSecondaryCount(), updateResponse.getRideId(), updateResponse.getEstimatedPrice(),
                  "no_change", null, null, event.getTertiaryCount(),
                  event.getQuaternaryCount(), null, null);
            }
          });
      announcementDialog.show();
    } else {
      // If the estimate did not succeed but there is still a non-empty announcement, it is shown
      // for information only. Both buttons show the ride's passenger count as it stands.
      if (updateResponse.getAnnouncement() != null && !TextUtils.isEmpty(
          updateResponse.getAnnouncement().getBody())) {
        announcementDialog = new LoggingAnnouncementDialog(
            getActivityProvider().getActivity(),
            DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
            updateResponse.getAnnouncement(),
            new DefaultAnnouncementDialog.AnnouncementCallback() {
              @Override
              public void onConfirm() {
                getAcceptedProposalController()
                    .updatePassengerCount(event.getPrimaryCount(), true);
              }

              @Override
              public void onBack() {
                getAcceptedProposalController().updatePassengerCount(event.getPrimaryCount(), true);
              }
            });
        announcementDialog.show();
      } else {
        // With no announcement body, the ride's passenger count as it stands is shown directly.
        getAcceptedProposalController().updatePassengerCount(event.getPrimaryCount(), true);
      }
    }
  }

  /**
   * Installed as the map click listener in setupMapCallbacks, so it runs on taps; the tapped
   * position is not used.
   */
  private void onMapIdle(com.google.android.gms.maps.model.LatLng target) {
    if (shouldRefreshRideViews) {
      refreshRideViews();
    }
    // While a boarded drop-off ETA is shown, a tap resets van tracking through refreshRideDetails.
    if (hasDropoffEta) {
      refreshRideDetails();
    }
  }

  /**
   * Opens the support center only when the flag is true. confirmAndRun supplies that flag from the
   * connectivity check.
   */
  private void openSupportCenter(final String origin, final Boolean eventFlag) {
    if (eventFlag) {
      Intent intent = SupportCenterActivity.createIntentWithOrigin(getActivityProvider().getActivity(), origin);
      getActivityProvider().getActivity().startActivitySlide(intent);
    }
  }

  /**
   * Shows the accept-proposal message. Acknowledging it clears the message and continues with
   * bookRideRequest.
   */
  private void showErrorDialog() {
    DialogUtils.showAlertWithListener(getActivityProvider().getActivity(),
        acceptProposalMessage, (dialog, which) -> onAcceptProposalMessageConfirmed(dialog, which));
  }

  private RideDetailsRepository getRideDetailsRepository() {
    return getRepositoriesContainer().getRideDetailsRepository();
  }

  /**
   * Forwards the strings to the controllers and hides the spinner that requestEnjoyTheRideStrings
   * showed.
   */
  private void onEnjoyRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse response) {
    getErrorDelegate().onEnjoyTheRideStringsResponse(response);
    this.hideProgressLayout();
  }

  /**
   * Result of the WAV toggle: success refreshes the WAV button, anything else only hides the
   * spinner.
   */
  private void handleBooleanResult(Boolean eventFlag) {
    if (eventFlag) {
      updateViewState();
    } else {
      hideProgressLayout();
    }
  }


  /**
   * Toolbar controller, also reachable as toolbarController; setMapController sets both fields
   * together.
   */
  private ToolbarController mapController;

  private ProposalDialog callDriverDialog;

  private GotItAnnouncementDialog announcementDialog2;

  private boolean rideInProgress;

  /**
   * Inter-modal top presenter, fed heartbeats by updateProposalState.
   */
  private InterModalTopPresenter proposalController;

  private boolean isPaused;

  /**
   * Host that supplies the activity, the layout inflater and the payment activity.
   * getActivityProvider and getActivityHost both return it.
   */
  private ActivityProvider activityHost;

  /**
   * Map controller created in onMapReady. getRideMapController, getGoogleMapController and
   * getMapController2 all return it, and it is null before the first map.
   */
  private RideMapController googleMapController;

  private View.OnClickListener viewClickListener = view -> onRideButtonClick(view);


  /**
   * Acts on the server's reply to a passenger count change. With an announcement, an impossible
   * change lets the rider cancel the ride or keep the server's count. A possible change shows the
   * server's count on success and the original count otherwise. Without an announcement the
   * server's new count is shown directly.
   */
  private void onPassengerCountUpdateSuccess(PlusOneCountsEvent passengers, PassengerCountChangeUpdateResponse response) {
    logger.debug("PassengerCountChangeUpdateRequest, SUCCESS");
    hideProgressLayout();
    if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
      if (!response.isPossible()) {
        announcementDialog = new LoggingAnnouncementDialog(getActivityProvider().getPaymentActivity(), DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_IMPOSSIBLE,
            response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementCallback() {
          @Override
          public void onConfirm() {
            logger.debug("PassengerCountChangeUpdateRequest, accept");
            // Only an increase in passengers is logged, with the user's choice as "cancel".
            if (passengers.getSecondaryCount() > passengers.getPrimaryCount()) {
              logPassengerCountChange("change_pax_result_impossible", passengers.getPrimaryCount(), passengers.getSecondaryCount(), response.getRideId(),
                  null, "cancel", null, null, passengers.getQuaternaryCount(), passengers.getTertiaryCount(), null, null);
            }
            // Confirming cancels the ride, and setLoading then sends a cancel request in retry
            // mode. Its success listener dispatches ClickProposalTryAgainEvent with the secondary
            // count as payload.
            cancelRide();
            DebugLogger.logOnUpdatePassengersCount();
            setLoading(true, passengers.getSecondaryCount());
          }

          @Override
          public void onBack() {
            logger.debug("PassengerCountChangeUpdateRequest, decline");
            if (passengers.getSecondaryCount() > passengers.getPrimaryCount()) {
              logPassengerCountChange("change_pax_result_impossible", passengers.getPrimaryCount(), passengers.getSecondaryCount(), response.getRideId(),
                  null, "no_change", null, null, passengers.getQuaternaryCount(), passengers.getTertiaryCount(), null, null);
            }
            // Keeping the ride shows the server's newCount on the drawer.
            getAcceptedProposalController().updatePassengerCount(response.getNewCount(), true);
          }
        });
        announcementDialog.show();
      } else {
        announcementDialog = new LoggingAnnouncementDialog(getActivityProvider().getPaymentActivity(), DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
            response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementCallback() {
          @Override
          public void onConfirm() {
            // Both buttons do the same thing here, so the dialog only informs. response.isSuccess
            // decides whether the server's count or the original count is shown.
            if (response.isSuccess()) {
              getAcceptedProposalController().updatePassengerCount(response.getNewCount(), false);
            } else {
              getAcceptedProposalController().updatePassengerCount(passengers.getPrimaryCount(), true);
            }
          }

          @Override
          public void onBack() {
            if (response.isSuccess()) {
              getAcceptedProposalController().updatePassengerCount(response.getNewCount(), false);
            } else {
              getAcceptedProposalController().updatePassengerCount(passengers.getPrimaryCount(), true);
            }
          }
        });
        announcementDialog.show();
      }
    } else {
      // Without an announcement the server's count is shown as the new count.
      getAcceptedProposalController().updatePassengerCount(response.getNewCount(), false);
    }
  }


  /**
   * Dialog callback for a failed estimate; it puts the original count back on the drawer.
   */
  private void onEstimateErrorConfirmed(PlusOneDefaultEvent passengers, DialogInterface dialog, int which) {
    getAcceptedProposalController().updatePassengerCount(passengers.getPrimaryCount(), true);
  }


  /**
   * When the pickup ETA bubble closes during the accepted flow, the ride views are refreshed,
   * scheduled on the main thread with a delay of 20. Other markers, and phases outside the
   * accepted flow, are ignored.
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
   * Pays a tip. A non-empty tip amount goes through the payment flow to get a nonce, which then
   * accompanies the tipping request. An empty amount closes the rating dialog and sends the
   * request without a nonce.
   */
  private void submitTip(String tip, String currency, Integer tippingRating, Integer ratingFeedbackPosition, WhoAmI whoAmI) {
    // Example of the cents conversion: "12.5" becomes 1250. A string that is not a number makes
    // Float.parseFloat throw NumberFormatException.
    if (!TextUtils.isEmpty(tip)) {
      // Amount in cents, rounded so that values like 1.15 are not truncated
      PaymentRequest request = new PaymentRequest(Math.round(Float.parseFloat(tip) * 100.0F), currency, false, true);
      getActivityProvider().startPayment(request, PaymentAction.TIP, null, new PaymentCallback() {
        @Override
        public void onCancel() {
          // Cancelling the payment hides the spinner and closes the rating dialog, first marking
          // the rating as not saved.
          hideProgressLayout();
          if (isDialogShowing()) {
            rateYourRideDialog.setRatingSaved(false);
            rateYourRideDialog.dismissIfShowing();
          }
        }

        @Override
        public void onSuccess(PaymentMethodNonce2 paymentMethodNonce) {
          // The nonce is sent to sendTipRequest together with tippingRating and
          // ratingFeedbackPosition.
          sendTipRequest(whoAmI, tippingRating, ratingFeedbackPosition, paymentMethodNonce);
        }

        @Override
        public void onError(Throwable throwable) {
          logger.error("Unable to generate nonce");
          // A NonceCreationException that carries a cancel request code shows nothing. A
          // TechnicalIssueException shows the generic server error, and any other non-null error
          // shows the payment error text.
          if (throwable != null &&
              !(throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getCancelRequestCode() != null)) {
            if (throwable instanceof TechnicalIssueException) {
              DialogUtils.showAlert(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.error_server));
            } else {
              DialogUtils.showAlert(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.gpay_regular_error));
            }
          }
        }
      });
    } else {
      // The dialog is closed before the request is sent, so it is already gone when
      // onTippingResponse runs.
      if (isDialogShowing()) {
        rateYourRideDialog.setRatingSaved(false);
        rateYourRideDialog.dismissIfShowing();
      }
      sendTipRequest(whoAmI, tippingRating, ratingFeedbackPosition, null);
    }
  }


  /**
   * Resends the email verification mail once credentials are available.
   */
  private void loadWhoAmI() {
    fetchCredentials(this::requestResendVerificationEmail);
  }


  /**
   * With CALL_PHONE granted, logs and calls the masked number at once. Otherwise it shows a
   * non-cancelable ProposalDialog for the number, whose tap goes through the same logging and call
   * path; the dialog is skipped when the activity is finishing.
   */
  private void callDriver(String maskedPhoneNumber, RideSupplier rideSupplier) {

    if (PermissionUtils.hasPermissions(getActivityProvider().getPaymentActivity(), "android.permission.CALL_PHONE")) {
      logMaskedNumberClick(maskedPhoneNumber, rideSupplier);
    } else {
      callDriverDialog = new ProposalDialog(getActivityProvider().getPaymentActivity(), maskedPhoneNumber, rideSupplier, (number) -> onSupplierNumberClicked(rideSupplier, number));
      callDriverDialog.setCancelable(false);
      if (!getActivityProvider().getPaymentActivity().isFinishing()) {
        callDriverDialog.show();
      }
    }

  }


  private RideProposalRepository getRideProposalRepository() {
    return getRepositoriesContainer().getRideProposalRepository();
  }


  /**
   * Auth errors go to the state machine. Other errors are logged and shown in the activity's error
   * dialog after the controllers have been told.
   */
  private void onEnjoyTheRideStringsError(APIError error) {
    getErrorDelegate().onEnjoyTheRideStringsError(error);
    hideProgressLayout();
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      logger.error("OnGetEnjoyTheRideScreenStringsError APIError: " + error.getClass().toString()
          + ": " + error.getMessage());
      activityHost.getPaymentActivity().showErrorDialog(error, null);
    }
  }


  /**
   * Observer callback set up by observePersonaChanges. Each account update refreshes the WAV info
   * on the toolbar controller.
   */
  private void onGetAccountResponse(GetAccountResponse response) {
    mapController.setWavInfo(response.getWavInfo());
  }


  /**
   * Dialog callback for a failed update; it restores the original count.
   */
  private void onPassengerCountUpdateRetry(PlusOneCountsEvent passengers, DialogInterface dialog, int which) {
    getAcceptedProposalController().updatePassengerCount(passengers.getPrimaryCount(), true);
  }


  /**
   * Returns the map to drop-off selection after a ride attempt ends. It clears the route markers,
   * resets rider status and marker icons, restarts the heartbeat, and tells the state machine
   * through LegacyResetDropoffEvent, carrying the cached origin, destination and passenger count.
   */
  private void resetDropoff() {
    CorePayload rideRequest = new CorePayload();
    rideRequest.setOriginLatLng(this.originLatLng);
    rideRequest.setDestinationLatLng(this.destinationLatLng);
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

    // refreshMapPaddings sends an important heartbeat, marked for in-ride status when a ride id is
    // stored.
    refreshMapPaddings();

    refreshMapPaddings();
    logger.debug("PADDING, reset map padding in dropoff");
    bookRideFlowController.hideCancelProposalButton();

    this.riderStatus = RiderStatus.NONE;
    // restartHeartBeat below clears this flag and sets it again once the loop is running. It stays
    // false when isAnnouncementShown blocks the restart.
    setRideResetPending(true);
    getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.DROPOFF);

    clearVanMarkers();

    // Marker icons return to the VIA style whatever supplier the last ride had.
    applyRideSupplierStyle(RideSupplier.VIA);
    if (getMapController2() != null) {
      getMapController2().setAddressType(AddressType.DROPOFF);
      getMapController2().enableRouteMode();
    }

    logger.debug("resetDropoff - calling restartHeartBeat()");

    // Restarting sends a heartbeat at once (unless isAnnouncementShown blocks it), so the server's
    // view of the rider arrives without waiting a full interval.
    restartHeartBeat();
    updateViewState();

    // The reset event is dispatched only from a LegacyState that is not RideFeedbackState, or from
    // either of the two preschedule accept-request states. In any other state the state machine is
    // left alone.
    if ((!getStateMachine().isStateInstanceOf(RideFeedbackState.class) && getStateMachine().isStateInstanceOf(LegacyState.class))
        || getStateMachine().isStateInstanceOf(RequestingImmediateAcceptPrescheduleProposalState.class)
        || getStateMachine().isStateInstanceOf(RequestingAcceptPrescheduleProposalState.class)) {
      getStateMachine().dispatch(new Event.Builder(LegacyResetDropoffEvent.class).setPayload(rideRequest));
    }
  }


  /**
   * Shows the passenger picker in the shared bottom sheet. With a positive peek height it adds a
   * blurred fade, uses HIDDEN as the only close state, and passes the HIDDEN and COLLAPSED pair to
   * showView. With a zero peek height there is no blur, HIDDEN and COLLAPSED are both close
   * states, and the COLLAPSED and EXPANDED pair is passed.
   */
  private void showPassengerTypes(@NonNull ChangePassengersView passengersView, @NonNull GetPassengersTypesResponse response) {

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
    // Outside touches are clickable only while showView runs, and are turned off right after it.
    bottomSheetView.setTouchOutsideClickable(true);
    bottomSheetView.setHideable(true);
    bottomSheetView.setDisableUserActions(false);
    bottomSheetView.setContentDimmed(true);

    bottomSheetView.showView(passengersView, null,
        bottomMargin, false, bottomMargin > 0 ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED, bottomMargin > 0 ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED, false);

    bottomSheetView.setTouchOutsideClickable(false);
    bottomSheetView.notifyContentExpand();

  }


  /**
   * Store of the current ride id; most ride checks in this class read getRideId() from it.
   */
  private RideRepository getRideRepository() {
    return getRepositoriesContainer().getRideRepository();
  }


  /**
   * Estimate failure: auth errors go to the state machine, and anything else shows the message and
   * reverts the drawer count when acknowledged.
   */
  private void onPassengerCountEstimateFailure(PlusOneDefaultEvent passengers, APIError error) {
    logger.debug("PassengerCountChangeEstimateRequest, FAIL");
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      hideProgressLayout();
      DialogUtils.showAlertWithListener(getActivityProvider().getPaymentActivity(), error.getMessage(), (dialog, which) -> onEstimateErrorConfirmed(passengers, dialog, which));
    }
  }


  /**
   * Observer of the walking route to pickup kept by the state holder. Each new value redraws the
   * directions on the map controller.
   */
  private void onPickupWalkingRouteChanged(RideDetails2 details) {
    logger.debug("Pickup Walking Route Change Observed");
    if (getMapController2() != null) {
      getMapController2().updateDirectionsState(details);
    }
  }


  /**
   * A successful tip closes the rating dialog if it is still showing.
   */
  private void onTippingResponse(TippingResponse response) {
    logger.debug("POST RIDE TIPPING_DEBUG, response = " + response);
    if (isDialogShowing()) {
      rateYourRideDialog.dismissIfShowing();
    }
  }


  /**
   * Pickup counterpart of resetDropoff. It refreshes the service-area polygons, clears the van
   * markers, restarts the heartbeat, and dispatches LegacyResetPickupEvent with the cached origin,
   * destination and passenger count under the same state conditions.
   */
  private void resetPickup() {
    CorePayload rideRequest = new CorePayload();
    rideRequest.setOriginLatLng(this.originLatLng);
    rideRequest.setDestinationLatLng(this.destinationLatLng);
    if (cachedInteger != null) {
      rideRequest.setPassengersCount(cachedInteger);
    }

    // Logs the call stack of every pickup reset for debugging.
    DebugLogger.logResetPickupStackTrace();

    if (getMapController2() != null) {
      getMapController2().updatePolygonState();
    }

    bookRideFlowController.hideCancelProposalButton();

    refreshMapPaddings();

    clearVanMarkers();
    this.riderStatus = RiderStatus.NONE;
    setRideResetPending(true);

    if (getMapController2() != null) {
      // Van markers are reset, the address type is switched to PICKUP and route mode is enabled,
      // in that order.
      getMapController2().resetVanMarkers();
      getMapController2().setAddressType(AddressType.PICKUP);
      getMapController2().enableRouteMode();
    }

    logger.debug("resetPickup - calling restartHeartBeat()");

    restartHeartBeat();
    updateViewState();

    if ((!getStateMachine().isStateInstanceOf(RideFeedbackState.class) && getStateMachine().isStateInstanceOf(LegacyState.class))
        || getStateMachine().isStateInstanceOf(RequestingImmediateAcceptPrescheduleProposalState.class)
        || getStateMachine().isStateInstanceOf(RequestingAcceptPrescheduleProposalState.class)) {
      getStateMachine().dispatch(new Event.Builder(LegacyResetPickupEvent.class).setPayload(rideRequest));
    }
  }


  /**
   * A non-empty masked number goes to callDriver with the event's supplier, and an empty reply
   * shows the call-impossible alert. The call-driver spinner stops in both cases.
   */
  private void onMaskedPhoneResponse(SupplierEvent supplierEvent, MaskedPhoneResponse response) {
    if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
      callDriver(response.getMaskedPhone(), supplierEvent.getSupplier());
    } else {
      DialogUtils.showAlert(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.call_driver_impossible));
    }
    if (getAcceptedProposalController() != null) {
      getAcceptedProposalController().stopCallDriverLoading();
    }
  }


  /**
   * Failure handling without a listener: auth errors go to the state machine, and other errors go
   * to the controllers and the toolbar controller.
   */
  private void onGetAccountError(APIError error) {
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      getErrorDelegate().onGetAccountError(error);
      mapController.onGetAccountError(error);
    }
  }


  /**
   * Update failure: auth errors go to the state machine, and anything else shows the message and
   * reverts the drawer count when acknowledged.
   */
  private void onPassengerCountUpdateFailure(PlusOneCountsEvent passengers, APIError error) {
    logger.debug("PassengerCountChangeUpdateRequest, FAIL");
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      hideProgressLayout();
      DialogUtils.showAlertWithListener(getActivityProvider().getPaymentActivity(), error.getMessage(), (dialog, which) -> onPassengerCountUpdateRetry(passengers, dialog, which));
    }
  }


  /**
   * An intent flagged startFromSplash resets to pickup selection. Any other intent, including
   * null, resets to drop-off selection.
   */
  private void resetFromIntent(Intent intent) {
    if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
      resetPickup();
    } else {
      resetDropoff();
    }
  }


  /**
   * Shows the long-ETA message in a non-cancelable dialog, unless one is already showing or the
   * activity is finishing. Both heartbeat processing and the search screen result call it.
   */
  private void showEtaDelayDialog(@NonNull String message, @Nullable RideSupplier rideSupplier) {
    Dialog currentDialog = etaDelayDialog;
    // && binds tighter than ||, so this reads as (dialog showing) or (activity finishing).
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
   * Height that the support button takes above the map bottom, or 0 before the button is set.
   */
  private int getTripSupportButtonHeight() {
    return tripSupportButton != null ? tripSupportButton.getBottomOffset(true) : 0;
  }


  /**
   * Asks the server what changing to the secondary count would cost for the stored ride. Plus-one
   * types are sent only when the feature is on and the drawer reports them available.
   */
  private void sendPassengerCountEstimateRequest(PlusOneDefaultEvent passengers, FeatureToggleRepository featureToggleRepository, PlusOneManager plusOneManager,
      WhoAmI whoAmI) {
    BaseRequest request;
    request = new PassengerCountChangeEstimateRequest(passengers.getSecondaryCount(), getRideRepository().getRideId().orElse(null), whoAmI, getCityId(), getClientInfo(),
        featureToggleRepository.isPlusOneTypesEnabled() && getAcceptedProposalController().isPlusOneTypesAvailable() ? plusOneManager.getCurrentPlusOneTypes() : null,
        response -> onPassengerCountChangeEstimate(passengers, response),
        error -> onPassengerCountEstimateFailure(passengers, error));
    request.send();
  }


  /**
   * Observer of the walking route from drop-off. Each new value goes to the map controller
   * together with the route manager.
   */
  private void onDropoffWalkingRouteChanged(WalkingRouteManager manager, RideDetails2 details) {
    logger.debug("Dropoff Walking Route Change Observed");
    if (getMapController2() != null) {
      getMapController2().updateDirections(details, manager);
    }
  }


  /**
   * Auth errors go to the state machine. Other errors reset the rating dialog's submit button and
   * show the error when it is not null.
   */
  private void onTippingError(APIError error) {
    logger.error("POST RIDE TIPPING_DEBUG, error = " + error);
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      if (isDialogShowing()) {
        rateYourRideDialog.resetSubmitState();
      }
      if (error != null) {
        getActivityProvider().getPaymentActivity().showErrorDialog(error, null);
      }
    }
  }


  /**
   * Clears the van markers and ride status and marks a ride reset as pending, without touching the
   * heartbeat loop. cancelRide and the retry cancel path use it.
   */
  private void resetRideState() {
    clearVanMarkers();
    riderStatus = RiderStatus.NONE;
    setRideResetPending(true);
    getMapController2().resetVanMarkers();
  }


    /**
     * Full reset after a no-show. It hides every layout and the ride UI, resets the accepted
     * drawer and its scan manager, returns the supplier to VIA, resets pickup, and restarts the
     * heartbeat once more.
     */
    private void resetRideState3() {
        hideAllLayouts(true);
        getAcceptedProposalController().resetViews();
        getAcceptedProposalController().resetScanManager();
        rideSupplier = RideSupplier.VIA;
        resetPickup();
        logger.debug("Calling sendExtraHeartbeat() 8");
        refreshLayout();
    }


  /**
   * Shows a non-cancelable got-it dialog for the announcement, unless one is already showing or
   * the activity is finishing.
   */
  private void showAnnouncement(Announcement announcement) {
    if (announcementDialog2 == null || !announcementDialog2.isShowing()) {
      if (!getActivityProvider().getPaymentActivity().isFinishing()) {
        announcementDialog2 = new GotItAnnouncementDialog(getActivityProvider().getPaymentActivity(), announcement, () -> dismissAnnouncementDialog());
        announcementDialog2.setCancelable(false);
        if (!getActivityProvider().getPaymentActivity().isFinishing()) {
          announcementDialog2.show();
        }
      }
    }
  }


  /**
   * Content height of the ticket switch, or 0 before it is set.
   */
  private int getTicketToggleButtonHeight() {
    return ticketToggleButton != null ? ticketToggleButton.getContentHeight(true) : 0;
  }


  /**
   * Masked phone failure: auth errors go to the state machine, and others show the call-impossible
   * alert and stop the call spinner.
   */
  private void onMaskedPhoneError(APIError error) {
    if (error instanceof AuthError) {
      dispatchEventWithPayload(AuthErrorEvent.class, error);
    } else {
      DialogUtils.showAlert(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.call_driver_impossible));
      if (getAcceptedProposalController() != null) {
        getAcceptedProposalController().stopCallDriverLoading();
      }
    }
  }


  /**
   * showWavPopup passes the new WAV toggle value, and the WAV button is marked selected when that
   * value is false.
   */
  private void setMapInteractive(boolean isMapInteractive) {
    this.mapController.setWavButtonSelected(!isMapInteractive);
  }


  /**
   * Sends the actual passenger change with the original (primary) and new (secondary) counts. The
   * outcome arrives in onPassengerCountUpdateSuccess or onPassengerCountUpdateFailure.
   */
  private void sendPassengerCountUpdateRequest(PlusOneCountsEvent passengers, FeatureToggleRepository featureToggleRepository, PlusOneManager plusOneManager, WhoAmI whoAmI) {
    BaseRequest request;
    request = new PassengerCountChangeUpdateRequest(passengers.getPrimaryCount(), passengers.getSecondaryCount(), getRideRepository().getRideId().orElse(null), whoAmI, getCityId(), getClientInfo(),
        featureToggleRepository.isPlusOneTypesEnabled() && getAcceptedProposalController().isPlusOneTypesAvailable() ? plusOneManager.getCurrentPlusOneTypes() : null,
        response -> onPassengerCountUpdateSuccess(passengers, response),
        error -> onPassengerCountUpdateFailure(passengers, error));
    request.send();
  }


  /**
   * Cancels the posted heartbeat and starts the loop over. Clearing hasPendingRideUpdate lets
   * updateRidingHeartbeat run the runnable at once, which sends a heartbeat and posts the next one
   * heartbeatDelayMillis later. Unlike startHeartbeat, it removes only heartBeatRunnable and
   * leaves other handler messages queued.
   */
  private void restartHeartBeat() {
    logger.debug("restartHeartBeat()");

    hasPendingRideUpdate = false;
    if (handler != null) {
      handler.removeCallbacks(heartBeatRunnable);
    }

    // false leaves importantHeartbeat false for later heartbeats. While isAnnouncementShown is
    // set, no heartbeat is sent and the loop stays stopped until a later restart.
    updateRidingHeartbeat(false);
  }


  /**
   * Asks before calling: the positive button calls the number through callGenericNumber, and the
   * negative one only logs. An empty number shows nothing.
   */
  private void showGenericCallDialog(String phoneNumber) {
    if (!TextUtils.isEmpty(phoneNumber)) {
      DialogUtils.showAlertWithTwoButtons(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.generic_call_dialog_text, phoneNumber),
          getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.call_driver_positive), (dialog, which) -> callGenericNumber(phoneNumber),
          getActivityProvider().getPaymentActivity().getString(hall.georgia.R.string.cancel),
          (dialog, which) -> logger.debug("Generic call: negative click " + phoneNumber), false);
    }
  }


  private UserHelpInfoRepository getUserHelpInfoRepository() {
    return getRepositoriesContainer().getUserHelpInfoRepository();
  }


  /**
   * Saves the chat account key from the response, then fills the options view.
   */
  private void onTripSupportActionsReceived(TripSupportActionsResponse response, TripSupportOptionsView optionsView) {
    logger.debug("SupportCenter: support actions received");
    applyOpenChatAccountKey(response);
    showTripSupportOptions(optionsView, response);
  }


  /**
   * Clearing acceptProposalMessage first means the booking continues straight to bookRideRequest
   * instead of showing the message again.
   */
  private void onAcceptProposalMessageConfirmed(DialogInterface dialog, int which) {
    acceptProposalMessage = null;
    LegacyMapViewModel model = this;
    fetchCredentials(whoAmI -> model.bookRideRequest(whoAmI));
  }


  /**
   * Ignores null locations and does nothing before the map controller exists.
   */
  private void onLocationChanged2(Location lastLocation) {
    if (lastLocation != null && getMapController2() != null) {
      this.lastLocation = lastLocation;
      getMapController2().setLastKnownLocation(this.lastLocation);
    }
  }

    private static final ViaLogger LOG = ViaLogger.getLogger(LegacyMapViewModel.class);


    private boolean isInitialized;


    /**
     * Ride views controller set by setRideViewsController and handed to the map controller as
     * route details in onMapReady.
     */
    private RideViewsController inRideMapController;


    /**
     * Route visualizer created in onMapReady. getMapController returns it.
     */
    private RideRouteVisualizer routeController;


    /**
     * Container of the loading indicators; setLoaderVisibility shows and hides it together with
     * them.
     */
    private View infoView;

    private boolean locationReady;


    private EtaDelayDialog dialogController;


    /**
     * Stores the chat account key of the first OpenChat action and stops there; an action whose
     * key cannot be resolved stores an empty string. A null response or an empty list changes
     * nothing.
     */
    private void applyOpenChatAccountKey(@Nullable TripSupportActionsResponse response) {
        if (response == null || ListUtils.isEmpty(response.getSupportActionsList())) {
            return;
        }

        for (TripSupportAction supportAction : response.getSupportActionsList()) {
            if (TripSupportActionType.OpenChat.equals(supportAction.getActionId())) {
                getRepositoriesContainer().getCredentialsRepository().setSunshineChatAccountKey(
                        ObjectUtils.resolveOrElse(
                                () -> supportAction.getAction().getTripActionParameters().getSunshineChatAccountKey(),
                                ""
                        )
                );
                return;
            }
        }

    }


    /**
     * Shows or hides the map loading indicator. When the black loader JSON is among the root
     * assets, the Lottie animation is used, playing while visible and cancelled otherwise; without
     * it, the plain progress bar is toggled. The info view container follows the same visibility.
     */
    private void setLoaderVisibility(int visibility) {
        infoView.setVisibility(visibility);

        if (assetExists("lottie_loader_black.json")) {
            loadingAnimation.setAnimation("lottie_loader_black.json");
            loadingAnimation.setVisibility(visibility);

            if (visibility == View.VISIBLE)
                loadingAnimation.playAnimation();
            else
                loadingAnimation.cancelAnimation();
        } else
            progressBar.setVisibility(visibility);
    }


    /**
     * Builds the UI action that opens the multileg route screen for an inter-modal trip. The
     * attached ride status is FINISHED or PENDING when the inter-modal data names that status.
     * Otherwise it is the heartbeat manager's status if that is ACCEPTED or BOARDED, and null in
     * every other case. The tap is logged before the action is returned.
     */
    private UiAction<IntentViewActionPayload>
    buildRideDetailsAction(@NonNull InterModalData interModalData) {
        RideStatus currentRideStatus = null;
        String viaRideStatus = interModalData.getViaRideStatus();
        if (RideStatus.FINISHED.name().equals(viaRideStatus)) {
            currentRideStatus = RideStatus.FINISHED;
        } else if (RideStatus.PENDING.name().equals(viaRideStatus)) {
            currentRideStatus = RideStatus.PENDING;
        } else {
            currentRideStatus = HeartBeatManager.getInstance().getRideStatus();
            if (!(RideStatus.ACCEPTED.equals(currentRideStatus) || RideStatus.BOARDED.equals(currentRideStatus))) {
                currentRideStatus = null;
            }
        }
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


    /**
     * Requests the masked driver number; the event is kept for its supplier, which is used when
     * the number arrives.
     */
    private void requestMaskedPhoneNumber(SupplierEvent event, WhoAmI whoAmI) {
        new MaskedPhoneRequest(
                whoAmI, getCityId(), getClientInfo(),
                response -> onMaskedPhoneResponse(event, response),
                error -> onMaskedPhoneError(error)
        ).send();
    }


    /**
     * Flips the WAV toggle through WavUtils, starting from the opposite of the button's current
     * state. Success refreshes the button, the account response is applied, errors go to
     * handleApiError, and the last callback passes the new value to setMapInteractive. It reads
     * the rider profile from the stored account response, so that response must already exist.
     */
    private void showWavPopup(View wavButtonView) {
        RiderProfile riderProfile = getRepositoriesContainer().getAccountResponseRepository().getAccountResponse().getRiderAccount().getRiderProfile();
        boolean newToggleValue = !mapController.isWavButtonActive();
        WavUtils.toggleWav(
                getActivityProvider().getPaymentActivity(), mapController.getWavButton(),
                riderProfile,
                this::handleBooleanResult,
                newToggleValue,
                this::applyAccountResponse,
                this::handleApiError,
                () -> setMapInteractive(newToggleValue),
                WavUtils.Source.MAP,
                true
        );
    }


    /**
     * Prefers the WAV info of the stored account response. Without one, it falls back to the
     * location manager's account repository, giving null when that lookup cannot be resolved.
     */
    private WavInfo resolveWavInfo() {
        GetAccountResponse getAccountResponse = getRepositoriesContainer().getAccountResponseRepository().getAccountResponse();
        return getAccountResponse == null ? ObjectUtils.resolveOrNull(this::getWavInfo) : getAccountResponse.getWavInfo();
    }


    /**
     * Shows the support actions one second after they arrive, posted on the given handler.
     * onInRideSupportButtonClick clears that handler when the sheet closes, which removes the post
     * and keeps a late reply from being drawn.
     */
    private void scheduleSupportActions(
            Handler handler,
            TripSupportOptionsView optionsView,
            TripSupportActionsResponse supportActionsResponse) {
        handler.postDelayed(
                () -> onTripSupportActionsReceived(supportActionsResponse, optionsView),
                1000L);
    }


    /**
     * The concession toggle's own show-on-map rule from the app configuration.
     */
    private Boolean canShowConcessionOnMap(){
        return getRepositoriesContainer().getRiderConfigurationRepository().getAppConfigurationMap().getConcessionToggle().canShowOnMap();
    }


    /**
     * Close button of the email validation announcement. It logs, closes the dialog, and asks the
     * state machine to refresh the view models.
     */
    private void onEmailValidationClosed(View actionView) {
        AnalyticsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
        dismissAnnouncementDialog();
        dispatchEvent(RefreshViewModelsFromLegacyEvent.class);
    }


    /**
     * Builds the contact email asynchronously from the credentials, the given address (null
     * allowed) and the last known ride id; startEmailIntent then launches it.
     */
    @SuppressLint("MissingPermission")
    private void sendFeedback(String emailAddress) {
        LOG.debug("Send Feedback. emailAddress = " + emailAddress);
        ActivityUtils.sendAboutEmailAsync(
                getRepositoriesContainer().getCredentialsRepository().getCredentials(),
                emailAddress, getLastKnownRideId(),
                this::startEmailIntent
        );
    }


    /**
     * In an idle state with a core payload, posts a camera move to the payload's current map
     * location at its stored zoom, or 17 when it has none. MapMoveFinishedEvent and
     * MapMoveCanceledEvent, both carrying the same position, report the outcome. In any other
     * state it posts a bare camera action with no payload.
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


    private void handlePrescheduleAcceptRequest(PrescheduleStatePayload payload) {
        currentRideId = payload.getSelectedProposalContainer().getProposal().getProposalId();
        LOG.debug("handleAcceptImmediatePrebookingProposalSentRequest opening SearchForDriverActivity");
        currentRideId = this.getRepositoriesContainer().getRideProposalRepository().updateProposalId(currentRideId);
        openSearchForDriverActivity(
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

        AnalyticsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("is_van_img_available", acceptedProposalController.hasDriverImage() ? "True" : "False");
            put("is_driver_img_available", !acceptedProposalController.hasDriverImage() ? "False" : "True");
            put("collapse_cancel_ride_drawer", getRepositoriesContainer().getABTestingRepository().isABBooleanEnabled("collapse_cancel_ride_drawer", false) ? "Yes" : "No");
            put("drawer_auto_collapse_time_in_sec", String.valueOf(getRepositoriesContainer().getABTestingRepository().getABIntegerVariable("drawer_auto_collapse_time_in_sec", RiderConsts.minDelay)));
            put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
            put("is_qr", !acceptedProposalController.isBottomSheetExpanded() ? "No" : "Yes");
            put("ride_id", getRideRepository().getRideId().isPresent() ? String.valueOf(getRideRepository().getRideId().orElse(null)) : "null");
        }});
    }


    private void onRideStatusResume() {
        if (!isInitialized) {
            startLocationTracking();
            fetchCredentials(
                    this::sendHeartBeatRequest
            );
        }
    }


    private MessageDialog showConfirmCancelPopup(GetPopupResponse popupResponse, MapActionListener listener) {
        return DialogUtils.showFullAlert(getActivityProvider().getPaymentActivity(),
                popupResponse.getPopupHeader(),
                popupResponse.getPopupMessage(),
                getActivityProvider().getPaymentActivity().getString(R.string.confirm),
                (dialog, which) -> listener.onConfirm(),
                getActivityProvider().getPaymentActivity().getString(R.string.cancel_ride),
                (dialog, which) -> listener.onCancel(),
                false
        );
    }


    private void loadUserProfile() {
        if (!TextUtils.isEmpty(acceptProposalMessage)) {
            showErrorDialog();
        } else {
            fetchCredentials(
                    this::bookRideRequest
            );
        }
    }


    private void handleAcceptProposalResponse(AcceptProposalResponse acceptProposalResponse) {
        refreshLayout();
        if (KioskManager.INSTANCE.isKioskMode()) {
            KioskModeUserManager.getInstance().startWaitAfterBooking();
        }
        getAppConfig().post(new TimestampEvent(ObjectUtils.resolveOrNull(() -> acceptProposalResponse.getRideDetails().getRideId())));
        acceptProposalMessage = acceptProposalResponse.getAcceptProposalMessage();
        if (!isAcceptFlowInProgress) {
            LatLng latLng = ObjectUtils.resolveOrNull(() -> acceptProposalResponse.getRideDetails().getRideInfo().getOrigin().getLatlng());
            loadUserProfile();
        }
    }


    private void handlePoiError(APIError error) {
        try {
            throw error;
        } catch (AuthError e) {
            dispatchEventWithPayload(AuthErrorEvent.class, e);
        } catch (Exception e) {
            LOG.error("getPoiRequest:error", error);
        }
    }


    private void handleSupportActionsError(APIError error, TripSupportOptionsView tripSupportOptionsView) {
        LOG.error("SupportCenter: support actions error", error);
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            showTripSupportOptions(tripSupportOptionsView, null);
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
                    put("ride_id", String.valueOf(getLastKnownRideId()));
                    put("action", actionTaken ? "approve" : "dismiss");
                }});
    }


    private MessageDialog showOkPopup(GetPopupResponse popupResponse, MapActionListener listener) {
        return DialogUtils.showTitledAlertWithListener(getActivityProvider().getPaymentActivity(),
                popupResponse.getPopupHeader(), popupResponse.getPopupMessage(),
                getActivityProvider().getPaymentActivity().getString(R.string.okay),
                (dialog, which) -> listener.onConfirm()
        );
    }


    private void attachLocationSource() {
        if (isHeartbeatPaused && locationReady) {
            getMapController2().getMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;
                    locationCallback = LocationTracker.getInstance().requestLocationUpdates(locationListener, 3000L);
                }

                @Override
                public void deactivate() {
                    LocationTracker.getInstance().stopLocationUpdates(locationCallback);
                }
            });
        }
    }


    private void handleConfirmProposal(ProposalStatePayload proposalStatePayload) {
        currentRideId = proposalStatePayload.getSelectedProposalContainer().getProposal().getProposalId();
        boolean isPendingProposal = proposalStatePayload.getSelectedProposalContainer().getProposalType().equals(ProposalType.PENDING);
        boolean shouldShowBookingConfirmation = proposalStatePayload.getSelectedProposalContainer().getProposal().getRideInfo().getShouldShowBookingConfirmation();

        if (isPendingProposal || shouldShowBookingConfirmation) {
            LOG.debug("confirmAcceptProposal opening SearchForDriverActivity");
            currentRideId = this.getRepositoriesContainer().getRideProposalRepository().updateProposalId(currentRideId);
            openSearchForDriverActivity(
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


    private void dialPhoneNumber(String phoneNumber, Boolean directDial) {
        Intent intent = new Intent(directDial ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityProvider().getPaymentActivity().startActivity(intent);
    }


    private void logRideEvent(String eventName) {
        Map<String, String> eventParam = new HashMap<>();
        if (getRideRepository().getRideId().isPresent())
            eventParam.put("ride_id", String.valueOf(getRideRepository().getRideId().orElse(null)));
        if (HeartBeatManager.getInstance().getRideStatus() != null)
            eventParam.put("ride_status", HeartBeatManager.getInstance().getRideStatus().name());
        if (getMapController() != null) {
            eventParam.put("is_route_shown", getMapController().isRouteDrawn() ? "Yes" : "No");
            eventParam.put("is_route_tasks_shown", !routeController.hasMultipleStopMarkers() ? "No" : "Yes");
        }

        AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, eventParam);
    }


    private void loadWhoAmIAndProceed(final long rideId, final String fragmentTag) {
        fetchCredentials(
                whoAmI -> sendRideRequest(rideId, fragmentTag, whoAmI)
        );
    }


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
            eventParam.put("masked_number_clicked_ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            eventParam.put("call_driver_clicked_page", "wait for ride");
            eventParam.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            eventParam.put("ride_supplier", rideSupplier.name());

            AnalyticsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, eventParam);
            callGenericNumber(number);
        }
    }


    private void handleAcceptedProposal(RideDetails rideDetails, RideSupplier rideSupplier, boolean showCancelButton, Boolean fromModifyJourney) {

        if (rideDetails != null && rideDetails.getRideId() != null) {
            LOG.debug("handleAcceptedProposal saving ride Id: " + rideDetails.getRideId());


            getRideRepository().save(rideDetails.getRideId());
        }

        if (rideDetails != null) {
            RideInfo rideInfo = rideDetails.getRideInfo();
            UserVisibleLocation dropoff = rideInfo.getDropoff().getLocation();

            if (dropoff != null) {
                LatLng latLng = dropoff.getLatlng();
                com.google.android.gms.maps.model.LatLng dropoffPosition = new com.google.android.gms.maps.model.LatLng(latLng.getLat(), latLng.getLng());
                LOG.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);


                if (getMapController2() != null) {
                    getMapController2().setDropoffPosition(dropoffPosition);
                }
            }


            final Integer qrCode = ObjectUtils.resolveOrNull(() -> Integer.valueOf(rideInfo.getVanInfo().getQrCode()));

            getAcceptedProposalController().drawAcceptedRideInfo(
                    rideInfo, rideSupplier, rideDetails.getRideId(),
                    rideDetails.isShowMaskedPhone(), showCancelButton, fromModifyJourney, qrCode,
                    this::checkCameraPermission
            );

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

            this.rideSupplier = rideSupplier;
            applyMarkerIcons(rideSupplier, null, null);
            UserVisibleLocation pickup = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation());

            if (getMapController2() != null && pickup != null) {
                LatLng latLng = pickup.getLatlng();
                com.google.android.gms.maps.model.LatLng pickupPosition = new com.google.android.gms.maps.model.LatLng(latLng.getLat(), latLng.getLng());

                getMapController2().setPickupPosition(pickupPosition, rideSupplier, shouldUseRouteMode());

                Integer secondsToNoShow = rideInfo.getSecondsToNoShow();
                boolean shouldShowViaRideIssue = secondsToNoShow != null && secondsToNoShow == 0;

                showAcceptedRideIssue(shouldShowViaRideIssue);

                refreshRideViews();
            }
        }

        if (!getAcceptedProposalController().isViewVisible()) {
            LOG.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");
            getMapController2().resetRideMode();
            refreshRideViews();
        }
    }


    private void requestPoiData(LatLng latLng) {
        new GetPoiListRequest(
                new PoiTypesRequest(getCredentials(), getCityId(), getClientInfo(),
                        ViaRiderApplication.getInstance2().getRepositoryManager().getPoiRepository().getAvailablePoiTypes(), latLng),
                poiResponse -> {
                    LOG.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                    ViaRiderApplication.getInstance2().getRepositoryManager().getPoiRepository().onGetPoiResponse(poiResponse);
                },
                poiErrorResponse -> handlePoiError(poiErrorResponse))
                .setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build())
                .send();
    }


    private static final int NO_RIDE_HEARTBEAT_DELAY = 30000;


    private static final String CHANGE_REASON_NO_RIDE = "No Ride";


    private static final int PERMISSIONS_REQUEST_CALL_PHONE_NUMBER = 4;

    private TextView doEtaText;

    private TextView titleTextView;

    private MessageDialog inRideSheet;

    private boolean routeRequested;


    private void handleSupportErrorDelayed(Handler handler, TripSupportOptionsView supportOptionsView, APIError error) {
        handler.postDelayed((() -> handleSupportActionsError(error, supportOptionsView)), 1000);
    }


    private void finishWithCancelResult(DialogInterface d, int which) {
        getActivityHost().getActivity().setResult(Activity.RESULT_CANCELED);
    }


    private void scheduleWelcomeMessage() {
        ActivityUtil.scheduleOnMainThread(this::showWelcomeMessage, 150);
    }


    private void logRideStateProperty(@NonNull String event, @Nullable HashMap<String, String> properties) {
        AnalyticsLogger.logCustomProperty(event, MParticle.EventType.Other, new HashMap<String, String>() {
            {
               put("ride_id", getRideRepository().getRideId().isPresent() ? String.valueOf(getRideRepository().getRideId().get()) : "null");
                put("state", tripSupportButton.getIconStateForMParticle());
                put("phase", getScreenName());
                if (properties != null && !properties.isEmpty()) {
                    putAll(properties);
                }
            }
        });
    }


    private void showProgressLayout() {
        LOG.debug("showProgressLayout()");
        setLoaderVisibility(View.VISIBLE);
    }


    private void checkBatteryEfficientMode() {
        if (!BatteryEfficientModeManager.getInstance().isEfficientHeartbeatEnabled()) {
            BatteryEfficientModeReason reason = getBatteryEfficientModeReason();

            if (!BatteryEfficientModeReason.NONE.equals(reason)) {
                DialogUtils.showAlertWithTwoButtons(getActivityHost().getActivity(), reason.getDialogMessageString(getActivityHost().getActivity()),
                        getActivityHost().getActivity().getString(R.string.yes_turn_on), (dialog, which) -> confirmBatteryEfficientMode(reason, dialog, which),
                        getActivityHost().getActivity().getString(R.string.no_thanks), (dialog, which) -> onPickupMissedAcknowledged(dialog, which),
                        true);
                BatteryEfficientModeManager.getInstance().setEfficientHeartbeatEnabled(true);
                AnalyticsLogger.logCustomProperty("battery_efficient_mode_popup_shown", MParticle.EventType.Other, new HashMap<String, String>() {
                    {
                        put("battery_efficient_mode_reason", reason.name());
                    }
                });
            } else {
                stopBatteryEfficientMode();
            }
        }
    }


    private void onAddPaymentClicked(@SuppressWarnings("unused") View v) {
        if (ConnectivityUtils.isConnected(getActivityHost().getActivity())) {
            if (mapController.isPaymentMethodsReady()) {
                AccessFromScreenEnum accessFromScreen = AccessFromScreenEnum.SetPickup;
                if (getAcceptedProposalController().isViewVisible()) {
                    accessFromScreen = AccessFromScreenEnum.WaitForRide;
                } else if (inRideController.isViewVisible()) {
                    accessFromScreen = AccessFromScreenEnum.InRide;
                }
                ProfileUtils.openPaymentMethods(getActivityHost().getActivity(), accessFromScreen, false, infoView);
            }
        } else {
            DialogUtils.showConnectionError(getActivityHost().getActivity());
        }
    }


    private void logPassengerCountChange(String newEvent, int origNumOfAdults, int newNumOfAdults,
                                         Long rideId, Long proposalPrice,
                                         @Nullable String stateRes, String origPaxCountDescription, String newPaxCountDescription,
                                         int origNumberOfExtraItems, int newNumberOfExtraItems,
                                         @Nullable String origExtraItemsDescription, @Nullable String newExtraItemsDescription) {
        Map<String, String> params = new HashMap<>();
        params.put("orig_pax", String.valueOf(origNumOfAdults));
        params.put("new_pax", String.valueOf(newNumOfAdults));
        params.put("ride_id", String.valueOf(rideId));
        params.put("phase", rideId != null ? "wfr" : "set_pu_do");

        if (!TextUtils.isEmpty(origPaxCountDescription)) {
            params.put("orig_pax_types", origPaxCountDescription);
        }

        if (!TextUtils.isEmpty(newPaxCountDescription)) {
            params.put("new_pax_types", newPaxCountDescription);

        }

        if (!TextUtils.isEmpty(stateRes)) {
            params.put("user_selection", stateRes);
        }
        if (proposalPrice != null) {
            params.put("new_proposal_price", String.valueOf(proposalPrice));
        }

        params.put("orig_extra_items", String.valueOf(origNumberOfExtraItems));
        params.put("new_extra_items", String.valueOf(newNumberOfExtraItems));

        if (!TextUtils.isEmpty(origExtraItemsDescription)) {
            params.put("orig_extra_items_types", origExtraItemsDescription);
        }

        if (!TextUtils.isEmpty(newExtraItemsDescription)) {
            params.put("new_extra_items_types", newExtraItemsDescription);
        }

        AnalyticsLogger.logCustomProperty(newEvent, MParticle.EventType.Transaction, params);
    }


    private void updateBoardingPass(HeartBeatResponse response, RideDetails rideDetails) {
        if (response.getBoardingPass() != null) {
            boolean isNew = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new BoardingPassDialog(getActivityHost().getActivity());
                isNew = true;
            }
            if (rideDetails.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(response.getBoardingPass(), rideDetails.getRideInfo().getVanInfo());
            }
            if (response.getBoardingPass().popUpDisplay() != null &&
                    response.getBoardingPass().popUpDisplay() &&
                    (isNew || !boardingPassDialog.wasShown())) {
                boardingPassDialog.setDismissible(true);
                boardingPassDialog.display(true);
            }
        } else {
            boardingPassDialog = null;
        }
    }


    private void showPopupIfMatching(String methodName, boolean showDontShowAgain, MapActionListener listener, GetPopupResponse response) {
        if (TextUtils.isEmpty(response.getPopupMessage()) || TextUtils.isEmpty(response.getShowMethod()) || !response.getShowMethod().equals(methodName)) {
            listener.onConfirm();
            return;
        }

        if (response.getShowMethod().equals("post_book") && showDontShowAgain) {
            showOkPopup(response, listener);
        } else {
            showConfirmCancelPopup(response, listener);
        }
    }


    private void onBottomSheetToggled(Boolean isExpanded) {
        bottomSheetView.closeBottomSheet();
    }


    private void onWavReferralConfirmed(DialogInterface dialog, int which) {
        ActivityUtil.scheduleOnMainThread(this::handleWavSupportReferral, 150);
    }


    @SuppressLint("MissingPermission")
    private void callGenericNumber(String phoneNumber) {
        LOG.debug("Generic call: making call to " + phoneNumber);
        new PermissionUtils().requestPermissionsWithCallback(
                getActivityHost().getActivity(),
                PERMISSIONS_REQUEST_CALL_PHONE_NUMBER,
                granted -> dialPhoneNumber(phoneNumber, granted),
                PermissionUtils.CALL_PHONE_PERMISSIONS
        );
    }


    private void showWelcomeMessage() {
        if (pendingDeeplinkMessage.isPresent()) {
            LOG.debug("WELCOME_MESSAGE, Show ride message");
            DialogUtils.showAlertWithListener(getActivityHost().getActivity(),
                pendingDeeplinkMessage.get(), (dialog, which) -> onRetryDialogClick(dialog, which)
            );
            pendingDeeplinkMessage = Optional.empty();
        }
    }


    private void changeHeartBeatDelay(int heartBeatDelay, String logMessage) {
        LOG.debug("changeHeartBeatDelay() newHeartbeatDelay=" + heartBeatDelay + " changeReason=" +logMessage);
        if (heartbeatDelayMillis != heartBeatDelay) {
            heartbeatDelayMillis = heartBeatDelay;
            restartHeartBeat();
        }
    }


    private void handleSupportAction(@Nullable TripSupportAction tripSupportAction) {
        if (tripSupportAction == null || tripSupportAction.getActionId() == null) {
            return;
        }

        switch (tripSupportAction.getActionId()) {
            case OpenFAQ:
                if (tripSupportAction.getAction() != null && tripSupportAction.getAction().getTripActionParameters() != null) {
                    supportActionsController.openSupportCenter(tripSupportAction.getAction().getTripActionParameters().getHelpCenterUrl(),
                            tripSupportAction.getAction().getTripActionParameters().getCategoryId());
                }
                break;
            case CallDriver:
                String maskedPhone = ObjectUtils.resolveOrElse(
                        () -> tripSupportAction.getAction().getTripActionParameters().getMaskedPhone(), "");
                if (!TextUtils.isEmpty(maskedPhone)) {
                    showGenericCallDialog(maskedPhone);
                } else {
                    DialogUtils.showAlert(getActivityHost().getActivity(), getActivityHost().getActivity().getString(R.string.call_driver_impossible));
                }
                break;
            case OpenHelpCenter:
                openSupportCenter("live_support", false);
                break;
            case OpenChat:
                supportActionsController.openChat();
                break;
            case NativeWeb:
                String url = ObjectUtils.resolveOrNull(
                        () -> tripSupportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());
                if (!TextUtils.isEmpty(url)) {
                    onToggled(true);
                    getActivityHost().getActivity().startActivitySlide(
                            new Intent(getActivityHost().getActivity(), SupportCenterWebViewActivity.class) {{
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                                        getActivityHost().getActivity().getString(R.string.support_title));
                            }}
                    );
                    onToggled(false);
                }
                break;
            default:
                break;
        }
    }


    private void onChangePersonaClicked(@SuppressWarnings("unused") View v) {
        if (ConnectivityUtils.isConnected(getActivityHost().getActivity())) {
            if (mapController.isPaymentMethodsReady()) {
                changePersona();
            }
        } else {
            DialogUtils.showConnectionError(getActivityHost().getActivity());

        }
    }


    private void checkActivePersonaChanged(Long activePersonaIdBeforeGetAccount, Long activePersonaIdAfterGetAccount,
                                           GetAccountResponse response) {
        if (ProfileUtils.isOtherPersona(activePersonaIdBeforeGetAccount)) {
            LOG.info(
                    String.format("After get account verified that Active Persona changed in HB from %s to %s",
                            activePersonaIdBeforeGetAccount, activePersonaIdAfterGetAccount));
            dispatchEvent(OnActivePersonaChangedEvent.class);
        }
    }


    private void dispatchHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean afterLoginOrSubscribe) {
        if (getErrorDelegate() != null) {
            getErrorDelegate().onHeartBeatResponse(heartBeatResponse, afterLoginOrSubscribe);
        }

        if (getViewController() != null) {
            getViewController().onHeartBeatResponse(heartBeatResponse, afterLoginOrSubscribe);
        }

        if (getMapController() != null) {
            getMapController().onHeartBeatResponse(heartBeatResponse, afterLoginOrSubscribe);
        }
    }


    private void updateProposalState(@Nullable HeartBeatResponse heartBeatResponse) {
        boolean isStateMachineProposalsSpinnerMode = resolveInterfaceOrDefault(
                OptionalSpinnerStateInterface.class, OptionalSpinnerStateInterface::isSpinnerMode, Boolean.FALSE);
        ObjectUtils.isInstanceOfAny(ProposalsListState.class);

        if (!isStateMachineProposalsSpinnerMode && !ObjectUtils.isInstanceOfAny(getCurrentState(), ProposalsListState.class,
                PrescheduleProposalsListState.class,
                PrescheduleTimeslotsState.class,
                RequestingTimeslotsMethodsState.class,
                ConfirmCancelPrescheduledProposalState.class,
                ConfirmCancelProposalState.class)) {

            proposalController.handleHeartBeatResponse(heartBeatResponse);
            getAcceptedProposalController().handleHeartBeat(heartBeatResponse);
            inRideController.onHeartBeatResponse(heartBeatResponse, false);
        } else {
            proposalController.hideView();
        }
    }


    private void handleAuthError(MapActionListener listener, APIError error) {
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            listener.onConfirm();
        }
    }


    private void recheckBatteryEfficientMode(DialogInterface dialog, int which) {
        checkBatteryEfficientMode();
    }


    private void checkConnection(@NonNull ActionCallback<Boolean> action, View view) {
        if (!ConnectivityUtils.isConnected(getActivityHost().getActivity())) {
            if (view != null) {
                view.setClickable(false);
            }
            DialogUtils.showConnectionErrorWithListener(getActivityHost().getActivity(), (dialog, which) -> {
                if (view != null) {
                    view.setClickable(true);
                }
                action.call(false);
            });
        } else {
            action.call(true);
        }
    }


    private void handleAccountResponse(GetAccountResponse response) {
        if (response != null) {
            applyAccountResponse(response);

            showDeeplinkMessage(response.getMessage());

            if (!TextUtils.isEmpty(response.getMessage())) {
                response.setMessage("");
                getRepositoriesContainer().getAccountResponseRepository().save(response);
            }
        }
    }


    private UiAction<IntentViewActionPayload> resolveAcceptedInterModalAction(AcceptedState state) {
        InterModalData interModalData = ObjectUtils.resolveOrNull(
                () -> HeartBeatManager.getInstance().getLastResponse().getInterModalData());

        if (interModalData != null) {
            return buildRideDetailsAction(interModalData);
        }
        return null;
    }


    private void onPricingNoConnection(DialogInterface dialog, int which) {
        LOG.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = true");
        getBookRideFlowController().setPickupClickable(true);
        currentRideId = null;
        getBookRideFlowController().hideProposalControls();
        resetDropoff();
    }


    private void onSupplierNumberClicked(RideSupplier amsSupplier, String maskedNumber) {
        logMaskedNumberClick(maskedNumber, amsSupplier);
    }


    private void activateStateHolder(){
        tripStateViewModel.getStateHolder().activate();
        if (getViewController() != null) {
            getViewController().onActivated();
        }
    }


    private void hideAllLayouts(boolean resetRideUi) {
        LOG.debug("Hide all layouts");
        hideProgressLayout();
        getAcceptedProposalController().hideView();
        getErrorDelegate().hideAllViews();
        if (getViewController() != null) {
            getViewController().hideViews();
        }
        if (resetRideUi) {
            hideRideInfo();
            resetRideControllerUi();
        }
    }


    private void deactivateStateHolder() {
        tripStateViewModel.getStateHolder().deactivate();
    }


    private void hideAllLayoutsExceptRideInfo() {
        LOG.debug("Hide all layouts except ride info");

        hideProgressLayout();
        getAcceptedProposalController().hideView();
        getErrorDelegate().hideAllViews();
    }


    private void dispatchTippingResponse(TippingResponse response) {
        getErrorDelegate().onTippingLoaded(response);
    }


    private void onExitDialogConfirmed(DialogInterface dialog, int which) {
        getActivityHost().getActivity().finish();
    }


    private UiAction<IntentViewActionPayload> resolveBoardedInterModalAction(BoardedState state) {
        InterModalData interModalData = ObjectUtils.resolveOrNull(
                () -> state.getPayload().getHeartBeatResponse().getInterModalData());

        if (interModalData != null) {
            return buildRideDetailsAction(interModalData);
        }
        return null;
    }


    private ConcessionToggle loadConcessionToggle() {
        return getRepositoriesContainer().getRiderConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }


    private void requestPersonalMeterInfo(DurationEvent e, WhoAmI whoAmI) {
        new PersonalMeterInfoRequest(e.getDuration(), whoAmI, getCityId(), getClientInfo(),
                        this::handlePersonalMeterInfo,
                        this::handleGenericError)
                .send();
    }


    private void clearAllRepositories() {
        clearRepositories(true);
    }


    private void resetRideControllerUi() {
        if (getViewController() != null) {
            getViewController().resetUi();
        }
    }


    private void clearRepositories(boolean keepMarkersAndPolyline) {
        if (getRideRepository() != null) {
            getRideRepository().drop();
        }
        if (getViewController() != null) {
            getViewController().clearRideData();
        }
        getRepositoriesContainer().getRideDetailsRepository().drop();
        if (keepMarkersAndPolyline) {
            cachedInteger = 1;
            getRepositoriesContainer().getMarkersRepository().clear();
        }
        getRepositoriesContainer().getPolylineRepository().drop();
    }


    private void hideRideInfo() {
        acceptedFlowActive = false;

        if (getViewController() != null) {
            getViewController().hideRideInfo();
            getViewController().hideRideStatus();
        }

        getAcceptedProposalController().resetViews();

        mapWrapperLayout.hideTalkBack();
    }


    private void dismissErrorDialog(APIError error, DialogInterface dialog, int which) {
        if (inRideSheet != null) {
            inRideSheet.dismissIfShowing();
        }
        inRideSheet = null;
        ViaRiderApplication.getInstance2().getEventBus().post(new ApiErrorEvent(error));
    }


    private void updateTicketToggle(Integer personaId, GetConcessionsResponse concessionsResponse) {
        if (concessionsResponse != null) {
            boolean isToggled = false;

            List<Integer> concessionPersonaIds = concessionsResponse.getConcessionIds();
            if (!ListUtils.isEmpty(concessionPersonaIds)) {
                isToggled = concessionPersonaIds.contains(personaId);
            }

            ticketToggleButton.setChecked(isToggled);
            TicketToggleSharedPrefs.Companion.getInstance(getApplication()).setChecked(isToggled);
        }
    }


    private void dismissAnnouncementDialog() {
        if (announcementDialog != null && announcementDialog.isShowing()) {
            announcementDialog.dismissIfShowing();
        }
    }


    private void handleEmptyRideDetails() {
        LOG.debug("HB_RIDE_STATUS, onEmptyRideDetails");
        if (heartbeatDelayMillis != NO_RIDE_HEARTBEAT_DELAY) {
            changeHeartBeatDelay(NO_RIDE_HEARTBEAT_DELAY, CHANGE_REASON_NO_RIDE);
        }
        if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || (getRideRepository().getRideId() == null ||
                getRideRepository().getRideId().equals(Optional.empty()))) {
            isPaused = false;
        } else {
            long rideId = getRideRepository().getRideId().isPresent() ? getRideRepository().getRideId().orElse(null) : -1;

            if (rideId != -1) {
                Optional<WhoAmI> whoAmI = getRepositoriesContainer().getCredentialsRepository().getCredentials();
                if (whoAmI.isPresent()) {
                    long personaId = whoAmI.get().getId();
                    SerializableUserHelpInfo userHelpInfo = getUserHelpInfoRepository().getUserHelpInfoById(personaId);
                    if (userHelpInfo != null) {
                        userHelpInfo.setLastRideId(rideId);
                        getUserHelpInfoRepository().updateUserHelpInfo(personaId, userHelpInfo);
                    } else {
                        userHelpInfo = new SerializableUserHelpInfo(personaId);
                        userHelpInfo.setLastRideId(rideId);
                        getUserHelpInfoRepository().add(userHelpInfo);
                    }
                }
            }
            rideSupplier = RideSupplier.VIA;

            inRideController.setBottomSheetEnabled(true);
            if (!isPaused) {

                resetPickup();

            } else {
                LOG.debug("Rebooking state");
                isPaused = false;
            }
            getRepositoriesContainer().getRideInfoRepository().drop();
            clearRepositories(false);
        }

        getActivityHost().setScreenState(0);
        setProposalStateActive(!(getCurrentState() instanceof ProposalState));
    }


    protected class CancelRideErrorListener2 implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getErrorDelegate().onCancelRideError(error);
            hideProgressLayout();

            if (getMapController().getActiveRide() != null) {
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

    private View.OnClickListener onSecondaryClickListener = view -> onChangePersonaClicked(view);

    private boolean isAnnouncementShown = false;


    private TripStateViewModel mapController2;



    private void showWalkingRouteIfAccepted() {
        if (HeartBeatManager.getInstance().getRideStatus() != null) {
            switch (HeartBeatManager.getInstance().getRideStatus()) {

                case ACCEPTED:
                    onShowWalkingRoute(new ShowWalkingRouteEvent());
                    break;
                default:
                    break;
            }
        }
    }


    private boolean isLocationAccurate(Location newLoc, int out) {
        return newLoc != null && newLoc.getAccuracy() <= out;
    }



    private static boolean assetExists(String filename) {
        try {
            String[] list = ViaRiderApplication.getInstance2().getResources().getAssets().list("");
            return (list != null && Arrays.asList(list).contains(filename));
        } catch (IOException ignored) {
        }

        return false;
    }



    private void handleWavSupportReferral() {
        if (pendingSignupMessage.isPresent()) {
            AnalyticsLogger.logCustomEvent("WavSupportRefferal", MParticle.EventType.Navigation);

            DialogUtils.showAlertWithTwoButtons(getActivityProvider().getActivity(),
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


    private void hideProgressLayout() {
        logger.debug("hideProgressLayout()");
        setProgressLayoutVisibility(View.GONE);
    }


    private void applyAccountResponse(GetAccountResponse accountResponse) {
        ExceptionHandlerWrapper handler = ViaRiderApplication.getInstance2().getExceptionHandler();
        WhoAmI whoAmI = getCredentials();
        if (whoAmI != null) {
            handler.setUserData("rider_id", whoAmI.getId());
            handler.setUserId(String.valueOf(whoAmI.getId()));
        }

        boolean hasSubscriptions = accountResponse.getSubscriptionPurchaseOptions() != null
                && !accountResponse.getSubscriptionPurchaseOptions().isEmpty();
        boolean hasActiveSubscription = accountResponse.getRiderAccount().getActiveSubscription() != null;
        getRepositoriesContainer().getNewViaPassRepository().setViaPassAvailable(hasSubscriptions || hasActiveSubscription);

        getRepositoriesContainer().getLocationManager().setRiderAccount(accountResponse.getRiderAccount());
        sendProposalMessage(accountResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
        getErrorDelegate().onGetAccountResponse(accountResponse);

        BasePaymentMethodsController controller = mapController;
        if (controller != null) {
            controller.onGetAccountResponse(accountResponse);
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


    private void startBatteryEfficientMode(BatteryEfficientModeReason reason) {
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


    private void handleApiError(APIError error) {
        logger.error("CommonMapActivity.OnErrorResponse APIError: " + error.getClass().toString() + ": " + error.getMessage());
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            getErrorDelegate().onError(error);
            if (progressDialog == null || !progressDialog.isShowing()) {
                try {
                    throw error;
                } catch (APIError apiError) {
                    progressDialog = getActivityProvider().getActivity().showErrorDialog(apiError, (dialog, which) -> dismissErrorDialog(apiError, dialog, which));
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
        hideProgressLayout();
    }


    private void handlePersonalMeterInfo(PersonalMeterInfoResponse response) {
        hideProgressLayout();
        if (response != null) {
            showAnnouncement(response.getPersonalMeterInfo());
        }
    }


    private void updateRidingHeartbeat(boolean isEnabled) {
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


    private void setupDrawerAndButtons() {
        mapController.showView();
        mapController.refreshPaymentMethods();
        mapController.setPaymentMethodClickListener(clickListener);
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


    private com.google.android.gms.maps.model.LatLng getCurrentLatLng() {
        return googleMapController.getDropoffMarker().getPosition();
    }


    private com.google.android.gms.maps.model.LatLng getDestinationLatLng() {
        return resolveCurrentStateClass(BoardedState.class, boardedState -> boardedState.getPayload().getHeartBeatResponse().getCurrentRideDetails().getRideInfo().getDestination().getLatlng().getGoogleStyleLatLng(), ObjectUtils.resolveOrElse(() -> getCurrentLatLng(), new com.google.android.gms.maps.model.LatLng(0.0, 0.0)));
    }


    private void handleShareConfiguration(GetConfigurationResponse response) {
        logger.debug("Share configuration received");
        if (response != null && response.getShareConfiguration() != null) {
            sendFeedback((String) response.getShareConfiguration().get("contact_us_email_address"));
        } else {
            sendFeedback(null);
        }
    }


    private void sendShareRequest(RangeEvent event, WhoAmI credentials) {
        BaseRequest request = new TippingRequest2(credentials, getCityId(), getClientInfo(), (event.getMaxValue() == null) ? event.getMinValue() : null, event.getMaxValue(), resp -> onTippingResponse(resp), error -> handleApiError(error));
        request.send();
    }


    private void handleGenericError(APIError error) {
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            hideProgressLayout();
            getActivityProvider().getActivity().showErrorDialog(error, null);
        }
    }


    private void startLocationUpdates() {
        logger.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isMapAnimating);
        if (!isMapAnimating) {

            backgroundLocationCallback = LocationTracker.getInstance().requestLocationUpdates(walkingPathListener, 5000L);
            isMapAnimating = (backgroundLocationCallback != null);
        }
    }


    private void checkCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionUtils.hasPermissions(getActivityProvider().getActivity(), PermissionUtils.CAMERA_PERMISSIONS)) {

            AnalyticsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("ride_id", String.valueOf(getLastKnownRideId()));
            }});

            String title = getActivityProvider().getActivity().getString(R.string.qr_scan_permission_title);
            String dismiss = getActivityProvider().getActivity().getString(R.string.dismiss);
            String continueText = getActivityProvider().getActivity().getString(R.string.continue_btn);
            String message = getActivityProvider().getActivity().getString(R.string.qr_scan_permission_message);

            List<AnnouncementButton> buttons = Arrays.asList(
                    new AnnouncementButton(dismiss, AnnouncementButtonAction.DISMISS, null),
                    new AnnouncementButton(continueText, AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null));

            Announcement announcement = new Announcement(123L, message, buttons, null, title, true);
            QrScanPermissionsAnnouncementDialog d = new QrScanPermissionsAnnouncementDialog(getActivityProvider().getActivity(), DefaultAnnouncementDialog.AnnouncementType.QR_CODE_PERMISSION, announcement, new DefaultAnnouncementDialog.AnnouncementCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(callback);
                    logCameraPermissionResult(true);
                }

                @Override
                public void onBack() {
                    callback.call(false);
                    logCameraPermissionResult(false);
                }
            });

            d.show();
        } else {
            callback.call(true);
        }
    }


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


    private WavInfo getWavInfo() {
        return getRepositoriesContainer().getLocationManager().getAccountRepository().getAccountResponse().getWavInfo();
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



    private void handleRideStatusError(boolean isOneRiderEnabled, boolean showGoodBye, APIError throwable) {
        try {
            throw throwable;
        } catch (AuthError e) {
            dispatchEventWithPayload(AuthErrorEvent.class, e);
        } catch (RideStatusError e) {
            DialogUtils.showAlertWithListener(getActivityProvider().getActivity(), e.getMessage(), (dialog, which) -> {
            });
        } catch (APIError e) {
            getActivityProvider().getActivity().showErrorDialog(e, (dialog, which) -> handleCancelRideRetry(isOneRiderEnabled, showGoodBye, dialog, which));
        }
        hideProgressLayout();
    }



    private void showSuggestionsDialog() {
        if (!getActivityProvider().getActivity().isFinishing()) {
            suggestionsDialog.show();
        }
    }


    private void handleFeedbackParamsResponse(RideFeedbackParcel rideFeedbackParcel, PostRideDataResponse response) {
        logger.debug("GetFeedbackParamsRequest response received");
        dispatchEventWithPayload(ShowRateYourRideDialogEvent.class, new RateYourRideDialogPayload(response, rideFeedbackParcel));
    }


    private void onChangePassengersConfirmed(@Nullable List<PlusOneType> selectedUnaccompanied, @Nullable List<PlusOneType> selectedAccompanied, @Nullable List<PlusOneType> pets, @Nullable List<PlusOneType> bikes) {
        logger.debug("ChangePassengers: confirmation button click");
        sendPassengerChange(new ConfirmChangePlusOneTypeEvent(selectedUnaccompanied, selectedAccompanied, pets, bikes));
        bottomSheetView.setStateAndNotify(BottomSheetBehavior.STATE_HIDDEN);
        if (getAcceptedProposalController().isRideActive() && getRepositoriesContainer().getPlusOneManager().loadDefaultPlusOneTypes() != null) {
            ViaRiderApplication.getInstance2().getEventBus().post(new PlusOneDefaultEvent(selectedAccompanied, selectedUnaccompanied, bikes, pets));
        }
    }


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


    private void sendTippingRequest(@Nullable Integer selectedValue, @Nullable Integer tipPercentage, @Nullable String rideId, @NonNull String tipType) {
        logger.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + selectedValue);
        fetchCredentials(whoAmI -> submitTip(rideId, tipType, selectedValue, tipPercentage, whoAmI));
    }


    private boolean isPassengerCountChangeEnabled(HeartBeatResponse response) {
        return getRepositoriesContainer().getFeatureToggleRepository().isPassengerCountChangeEnabled() && !ObjectUtils.resolveOrElse(() -> response.getPassengerCountChangeInfo().shouldDisablePassengerCountChangeInWFR(), Boolean.FALSE);
    }


    private void sendRideFeedbackRequest(String feedback, boolean afterShoot, boolean isOneRiderEnabled, WhoAmI credentials) {
        BoardRideRequest boardRideRequest = new BoardRideRequest(credentials, getCityId(), getRideRepository().getRideId().orElse(null), getClientInfo(), feedback, response -> handleBoardRideResponse(afterShoot, isOneRiderEnabled, response), error -> handleRideStatusError(isOneRiderEnabled, afterShoot, error));
        boardRideRequest.send();
    }


    private void onShareClicked(View view) {
        onSupportClicked(view);
    }


    private void handleFeedbackParamsError(APIError error) {
        logger.debug("GetFeedbackParamsRequest response error " + error);
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
            dispatchEvent(LegacyResetPickupEvent.class);
        }
    }


    private void cancelRide() {
        getAcceptedProposalController().onCancelRide();
        hideAllLayouts(true);
        closeActiveDialog();
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
            DialogUtils.showConnectionErrorWithListener(getActivityProvider().getActivity(), null);
        } else {
            currentRideId = null;
            resetRideState();
            setLoading(false, 1);
            getActivityProvider().setOverlayVisibility(View.VISIBLE);
            logRideEvent("Cancel_ride_confirmed");
        }
    }


    private void sendTipRequest(@NonNull WhoAmI whoAmI, @Nullable Integer selectedValue, @Nullable Integer tipPercentage, @Nullable PaymentMethodNonce2 nonce) {
        BaseRequest tippingRequest = new TippingRequest(whoAmI, getCityId(), getClientInfo(), (tipPercentage == null) ? selectedValue : null, tipPercentage, nonce, response -> onTippingResponse(response), error -> onTippingError(error));
        tippingRequest.send();
    }



    private BatteryEfficientModeReason getBatteryEfficientModeReason() {
        BatteryEfficientModeReason batteryEfficientModeReason = BatteryEfficientModeReason.NONE;
        if (getRepositoriesContainer().getABTestingRepository().isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            AppSettings appSettings = AppSettings.getInstance(getActivityProvider().getActivity());
            int batteryLevel = appSettings.isFlagOneEnabled() ? appSettings.getMockedBatteryLevel() : BatteryUtils.getBatteryLevel();
            if (BatteryUtils.isPowerSaveMode()) {
                batteryEfficientModeReason = BatteryEfficientModeReason.POWER_SAVE_ON;
            } else if (batteryLevel <= getRepositoriesContainer().getABTestingRepository().getABIntegerVariable("battery_efficient_mode_threshold", RiderConsts.DEFAULT_BATTERY_EFFICIENT_MODE_THRESHOLD) && !BatteryUtils.isCharging()) {
                batteryEfficientModeReason = BatteryEfficientModeReason.LOW_BATTERY;
            }
        }

        return batteryEfficientModeReason;
    }


    private boolean isInPrescheduleState() {
        return getStateMachine().isStateInstanceOf(PrescheduleState.class);
    }



    private void handleDropOff() {
        if (!getBookRideFlowController().getButtonType().equals(BookRideFlowController.ButtonType.DROPOFF)) {
            setDropOffRequested(true);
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

    private Integer cachedConcessionId = 0;

    private View contentView;

    private boolean mapReady;

    private boolean wasRideStatusChanged;

    private boolean hasActiveRide;

    private boolean wasHeartbeatSkipped;

    private long passengerCountUpdateTime;


    private void requestCancelRide(boolean isRetry, int errorCode, WhoAmI whoAmI) {
        CancelRideRequest cancelRideRequest = new CancelRideRequest(whoAmI, getCityId(), getRideRepository().getRideId().orElse(null), getClientInfo(), rideSupplier,
                new CancelRideSuccessListener(isRetry, errorCode), new CancelRideErrorListener2());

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
        if (isDialogShowing() && !rateYourRideDialog.getRatingSaved()) {
            rateYourRideDialog.dismissIfShowing();
        }
        KeyboardUtils.hideKeyboard(getActivityProvider().getActivity());
        handleDropOff();
        if (suggestionsDialog != null && suggestionsDialog.isShowing() || getActivityProvider().getActivity().isFinishing()) {
            showRequestFailure(new RequestFailureInvestigation(this.getClass(), "onRideFeedbackResult::mSuggestionDialog.isShowing"));
            postInterModalTopViewClick();
        } else {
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
                            DialogUtils.showConnectionErrorWithListener(getActivityProvider().getActivity(), (dialog1, which) -> onDismissConnectionDialog(dialog1, which));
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
                suggestionsDialog.setCancelable(false);

                final Handler handler = new Handler();
                handler.postDelayed(() -> showSuggestionsDialog(), 200);


            }
        }
        cachedConcessionId = 0;
    }


    private void applyRideSupplierStyle(RideSupplier rideSupplier) {
        applyMarkerIcons(rideSupplier, null, null);
    }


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


    private void applyMarkerIcons(RideSupplier rideSupplier, @Nullable String proposalText, @Nullable String resolvedSupplyEngine) {
        if (getMapController() != null) {
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    Drawable pickupIcon;
                    if ("multi_providers".equals(resolvedSupplyEngine)) {
                        ProposalStyle.ConfirmProposalButtonStyle s = ProposalStyle.ConfirmProposalButtonStyle.INTER_MODAL_PROPOSAL;
                        if (TextUtils.isEmpty(proposalText)) {
                            setProposalButtonStyle(s.getTextId(), s.getProposalButtonBackgroundId(), s.getTextColor());
                        } else {
                            setProposalButtonText(proposalText, s.getProposalButtonBackgroundId(), s.getTextColor());
                        }
                        pickupIcon = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER);
                    } else {
                        if (RideScheduleRepository.getInstance().getRideSchedule() == null) {
                            ProposalStyle.ConfirmProposalButtonStyle s = ProposalStyle.ConfirmProposalButtonStyle.VIA_PROPOSAL;
                            setProposalButtonStyle(s.getTextId(), s.getProposalButtonBackgroundId(), s.getTextColor());
                        } else {
                            ProposalStyle.ConfirmProposalButtonStyle s = ProposalStyle.ConfirmProposalButtonStyle.PREBOOKED_PROPOSAL;
                            setProposalButtonStyle(s.getTextId(), s.getProposalButtonBackgroundId(), s.getTextColor());
                        }
                        pickupIcon = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PICKUP_MARKER);
                    }
                    getBookRideFlowController().setBookRideButtonColors();
                    getRideMapController().setPickupIcon(pickupIcon);
                    getRideMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getRideMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getRideMapController().setPickupIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.SHARED_TAXI_MARKER));
                    getRideMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_ORIGIN_TAXI));
                    getRideMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getRideMapController().setPickupIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_MARKER));
                    getRideMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getRideMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case PUBLIC_TRANSPORT:
                    getRideMapController().setPickupIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER));
                    getRideMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getRideMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                default:
                    break;
            }
        }
    }


    private boolean isWalkingMapActivatedInPolygon() {
        logger.debug("isWalkingMapActivatedInPolygon called");
        if (getMapController() != null && getRideMapController().getPickupMarker() != null) {
            com.google.android.gms.maps.model.LatLng latLng = getRideMapController().getPickupMarker().getPosition();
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
        if (getRepositoriesContainer().getLocationManager().getAccountResponse2().getRiderAccount() != null) {
            getRepositoriesContainer().getLocationManager().getAccountResponse2().getRiderAccount().setEmailVerificationState(responseContainer.getEmailVerificationState());
        }
        hideProgressLayout();
        getRepositoriesContainer().getEmailVerificationRepository().setEmailResent(true);
    }


    private void onRideStatusAccepted(RideDetails rideDetails, HeartBeatResponse out, boolean isEtaDelayVisible) {
        final RideSupplier supplier = out.getRideSupplier();
        final boolean hasBoardingPass = out.getBoardingPass() != null;
        logger.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);
        getAcceptedProposalController().handleHeartBeat(out);
        if (!(getCurrentState() instanceof AcceptedState) && googleMap != null) {
            dispatchEventWithPayload(HbAcceptedEvent.class, out);
            getAcceptedProposalController().setShareClickListener(view -> onShareClicked(view));
        }
        long hbTime = HeartBeatManager.getInstance().getLastSentTimeMillis();
        logger.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + hbTime + ", updateTime = " + passengerCountUpdateTime);
        getAcceptedProposalController().setPassengerCountChanged(hbTime > passengerCountUpdateTime);
        getBookRideFlowController().setCancelAcceptedClickable(true);
        if (wasRideStatusChanged && !ignoreOneHeartbeatResponse || !wasRideStatusChanged && wasHeartbeatSkipped) {
            logger.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + ignoreOneHeartbeatResponse + ", mWasHeartbeatSkiped = " + wasHeartbeatSkipped);
            wasHeartbeatSkipped = false;
            currentRideId = null;
            updateScreenForAcceptedState();
            hideProgressLayout();
            refreshRideViews();
            closeActiveDialog();
        }
        if (!BatteryEfficientModeManager.getInstance().isEfficientModeEnabled()) {
            if (heartbeatDelayMillis != 10000) {
                changeHeartBeatDelay(10000, "Ride Accepted");
            }
        } else {
            // In battery efficient mode the heartbeat interval follows how far the van is from the pickup
            try {
                RideTask pickupTask = rideDetails.getRideInfo().getPickup();
                if (pickupTask != null) {
                    long remainingCloseToPickupEvent = pickupTask.getInternalEta() * 1000L - System.currentTimeMillis();
                    if (remainingCloseToPickupEvent > BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis() &&
                            heartbeatDelayMillis != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis()) {
                        changeHeartBeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis(), "Ride Accepted" + " - Battery Efficient" + " - van far");
                    } else if (remainingCloseToPickupEvent <= BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis() &&
                            heartbeatDelayMillis != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis()) {
                        changeHeartBeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis(), "Ride Accepted" + " - Battery Efficient" + " - van close");
                    }
                }
            } catch (NullPointerException e) {
                changeHeartBeatDelay(10000, "Ride Accepted" + " - battery efficient mode" + " - " + "NullPointerException: " + e.getMessage());
            }
        }
        setWaitingForRide(true);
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
                error -> onEnjoyTheRideStringsError(error));
        getEnjoyTheRideScreenStringsRequest.send();
    }


    private void dismissBottomSheet(@Nullable View view) {
        if (this.bottomSheetView != null) {
            bottomSheetView.toggleState();
        }
    }


    private void onRideStatusBoarded(RideDetails rideDetails, HeartBeatResponse out) {
        logger.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + wasRideStatusChanged);
        getInRideController().handleInterModalData(out);
        if (!(getCurrentState() instanceof BoardedState) && googleMap != null) {
            dispatchEventWithPayload(HbBoardedEvent.class, out);
            getInRideController().setInterModalClickListener(view -> onRideButtonClick(view));
        }
        refreshRideViews();
        if (doEtaText != null) {
            Double etaTime = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDropoff().getEtaTime());
            if (etaTime != null && etaTime > 0) {
                @Nullable String time = DateUtils2.formatTimeOnly(etaTime.longValue());
                doEtaText.setText(time);
                hasDropoffEta = true;
                logger.debug("onRideStatusBoarded, time = " + time);
            } else {
                hasDropoffEta = false;
            }
            refreshRideDetails();
        }
        dismissBoardingPassDialog();
        setWaitingForRide(false);
        if (wasRideStatusChanged) {
            AldabexTracker.logAndTrackLocation("AldabexSDK: rider boarded, report location", getRepositoriesContainer().getFeatureToggleRepository().isFortedSdkEnabled());
            riderStatus = RiderStatus.ACCEPTED_RIDE;
            currentRideId = null;
            getBookRideFlowController().setBookingPhase(BookingPhase.BOOKED);
            getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.NO_BUTTON);
            updateRideSupplier(rideSupplier);
            if (!getRepositoriesContainer().getAcceptanceRepository().isAccepted()) {
                getRepositoriesContainer().getAcceptanceRepository().setAccepted(true);
            }
            stopLocationUpdates();
            updateEtaVisibility(!hasDropoffEta);
            hasFirstWalkingRoute = false;
            refreshRideViews();
            if (getMapController() != null) {
                getRideMapController().clearPoiOverlay();
            }

            AnalyticsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                put("tip_available", (rideDetails != null && rideDetails.getRideInfo() != null &&
                        rideDetails.getRideInfo().isShowTipping()) ? "Yes" : "No");
                put("feed_type", (out.getTaboolaNewsfeedConfig() != null &&
                        out.getTaboolaNewsfeedConfig().isShowTaboolaNewsfeed()) ? "taboola" : "N/A");
            }});
            refreshRideViews();
            closeActiveDialog();
        }
        if (!BatteryEfficientModeManager.getInstance().isEfficientModeEnabled()) {
            if (heartbeatDelayMillis != 10000) {
                changeHeartBeatDelay(10000, "Ride Boarded");
            }
        } else {
            if (heartbeatDelayMillis != BatteryEfficientModeManager.EfficientHeartbeatDelayType.BOARDED.getHeartbeatDelayInMillis()) {
                changeHeartBeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.BOARDED.getHeartbeatDelayInMillis(), "Ride Boarded" + " - battery efficient");
            }
        }
        if (getMapController() != null) {
            com.google.android.gms.maps.model.LatLng dropoffLatLng;
            com.google.android.gms.maps.model.LatLng destinationLatLng =
                    ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDestination().getLatlng().getGoogleStyleLatLng());
            dropoffLatLng = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
            if (getCurrentState() instanceof BoardedState && !(getPreviousState() instanceof BoardedState)) {
                if (wasRideStatusChanged && inRideLocationButton != null) {
                    inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
                }
            }
            logger.debug("BOARDED: dropoffPosition = " + dropoffLatLng);
            if (dropoffLatLng != null) {
                getRideMapController().updateVanPosition(dropoffLatLng);
                refreshRideDetails();
                changeMapPaddingsInRide(null);
            }
            if (getRideMapController().getWalkingDirections().isRouteStale(dropoffLatLng) && this.tripStateViewModel.getStateHolder().getWalkingRouteShown()) {
                if (dropoffLatLng != null && destinationLatLng != null) {
                    this.tripStateViewModel.getStateHolder().requestWalkingDirections(getActivityProvider().getActivity(), new WalkingRoute(dropoffLatLng, destinationLatLng));
                } else {
                    logger.error("Could not fetch dropoff walking directions, dropoff=" + dropoffLatLng + ", destination=" + destinationLatLng);
                }
            }
        }
        refreshRideViews();
    }

    private View etaBubbleView;

    private RelativeLayout contentLayout;

    private boolean walkingPathRequested;

    private MessageDialog noShowDialog;

    private boolean forceHeartBeatRefresh;

    private ActivityProvider activityProvider;


    /**
     * Handles a cancelled ride reported by the heartbeat, unless the change should be skipped once.
     */
    private void onRideStatusCancelled() {
        logger.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + heartBeatPending);
        boolean shouldHandle = (heartBeatPending && !ignoreOneHeartbeatResponse) || (!heartBeatPending && hasPendingRideUpdate);

        if (shouldHandle) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            riderStatus = RiderStatus.NONE;
            currentRideId = null;
            hasPendingRideUpdate = false;
            rideSupplier = RideSupplier.VIA;
            updateRideViews();
            if (getRideRepository() != null) {
                getRideRepository().drop();
            }
            if (getRideMapController() != null) {
                getRideMapController().clearTrackingMarkers();
            }
            if (heartbeatDelayMillis != 30000) {
                changeHeartBeatDelay(30000, "Ride Canceled");
            }
            resetPickup();
        } else {
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            hasPendingRideUpdate = true;
        }
    }


    private void showAcceptedRideIssue(boolean isBoarded) {
        String acceptedRideIssue = getAcceptedProposalController().getEtaDescription();
        if (!TextUtils.isEmpty(acceptedRideIssue)) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + acceptedRideIssue);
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
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        } else {
            message = getActivityProvider().getActivity().getString(R.string.error_server);
        }
        DialogUtils.showAlertWithListener(getActivityProvider().getActivity(), message, null);
    }



    private void requestResendVerificationEmail(WhoAmI body) {
        showProgressLayout();
        new ResendEmailVerificationRequest(body, getCityId(), getClientInfo(),
                response -> onResendEmailVerificationSuccess(response),
                error -> onResendVerificationEmailError(error))
                .send();
    }


    private void onRideStatusReassigned() {
        logger.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + heartBeatPending);

        if (heartBeatPending) {
            updateRideViews();
            resetPickup();
        }
    }

    private void onRideStatusNoShow(RideDetails rideDetails) {
        logger.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + heartBeatPending);
        if (heartBeatPending) {
            riderStatus = RiderStatus.NONE;
            currentRideId = null;
            stopRideUpdates();
            resetMapViews(true);
            updateRideViews();
            if(!TextUtils.isEmpty(rideDetails.getNoShowMessage())) {
                if (noShowDialog == null || !noShowDialog.isShowing()) {
                    noShowDialog = DialogUtils.showAlertWithListener(getActivityProvider().getActivity(), rideDetails.getNoShowMessage(), (dialog, which) -> onNoShowConfirmed(dialog, which));
                }
            }else{
                resetRideState3();
            }
        }
        refreshScreen();
    }


    private void onNoShowConfirmed(DialogInterface dialog, int which) {
        resetRideState3();
    }


    private void onPickupMissedAcknowledged(DialogInterface dialog, int which) {
        stopBatteryEfficientMode();
    }


    private void onRideStatusPickupMissed() {
        logger.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + heartBeatPending);

        if (heartBeatPending) {
            riderStatus = RiderStatus.NONE;
            currentRideId = null;
            rideSupplier = RideSupplier.VIA;
            resetPickup();
            resetMapViews(true);

            if (getRideMapController() != null) {
                getRideMapController().clearTrackingMarkers();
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
        if (expandedFlagEvent != null && expandedFlagEvent.isExpanded()) {
            getAcceptedProposalController().setBottomSheetStateThen(BottomSheetBehavior.STATE_COLLAPSED, getAcceptedProposalController());
        }
        changePassengersView.setPassengersTypes(
                body, ObjectUtils.resolveOrNull(() -> plusOneManager.getCachedPlusOneTypes().getAllPlusOneTypes()));
        changePassengersView.setOnArrowClickListener(this::dismissBottomSheet);
        changePassengersView.setOnConfirmListener(concessionPlusOneResponse -> updatePlusOneCounts(body, concessionPlusOneResponse));
        showPassengerTypes(changePassengersView,body);
    }


    private void onChangePassengersError(ViaRiderActivity activity, APIError error) {
        logger.error("ChangePassengers: onErrorResponse", error);
        activity.showErrorDialog(error, (dialog, which) -> collapseBottomSheet(dialog, which));
    }


    private void collapseBottomSheet(DialogInterface dialog, int which) {
        bottomSheetView.setStateAndNotify(5);
    }


    private void updateConcessionToggle() {
        ConcessionToggle concessionToggle = ObjectUtils.resolveOrNull(this::getConcessionToggle);
        if(concessionToggle != null) {
            Integer concessionId = concessionToggle.getConcessionId();
            if(concessionId != null) {
                ticketToggleButton.setClickable(false);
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
        return getRepositoriesContainer().getRiderConfigurationRepository().getAppConfigurationMap().shouldDisplayWavToggleInMap();
    }


    private void postInterModalTopViewClick() {
        InterModalData interModalData = ObjectUtils.resolveOrNull(() ->
                HeartBeatManager.getInstance().getLastResponse().getInterModalData());
        if (interModalData != null) {
            onInterModalTopViewClickEvent(new InterModalTopViewClickEvent(interModalData));
        }
    }


    private void startEmailIntent(Intent intent) {
        onToggled(false);
        try {
            getActivityProvider().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivityProvider().getActivity(), getActivityProvider().getActivity().getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }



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
        if (concessionPlusOneResponse != null) {
            onChangePassengersConfirmed(
                    concessionPlusOneResponse.getPlusOneTypesPassengers(),
                    body.getPlusOneTypePassengers(),
                    concessionPlusOneResponse.getPlusOneTypesItems(),
                    body.getPlusOneTypeItems());
        }
    }


    private void onPersonaChanged(ChoosePersonaResponse response) {
        mapController.setPaymentMethodsLoading(false);
        ProfileUtils.updatePersonas(response);
        showProfilePaymentView(true);
        MParticleIdentity.updateUserAttributes();
        dispatchEvent(PersonaChangeResponseEvent.class);

    }


    private void onPersonaChangeError(APIError error) {
        mapController.setPaymentMethodsLoading(false);
        try {
            throw error;
        } catch (AuthError autherror) {
            dispatchEventWithPayload(AuthErrorEvent.class, autherror);
        } catch (APIError apiError) {
            getActivityProvider().getActivity().showErrorDialog(error, null);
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
        if (getRideMapController() != null) {
            getRideMapController().refreshMarkers();
            getRideMapController().refreshPickupMarker();
            getRideMapController().showDropoffMarker();
            getRideMapController().refreshRoute();
        }
        mapController.setPaymentMethodsLoading(resolveFromState(OptionalSpinnerStateInterface.class, ossi -> ossi.isSpinnerMode(), Boolean.FALSE));
        if (heartBeatPending && getRepositoriesContainer().getFeatureToggleRepository().allowPreschedulingRides()) {
            getRepositoriesContainer().getRideScheduleRepository().clear();
        }
    }


    private void onGetAccountError(ResponseListener listener, APIError error) {
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            getErrorDelegate().onGetAccountError(error);
            mapController.onGetAccountError(error);
            if (listener != null) {
                listener.onResponse(null);
            }

        }
    }


    private void onAccountResponse(ResponseListener listener,GetAccountResponse response) {
        getRepositoriesContainer().getLocationManager().setAccountResponse(response);
        getAppConfig().postSticky(response);
        if (listener != null) {
            listener.onResponse(response);
        }
    }


    private void onPassengerCountResponse(GetPassengersTypesResponse response) {
        logger.info("initPassengerCount: Got passenger count");
        List<PlusOneType> plusOneTypePassengers = response.getPlusOneTypePassengers();
        List<PlusOneType> plusOneTypeItems = response.getPlusOneTypeItems();
        int passengerCount = !ListUtils.isEmpty(plusOneTypePassengers)
                ? Math.max(PlusOneManager.getPassengerCount(plusOneTypePassengers), 1) : 1;
        int itemCount = ListUtils.isEmpty(plusOneTypeItems) ? 0 : PlusOneManager.getPassengerCount(plusOneTypeItems);
        Integer itemCountValue = itemCount;
        dispatchEventWithPayload(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class, new PlusOneTypesEventPayload(passengerCount, itemCountValue));
    }


    private void onConcessionCheckResult(Boolean result) {
        if(result) {
            showProgressLayout();
        } else {
            hideProgressLayout();
        }
    }


    private ConcessionToggle getConcessionToggle() {
        return getRepositoriesContainer().getRiderConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }


    private ConcessionToggle getConcessionToggleSetting() {
        return getRepositoriesContainer().getRiderConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }


    private void onSupportActionClick(TripSupportActionsResponse response, TripSupportAction supportAction) {
        logger.debug("SupportCenter: support action item click");
        handleSupportAction(supportAction);
        logRideStateProperty("live_support_menu_click",
                new HashMap<String, String>() {{
                    put("action_type", supportAction.getActionId().name());
                    put("action_title", supportAction.getItemTitle());
                    put("index_in_list", String.valueOf(response.getSupportActionsList().indexOf(supportAction) + 1));
                }});
    }


    private int getInfoWindowHeight() {
        return (etaBubbleView == null || getRideMapController().getPickupMarker() == null || !getRideMapController().getPickupMarker().isInfoWindowShown()) ? 0 : etaBubbleView.getHeight();
    }


    private com.google.android.gms.maps.model.LatLng getPickupMarkerPosition() {
        return getRideMapController().getPickupMarker().getPosition();
    }


    private void updateWalkingPathToPickup(com.google.android.gms.maps.model.LatLng pu, com.google.android.gms.maps.model.LatLng loc, RequestFailureInvestigation rfi) {
        logger.debug("updateWalkingPathToPickup called");
        if(!hasFirstWalkingRoute) {
            logger.debug("updateWalkingPathToPickup No need to update path");
        } else {
            com.google.android.gms.maps.model.LatLng currentLoc = loc;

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

            if (ConnectivityUtils.isConnected(getActivityProvider().getActivity()) && currentLoc != null) {

                com.google.android.gms.maps.model.LatLng destination = getMapController() != null ? getMapController().adjustToRouteEnd(pu) : pu;
                logger.debug("updateWalkingPathToPickup making walking path request");
                tripStateViewModel.getStateHolder().requestWalkingPath(getActivityProvider().getActivity(), new WalkingRoute(currentLoc, destination));
            }
        }

        }


    private void createEtaBubbleViews() {
        final LayoutInflater inflater = getActivityProvider().getLayoutInflater();
        // ETA Bubble
        etaBubbleView = inflater.inflate(
                R.layout.bubble_pu_eta, null);
        etaBubbleView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        titleTextView = etaBubbleView.findViewById(R.id.tvText);
        contentLayout = etaBubbleView.findViewById(R.id.rlTaxiHat);
        centerImageView = etaBubbleView.findViewById(R.id.ivClockIcon);

        // DO Bubble
        contentView = inflater.inflate(R.layout.bubble_do_eta, null);
        doEtaText = contentView.findViewById(R.id.tvText);
    }


    private void sendHeartBeatRequest(WhoAmI whoAmI) {
        HeartBeatManager.getInstance().sendHeartBeat(getActivityProvider().getActivity(), whoAmI, forceHeartBeatRefresh, getCityId(), LocationTracker.getInstance().isLocationAvailable() ? lastLocation : null, currentRideId, false,
                new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"), new HeartBeatResponseListener(), new HeartBeatErrorListener());

        forceHeartBeatRefresh = false;
    }


    protected ServicePolygon toWalkingLocation(com.google.android.gms.maps.model.LatLng loc) {return findPolygonByLocation(loc, true);}

    private boolean pendingRefresh;

    private Integer lastRating;

    private boolean feedbackSubmitted;

    private ControllerDispatcher paymentController;

    private TextView titleView;


    public void setPendingWelcomeMessage(Optional<String> welcomeMessage) {
        this.pendingMessage = welcomeMessage;
    }


    protected ServicePolygon findPolygonByLocation(com.google.android.gms.maps.model.LatLng location, boolean shouldNotifyInvalidAddress) {
        ServicePolygon polygon = getRepositoriesContainer().getPolygonsRepository().getPolygonByLocation(location, shouldNotifyInvalidAddress);
        logger.debug("getPolygonByLocation retVal=" + polygon);

        return polygon;
    }


    public void setSupportActionsController(SupportActionsController supportController) {
        this.supportActionsController = supportController;
    }


    protected void requestWithConnectivityCheck(final WhoAmI credentials, String event, MapActionListener actionListener, boolean isCheckout) {
        if (ConnectivityUtils.isConnected(getActivityProvider().getPaymentActivity())) {
            showProgressLayout();
            new GetPopupRequest(credentials, getCityId(),
                    getClientInfo(), response -> showPopupIfMatching(event, isCheckout, actionListener, response),
                    error -> handleAuthError(actionListener, error)).send();
        } else {
            DialogUtils.showConnectionErrorWithListener(getActivityProvider().getPaymentActivity(), this::onNoConnectionDialogClick);
        }
    }


    public boolean isBottomSheetOrDialogShown() {
        return ((HeartBeatManager.getInstance().getRideStatus() != null || (bottomSheetView != null && bottomSheetView.isExpandable())));
    }


    public ControllerDispatcher getErrorDelegate() {
        if (this.paymentController == null) {
            this.paymentController = new ControllerDispatcher();
        }

        return paymentController;
    }


    public void requestShareConfiguration() {
        logger.debug("Requesting share configuration");
        onToggled(true);
        GetConfigurationRequest request = new GetConfigurationRequest(this.getActivityProvider().getPaymentActivity().getCredentialsOrNull(),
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


    protected void showFeedbackIfNeeded(RideFeedbackParcel feedback) {
        // !- Determine if dialog is showing or activity is dead
        if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || this.getActivityProvider().getPaymentActivity().isFinishing()) {
            return;
        }

        if (!getRepositoriesContainer().getRideFeedbackRepository().getLastRideId().equals(feedback.getRideId())
                && !getRepositoriesContainer().getRideFeedbackRepository().isFeedbackSent(feedback.getRideId())) {
            fetchCredentials(credentials -> sendRideFeedback(feedback, credentials));
        } else if (getRepositoriesContainer().getRideFeedbackRepository().getPendingFeedbackRideId() != null) {
            ActivityUtils.openPendingFeedback(getActivityProvider().getPaymentActivity());
        }
        getRepositoriesContainer().getRideFeedbackRepository().clearPendingFeedbackRideId();
    }


    public void showAdditionalMessages() {
        logger.debug("WELCOME_MESSAGE, showAdditionalMessages");
        if (initialized) {
            logger.debug("WELCOME_MESSAGE, welcome is shown");
            return;
        }

        if (!getActivityProvider().getPaymentActivity().isFinishing() && pendingAnnouncement.isPresent()) {

            initialized = true;

            AnnouncementDialog dialog = new AnnouncementDialog(getActivityProvider().getPaymentActivity(), pendingAnnouncement.get(),
                    null, this::onAnnouncementViewClicked, this::handleAnnouncementAction);

            pendingAnnouncement = Optional.empty();
            dialog.show();

        } else if (!getActivityProvider().getPaymentActivity().isFinishing() && pendingMessage.isPresent()) {
            logger.debug("WELCOME_MESSAGE, welcome is present");
            WelcomeMessageDialog messageDialog = new WelcomeMessageDialog(getActivityProvider().getPaymentActivity(),
                    pendingMessage.get(), this::showAdditionalMessages);

            getRepositoriesContainer().getCredentialsRepository().setWelcomeMessageShown(true);
            pendingMessage = Optional.empty();

            messageDialog.show();

        } else {

            if (pendingDeeplinkMessage.isPresent()) {
                logger.debug("Show ride message");
                DialogUtils.showAlertWithListener(getActivityProvider().getPaymentActivity(), pendingDeeplinkMessage.get(), this::onRideMessageDismissed);
                pendingDeeplinkMessage = Optional.empty();
            } else if (pendingProfileDeeplink.isPresent()) {
                pendingProfileDeeplink = Optional.empty();
                DialogUtils.showAlertWithListener(getActivityProvider().getPaymentActivity(),
                        getApplication().getString(R.string.signup_deeplink_already_logged_msg),
                        this::onDeeplinkDialogConfirm);
            } else
                handleWavSupportReferral();
        }
    }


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


    public RideMapController getGoogleMapController() {
        return googleMapController;
    }


    public RideMapController getMapController2() {
        return googleMapController;
    }


    public ActivityProvider getActivityHost() {
        return activityHost;
    }


    public void refreshLayout() {
        restartHeartBeat();
    }


    public void refreshRideViews() {
        refreshRideViews(false);
    }


    public void refreshRideViews(boolean isMarkersVisible) {
        if (getRideMapController() == null) return;
        getRideMapController().setMarkersVisible(isMarkersVisible);
        getRideMapController().clearMarkerSelection();
        getRideMapController().setZoomLevel(getInfoWindowHeight());
    }


    protected void sendImportantHeartbeat(boolean forceInRideStatus) {
        this.importantHeartbeat = forceInRideStatus;
        this.forceHeartBeatRefresh = true;
        logger.debug("sendImportantHeartbeat sending Heartbeat");
        sendHeartbeat();
    }


    public void showProfilePaymentView(boolean showFreeTrips) {
        logger.debug("PROFILES, showProfilePaymentView");
        mapController.showPaymentMethods(false, false, showFreeTrips);
    }


    public void setAcceptedProposalController(AcceptedProposalController acceptedProposalController) {
        this.acceptedProposalController = acceptedProposalController;
    }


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
        getRepositoriesContainer().getRideFeedbackRepository().setLastRideId(feedbackParcel.getRideId());
        rateYourRideDialog = new RateYourRideAndTippingDialog(this.getActivityProvider().getPaymentActivity(),
                rideData, new RideRequestCallback() {

            private void sendFeedbackRequest(List<RateLabel> selectedLabels,
                                             RideFeedbackParcel rideFeedbackParcel, Integer selectedStars,
                                             String typedMsg, WhoAmI credentials) {
                List<Integer> concessionIds = new ArrayList<>();
                if (!(selectedLabels == null || selectedLabels.isEmpty())) {
                    for (RateLabel label : selectedLabels) {
                        concessionIds.add(label.getId());
                    }
                }
                new AddRideFeedbackRequest(credentials, getCityId(),
                        new RideFeedback(rideFeedbackParcel.getRideId(), null, null, null,
                                selectedStars, null, typedMsg, concessionIds), getClientInfo(),
                        new AddFeedbackListener(rideFeedbackParcel.getRideId()), LegacyMapViewModel.this::handleFeedbackParamsError)
                        .send();
            }

            @Override
            public void onCancel() {
                logger.debug("onRateDismissed");
                getRepositoriesContainer().getRideFeedbackRepository().setFeedbackSent(feedbackParcel.getRideId());
                HashMap<String, String> params = new HashMap<>();
                params.put("ride_id", String.valueOf(feedbackParcel.getRideId()));
                params.put("review_skipped", "Yes");
                params.put("review_rating", "-1");
                AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, params);
                feedbackSubmitted = true;
                Optional<WhoAmI> credentials = getRepositoriesContainer().getCredentialsRepository().getCredentials();
                if (credentials.isPresent()) {
                    long userId = credentials.get().getId();
                    SerializableUserHelpInfo info = getRepositoriesContainer().getUserHelpInfoRepository().getUserHelpInfoById(userId);
                    if (info != null) {
                        info.setLastRideId(-1L);
                        getRepositoriesContainer().getUserHelpInfoRepository().updateUserHelpInfo(userId, info);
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

                if(driverTipValue != null || driverTipOption != null) {
                    showProgressLayout();
                    rateYourRideDialog.setRatingSaved(true);
                    sendTippingRequest(driverTipValue, driverTipOption, customTip, driverTipSource);
                } else {
                    hideProgressLayout();
                }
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
        rateYourRideDialog.setCancelable(false);
        rateYourRideDialog.setRideId(feedbackParcel.getRideId());
        if (!this.getActivityProvider().getPaymentActivity().isFinishing()) {
            logger.debug("showRateYourRideDialog: showing");
            rateYourRideDialog.show();
            AnalyticsLogger.logCustomProperty(
                    "ride_review_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                        put("ride_id", String.valueOf(feedbackParcel.getRideId()));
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


    public void handleHeartBeat(HeartBeatResponse response, boolean bypassDuplicationCheck) {
        boolean isIdenticalRideProcess = Objects.equals(rideStatus, HeartBeatManager.getInstance().getRideStatus());

        boolean forceRefresh = !isIdenticalRideProcess || bypassDuplicationCheck;
        onHeartBeatReceived(response);
        processHeartBeatResponse(response);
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


    public void showDeeplinkMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            pendingDeeplinkMessage = Optional.of(message);
            ActivityUtil.scheduleOnMainThread(this::showWelcomeMessage, 1600L);
        } else if (pendingProfileDeeplink.isPresent()) {
            pendingProfileDeeplink = Optional.empty();
            DialogUtils.showAlert(getActivityProvider().getPaymentActivity(), getActivityProvider().getPaymentActivity().getString(R.string.signup_deeplink_already_logged_msg));
        }
    }


    public void changePersona() {
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        PersonaInfo choosePersona = ProfileUtils.getNextPersona();
        if (choosePersona != null && personaInfo != null) {
            mapController.setPaymentMethodsLoading(true);
            AccessFromScreenEnum accessFromScreenEnum = AccessFromScreenEnum.NotAvailable;
            if (getAcceptedProposalController().isViewVisible()) {
                accessFromScreenEnum = AccessFromScreenEnum.WaitForRide;
            } else if (inRideController.isViewVisible()) {
                accessFromScreenEnum = AccessFromScreenEnum.InRide;
            }

            ProfileUtils.logSwitchProfile(personaInfo, choosePersona, accessFromScreenEnum, HeartBeatManager.getInstance().getRideStatus());

            dispatchEvent(ChangePersonaRequestSent.class);

            new ChoosePersonaRequest(getActivityProvider().getPaymentActivity().getCredentialsOrNull(), getCityId(),
                    getClientInfo(),
                    choosePersona.getPersonaId(),
                    this::onPersonaChanged, this::handleApiError).send();
        }
    }


    public void observePersonaChanges() {
        getRepositoriesContainer().getLocationManager().observeAccount(ProcessLifecycleOwner.get(), this::onGetAccountResponse);
    }


    public void setDrawerLayout(ViaDrawerLayout drawer) {
        this.drawerLayout = drawer;
    }


    public void refreshRideStatus() {
        updateRideStatus(true);
    }


    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT")) {
            // Set the supplied heartbeat to the map
            HeartBeatResponse heartbeatResponse = (HeartBeatResponse) intent.getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            if (heartbeatResponse != null) {
                handleHeartBeat(heartbeatResponse, true);
                intent.removeExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            }
        }

        if (intent.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false)) {
            showRequestFailure(new RequestFailureInvestigation(this.getClass(), "LegacyMapViewModel::handleOnMapActivityCreated"));
        }
    }

    private boolean rideActive;


    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent extra) {
        logger.debug("onActivityResult()");
        switch (requestCode) {
            case 9:
                logger.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE, resultCode: " + resultCode);
                logger.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                isAcceptFlowInProgress = false;
                isAnnouncementShown = false;
                restartHeartBeat();
                sendImportantHeartbeat(isHeartbeatRequired());
                if (resultCode == 6 ||
                        resultCode == 5) {
                    dispatchEventWithPayload(AcceptPrescheduleProposalResponseErrorEvent.class,
                            (Exception) extra.getSerializableExtra("exception"));
                } else if (resultCode == 4) {
                    getBookRideFlowController().hideProposalProgressBar();

                    if(!RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus()) && !RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                        resetFromIntent(extra);

                        if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)) {
                            if (isInPrescheduleState()) {
                                dispatchEvent(SearchingForDriverCancelProposalEvent.class);
                            }
                        }
                    }
                } else if (resultCode == 3) {
                    resetPickup();

                } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                    ignoreOneHeartbeatResponse = true;
                    getRideRepository().drop();
                    logger.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");
                    if (extra != null && extra.hasExtra("gotFTTGError") &&
                            extra.getBooleanExtra("gotFTTGError", false)) {
                        //FTTG flow - exit the flow
                        logger.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff");
                        String message = extra.getStringExtra("noAvailableDriverMessage");
                        resetFromIntent(extra);
                        DialogUtils.showAlertWithListener(getActivityProvider().getActivity(), message, null);
                    } else {
                        logger.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        resetFromIntent(extra);
                    }

                } else {
                    logger.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    currentRideId = null;
                    logger.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    updateRidingHeartbeat(true);
                    HeartBeatResponse heartBeat = (HeartBeatResponse) extra.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) extra.getSerializableExtra("rideSupplier");
                    logger.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    if (heartBeat != null) {
                        logger.debug("VanMarker: update markers from SearchingForDriverActivity");
                        handleHeartBeat(heartBeat, true);

                        updateBoardingPass(heartBeat, heartBeat.getCurrentRideDetails());

                        if (!TextUtils.isEmpty(heartBeat.getLongEtaDissMsg())) {
                            logger.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                            showEtaDelayDialog(heartBeat.getLongEtaDissMsg(), rideSupplier);
                        }
                    }

                    LatLng riderLocation = ObjectUtils.resolveOrNull(() -> heartBeat.getCurrentRideDetails().getRideInfo().getOrigin().getLatlng());
                    loadUserProfile();
                }
                break;

            case 22:
                if (getCurrentState() instanceof LegacyState) {
                    showProfilePaymentView(true);
                }
                break;

            case 14:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    showRequestFailure(new RequestFailureInvestigation(getClass(), "onActivityResult"));
                    if (extra != null && extra.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        AddEditCreditCardResponse creditCardResponse
                                = (AddEditCreditCardResponse) extra.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                        DialogUtils.showAlert(activityHost.getActivity(), creditCardResponse.getMessage());
                    }
                }
                break;
            default:
                return handleActivityResult2(requestCode, resultCode, extra);
        }
        return false;
    }


    private boolean handleActivityResult2(int requestCode, int resultCode, Intent data) {
        // if result is ok and the requestCode is correct
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 16:

                    return true;
            }
        }

        return super.handleActivityResult(requestCode, resultCode, data);

    }


    public void setBottomSheetHolder(NavigationDrawerToggle bottomSheetHolder) {
        this.bottomSheetHolder = bottomSheetHolder;
    }


    public void updateTicketToggle(boolean hasConcession) {
        if (!hasConcession) {
            ticketToggleButton.syncVisibilityWithViewModel();
            return;
        }

        ConcessionToggle toggleSetting = ObjectUtils.resolveOrNull(() -> getConcessionToggleSetting());
        boolean isEnabled = toggleSetting != null && (toggleSetting.getConcessionId() != null) && Boolean.TRUE.equals(toggleSetting.getShowOnMap());

        BookingPhase phase = getBookRideFlowController().getBookingPhase();
        boolean isPickupAndDropoff = BookingPhase.PU_DO.equals(phase) || BookingPhase.NONE.equals(phase);
        boolean isVisible = isEnabled && isPickupAndDropoff;
        logger.debug("Show Ticket Toggle button " + isVisible);
        ticketToggleButton.syncVisibilityWithViewModel();

        if (ticketToggleButton.getVisibility() == View.VISIBLE) {
            boolean isToggleEnabled = TicketToggleSharedPrefs.Companion.getInstance(getApplication()).isChecked();
            ticketToggleButton.setChecked(isToggleEnabled);
        }
    }


    public void updateRouteMode() {
        getRideMapController().onCenteringButtonRequested(getBookRideFlowController().getButtonType());
    }


    protected void resetPendingMessages() {
        String message = null;
        if (pendingExpenseCode.isPresent() && !TextUtils.isEmpty(pendingExpenseCode.get())) {
            message = pendingExpenseCode.get();
        } else if (pendingMessage.isPresent() && !TextUtils.isEmpty(pendingMessage.get())) {
            message = pendingMessage.get();
        }

        if (message != null) {
            ActivityUtils.openApp(
                    getActivityProvider().getActivity(),
                    pendingExpenseCode.isPresent() && !TextUtils.isEmpty(pendingExpenseCode.get()) ||
                            pendingMessage.isPresent() && !TextUtils.isEmpty(pendingMessage.get()) ?
                            pendingExpenseCode.get() : "com.example.rider",
                    pendingMessage.get());
        }
        pendingExpenseCode = Optional.empty();
        pendingMessage = Optional.empty();
    }


    public void refreshMapPaddings() {
        sendImportantHeartbeat(isHeartbeatRequired());
    }


    public void updateDropoffMarkerIcon(RideSupplier rideSupplier) {
        if (getMapController() != null) {
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                case SHARED_TAXI:
                    getRideMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().
                            getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getRideMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().
                            getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                default:
                    break;
            }
        }
    }


    public void showTripSupportOptions(@NonNull TripSupportOptionsView optionsView, @Nullable TripSupportActionsResponse supportActionsResponse) {

        if (!((getCurrentState().getPayload() instanceof CorePayloadProvider)
                && ((CorePayloadProvider) getCurrentState().getPayload()).getCorePayload()
                .isHelpSupportActionsVisible())
                && !(getCurrentState() instanceof AcceptedState)
                && !(getCurrentState() instanceof BoardedState)) {
            return;
        }
        if (supportActionsResponse != null) {
            bottomSheetView.setPeekHeight(0);
            optionsView.setActions(supportActionsResponse, action -> onSupportActionClick(supportActionsResponse, action));
            optionsView.setLoading(false);

            logRideStateProperty("live_support_menu_impression", new HashMap<String, String>() {{
                put("num_items_in_list", String.valueOf(ListUtils.safeSize(supportActionsResponse.getSupportActionsList())));
            }});
        } else {
            optionsView.setFallbackEmailEnabled(true, new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    bottomSheetView.setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
                    requestShareConfiguration();
                }
            });
        }


        bottomSheetView.setHideable(true);
        bottomSheetView.setBottomSheetListener(new BottomSheetStateHandler() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // If user has closed bottom sheet, notify state machine
                if ((newState == BottomSheetBehavior.STATE_COLLAPSED) ||
                        (newState == BottomSheetBehavior.STATE_HIDDEN)) {
                    logRideStateProperty("live_support_menu_closed", new HashMap<String, String>() {{
                        put("type", "user_close");
                    }});
                    optionsView.setVisibility(View.GONE);

                    dispatchEventWithPayload(HelpSupportVisibilityChangeEvent.class, Boolean.FALSE);
                    updateCameraToCurrentLocation();
                }
            }

            @Override
            public int getStateToPerformCloseAction() {
                return BottomSheetUtils.defaultCloseState(this);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                BottomSheetUtils.dispatchSlide(this, bottomSheet, slideOffset);
            }
        });
        updateCameraToCurrentLocation();
    }


    public void onBackPressed() {
        logger.debug("onBackPressed()");
        BookingPhase phase = getBookRideFlowController().getBookingPhase();

        if (bottomSheetView != null && bottomSheetView.isExpandable()) {
            bottomSheetView.setStateAndNotify(BottomSheetBehavior.STATE_HIDDEN);
        } else if (acceptedProposalController.isPassengersViewShown()) {
            acceptedProposalController.resetScanManager();
        } else if (inRideController != null && phase.equals(BookingPhase.BOOKED)
                && (inRideController.isBottomSheetExpanded() || TippingActionEvent.EXPAND.equals(pendingTippingEvent))) {
            if (inRideController.isBottomSheetExpanded()) {
                inRideController.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (pendingTippingEvent.equals(TippingActionEvent.EXPAND)) {
                inRideController.refreshLayout();
            }
        } else if (phase.equals(BookingPhase.BOOKED)) {
            DialogUtils.showAlertWithTwoButtons(getActivityProvider().getActivity(),
                    getActivityProvider().getActivity().getString(R.string.wish_to_exit),
                    getActivityProvider().getActivity().getString(R.string.yes), (dialog, which) -> onExitDialogConfirmed(dialog, which),
                    getActivityProvider().getActivity().getString(R.string.no), null, true);
        }
    }


    public void setPendingAnnouncement(Optional<Announcement> announcement) {
        pendingAnnouncement = announcement;
    }


    public void resetAcceptedFlow() {
        getAcceptedProposalController().resetViews();
        mapController.setButtonsVisibility(false, false, false);
    }


    protected void setLoading(boolean isLoading, int airportConfirmationTime) {
        fetchCredentials(whoAmI -> requestCancelRide(isLoading, airportConfirmationTime, whoAmI));
    }


    public void setBottomSheetView(GenericBottomSheetView view) {
        bottomSheetView = view;
    }



    public void updateViewState() {
        updateWavButton(true);
    }


    public void sendPassengerChange(@NonNull ConfirmChangePlusOneTypeEvent event) {
        PlusOneManager plusOneManager = getRepositoriesContainer().getPlusOneManager();
        ConcessionPlusOneResponse cachedPlusOneTypes = plusOneManager.getCachedPlusOneTypes();
        List<PlusOneType> oldPassengers = ObjectUtils.resolveOrNull(()->cachedPlusOneTypes.getPlusOneTypesPassengers());
        if(ListUtils.isEmpty(oldPassengers))
            oldPassengers = event.getOriginalPlusOneTypesPassengers();

        List<PlusOneType> oldItems = ObjectUtils.resolveOrNull(()->cachedPlusOneTypes.getPlusOneTypesItems());
        if(ListUtils.isEmpty(oldItems))
            oldItems = event.getOriginalPlusOneTypesItems();

        List<PlusOneType> newPassengers = event.getNewPlusOneTypesPassengers();
        List<PlusOneType> newItems = event.getNewPlusOneTypesItems();
        onChangePassengersConfirm(new PlusOneTypesEvent(oldPassengers, newPassengers, oldItems, newItems));
        plusOneManager.cachePlusOneTypes(newPassengers, newItems);
    }


    public void setInRideController(InRideController controller) {
        inRideController = controller;
        if (inRideController != null) {
            inRideController.showFareInfo(new BottomSheetStateHandler() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                            newState == BottomSheetBehavior.STATE_COLLAPSED ||
                            newState == BottomSheetBehavior.STATE_HIDDEN) {
                        postAction(new UiAction<>(
                                "calculate_height_view_action",
                                new ViewActionOptionsPayload(controller.getBottomPanelHeight(), false, false, true)
                        ));
                    }
                }

                @Override
                public int getStateToPerformCloseAction() {
                    return BottomSheetUtils.defaultCloseState(this);
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    BottomSheetUtils.dispatchSlide(this, bottomSheet, slideOffset);
                }
            });
        }
    }



    public void updateWavButton(boolean isToolbarAnimating) {
        if (!isToolbarAnimating) {
            mapController.setToolbarHidden(false);
            return;
        }

        boolean isEnabled = ObjectUtils.resolveOrElse(() -> shouldDisplayWavToggle(), Boolean.FALSE);
        BookingPhase phase = getBookRideFlowController().getBookingPhase();
        boolean isPickupAndDropoff = getBookRideFlowController() != null && (BookingPhase.PU_DO.equals(phase) || BookingPhase.NONE.equals(phase));
        WavInfo wavInfo = resolveWavInfo();

        if (mapController != null) {
            boolean isVisible = isEnabled && (wavInfo != null) && isPickupAndDropoff;
            logger.debug("Show Wav button " + isVisible);
            mapController.setWavInfoWithState(isVisible, wavInfo);
        }
    }


    public void setInRideLocationButton(InRideLocationButton locationButton) {
        inRideLocationButton = locationButton;
        inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void changeMapPaddingsInRide(BooleanParamEvent event) {
        int percentFromMarker;
        if (inRideController.isViewVisible()) {
            int pickupMarkerHeight = getRideMapController().getMarkerCountForRoute();
            int vanMarkerHeight = getRideMapController().getDirectionsMarkerIndex();
            int dropoffMarkerHeight = getRideMapController().getMarkerCountForDropoff();
            int pickupMarkerWidth = getRideMapController().getRouteMarkerIndex();
            int bottomPercentToContent = inRideController.getBottomPanelHeight();
            int topPercentToContent = inRideController.getTopPadding() + Math.max(pickupMarkerHeight, vanMarkerHeight);
            if (mapController != null) {
                topPercentToContent += mapController.getToolbarHeight();
            }

            topPercentToContent -= getActivityProvider().getActivity().getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            if (getRideMapController().getVanMarker() != null && getRideMapController().getDestinationMarker() != null) {
            double heading = SphericalUtil.computeHeading(getRideMapController().getVanMarker().getPosition(), getRideMapController().getDestinationMarker().getPosition());

            if (Math.abs(heading) > 90) {
                percentFromMarker = Math.max(dropoffMarkerHeight, pickupMarkerWidth);

                if (contentView != null && (getRideMapController().getDestinationMarker() != null && getRideMapController().getDestinationMarker().isInfoWindowShown())) {
                    if (Math.abs(heading) <= 145) {
                        percentFromMarker = contentView.getWidth() / 2;
                    } else {
                        percentFromMarker /= 2;
                    }
                } else {
                    logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + contentView +
                            ", doMarker = " + getRideMapController().getDestinationMarker());
                    percentFromMarker /= 2;
                }
            } else {
                percentFromMarker = Math.max(dropoffMarkerHeight, pickupMarkerWidth);
                if (contentView != null && (getRideMapController().getDestinationMarker() != null && getRideMapController().getDestinationMarker().isInfoWindowShown())) {
                    topPercentToContent += contentView.getHeight();

                    if (Math.abs(heading) < 45) {
                        percentFromMarker /= 2;
                    } else {
                        percentFromMarker = contentView.getWidth() / 2;
                    }
                } else {
                    logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + contentView +
                            ", doMarker = " + getRideMapController().getDestinationMarker());
                    percentFromMarker /= 2;
                }
            }

            logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + bottomPercentToContent + ", top = " + topPercentToContent +
                    ", offset = " + percentFromMarker + ", heading = " + heading);

            getMapController().setVerticalPadding(topPercentToContent, bottomPercentToContent + getTripSupportButtonHeight() + getTicketToggleButtonHeight());
            getRideMapController().setZoomLevel(percentFromMarker);
            getRideMapController().showVanInRideOnMap(getRideMapController().getVanMarker().getPosition(), getRideMapController().getDestinationMarker().getPosition());
            }
        } else if (acceptedProposalController.isViewVisible()) {
            if (getCurrentState() instanceof AcceptedState && !(getPreviousState() instanceof AcceptedState)) {
                getRideMapController().showWaitForRideInitialLocation();
            } else {
                getRideMapController().showVanInWaitForRideOnMap();
            }
        }
    }


    public void setProposalController(InterModalTopPresenter proposalController) {
        this.proposalController = proposalController;
    }




    public void loadPlusOneTypes() {
        getRepositoriesContainer().getPlusOneManager().fetchForActivity(getActivityProvider().getActivity(), this::onPassengerCountResponse, this::onPassengerCountError, this::onPlusOneLoading);
    }


    protected View getInfoWindow(Marker marker) {
        if (marker != null) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }
        if (marker != null) {
            if (getRideMapController().getPickupMarker() != null && marker.getId().equals(getRideMapController().getPickupMarker().getId()) &&
                    getAcceptedProposalController().hasEtaDescription()) {
                showAcceptedRideIssue(getAcceptedProposalController().isNoShowShown());
                mapWrapperLayout.setInfoWindow(marker, etaBubbleView);
                return etaBubbleView;
            } else if (getRideMapController().getDestinationMarker() != null && marker.getId().equals(getRideMapController().getDestinationMarker().getId()) && hasDropoffEta) {
                mapWrapperLayout.setInfoWindow(marker, contentView);
                return contentView;
            }
        }
        return null;
    }


    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }


	public void setActivityHost(ActivityProvider host) {
        this.activityHost = host;
    }


    public void confirmAndRun(View view, String url, boolean shouldConfirm){
        ActionCallback<Boolean> action = (value) -> openSupportCenter(url, value);
        if (shouldConfirm){
            checkConnection(action, view);
        } else {
            action.call(true);
        }
    }


    private boolean mAcceptedFlowActive;


    private TippingActionEvent tippingActionEvent;


    private Location mLastLocation;


    /**
     * Passes the screen bounds of the info window and the markers to the route visualizer,
     * then forwards the camera position to the map controller.
     *
     * @param cameraPosition The {@link CameraPosition} recently changed.
     */
    @Override
    public void onCameraPositionChanged(@NonNull CameraPosition cameraPosition) {
        mapWrapperLayout.updateTalkBack();

        if (routeController != null && mapWrapperLayout != null) {
            Rect infoWindowBounds = mapWrapperLayout.getInfoWindowRect();
            Rect pickupBounds = mapWrapperLayout.getMarkerRect(getGoogleMapController().getPickupMarker());
            Rect destinationBounds = mapWrapperLayout.getMarkerRect(getGoogleMapController().getDestinationMarker());
            Rect vanBounds = mapWrapperLayout.getMarkerRect(getGoogleMapController().getVanMarker());
            List<Rect> bounds = new ArrayList<>();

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

            Rect[] boundsArray = new Rect[bounds.size()];
            bounds.toArray(boundsArray);

            routeController.setStopPointBounds(boundsArray);
        }

        getGoogleMapController().onCameraPositionChanged(cameraPosition);
    }


    protected void clearInfoWindowListeners() {
        if ((mapWrapperLayout != null) && (googleMap != null)) {
            mapWrapperLayout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            mapWrapperLayout.setInfoWindowTouchistener(null);
        }
    }


    public boolean isStartedInRide() {
        return getActivityProvider().getActivity().getIntent()
                .getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false);
    }


    public void onSupportClicked(View view) {
        UiAction<IntentViewActionPayload> action = resolveCurrentStateClass(AcceptedState.class, this::resolveAcceptedInterModalAction, null);
        if (action != null) {
            postAction(action);
        }
    }


    protected void setupLocationButtons() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideLocationButton(getInRideLocationButton());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(SupplierEvent event) {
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
        UiAction<IntentViewActionPayload> action = resolveCurrentStateClass(BoardedState.class, this::resolveBoardedInterModalAction, null);
        if (action != null) {
            postAction(action);
        }
    }


    public void setMapWrapperLayout(MapWrapperLayout mapWrapperLayout) {
        this.mapWrapperLayout = mapWrapperLayout;
    }


    public void setRideViewsController(RideViewsController rideViewsController) {
        this.rideViewsController = rideViewsController;
        this.inRideMapController = rideViewsController;
    }


    @Override
    public List<Class> getAlertStates() {
        return Arrays.asList(new Class[]{
                AcceptedState.class,
                BoardedState.class
        });
    }


    public AcceptedProposalController getAcceptedProposalController() {
        return acceptedProposalController;
    }


    protected boolean isDuringRide() {
        Optional rideId = getRideRepository().getRideId();
        logger.debug("BOOK_FLOW, isDuringRide = " + rideId.isPresent());
        return rideId.isPresent();
    }


    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");
        updateRidingHeartbeat(isDuringRide());
        createEtaBubbleViews();
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            PositionListener positionListener = new PositionListener() {
                @Override
                public void onPositionChanged(float xPos, float yPos) {
                    if (getStateMachine().isStateInstanceOf(SetOriginState.class) ||
                            getStateMachine().isStateInstanceOf(SetOnMapOriginState.class)) {
                        logPickupSelection();
                    } else if (getStateMachine().isStateInstanceOf(SetDestinationState.class) ||
                            getStateMachine().isStateInstanceOf(SetOnMapDestinationState.class)) {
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
        startLocationTracking();
        setupLocationButtons();
        this.googleMap = googleMap;

        this.mapReady = true;

        if (googleMap == null) {
            return;
        }

        BitmapDrawable bitmap = (BitmapDrawable) ResourcesCompat.getDrawable(getActivityProvider().getActivity().getResources(), hall.georgia.R.drawable.pickup_marker, null);

        int height = bitmap.getBitmap().getHeight();

        mapWrapperLayout.setMapAndOffset(googleMap, height);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");
        initMapElements();
        attachLocationSource();

        routeController = new RideRouteVisualizer(getActivityProvider().getActivity(), googleMap);

        if (getGoogleMapController() != null) {
            getGoogleMapController().setRouteDetails(inRideMapController);
            getGoogleMapController().setRouteDetails(getBookRideFlowController());
            getGoogleMapController().setEventListener(this);
            getGoogleMapController().setRouteState(routeController);
            getGoogleMapController().startWalkingDirections(routeChangeListener, this::getDestinationLatLng);

        }

        getErrorDelegate().registerController(getInRideController());
        getErrorDelegate().registerController(getAcceptedProposalController());
        getErrorDelegate().registerController(getBookRideFlowController());
        getErrorDelegate().registerController(getMapController());
        getErrorDelegate().notifyStop();
        getErrorDelegate().notifyStart();

        supportActionsController.unregisterEventBus();
        supportActionsController.registerEventBus();

        setupDrawerAndButtons();
        getMapController().setRouteCallback(this::showWalkingRouteIfAccepted);
        if (ConnectivityUtils.isConnected(getApplication())) {
            requestEnjoyTheRideStrings();
        } else {
            DialogUtils.showConnectionError(getActivityProvider().getActivity());
        }
    }


    /**
     * This stops further heartbeat messages from being sent and removes them from the queue finally.
     */
    public void startHeartbeat() {
        logger.debug("stopHeartBeatFinally()");
        hasPendingRideUpdate = false;
        handler.removeCallbacksAndMessages(null);
    }


    @SuppressLint("MissingPermission")
    public void enableLocationUpdates(boolean enableLocationUpdate) {
        if ((getGoogleMapController() != null) && PermissionUtils.hasPermissions(getActivityProvider().getActivity(), PermissionUtils.LOCATION_PERMISSIONS))
            getGoogleMapController().setMyLocationVisible(enableLocationUpdate);
    }


    public void onPickupInfoRequested() {

        if (HeartBeatManager.getInstance()
                .updateEtaWhenHeartBeatStale(activityHost.getActivity(), titleTextView)
                && mAcceptedFlowActive) {
            if (getGoogleMapController() != null) {
                getGoogleMapController().setMarkersVisible(true);
            }
            logger.debug("showPickupInfoWindow with Loading...()");
        }

        if (ProfileUtils.hasBusinessPersona()) {
            mapController.setProfileSelectionListener(onSecondaryClickListener);
        } else {
            mapController.setProfileSelectionListener(clickListener);
        }
    }


    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        if ((getGoogleMapController() != null) && PermissionUtils.hasPermissions(getActivityProvider().getActivity(), PermissionUtils.LOCATION_PERMISSIONS))
            getGoogleMapController().setMyLocationVisible(true);
    }


    @Override
    public void onToggled(boolean isVisible) {
        bannerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public int getToolbarTopOffset() {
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
        if (!getActivityProvider().getActivity().isFinishing() && isDialogShowing()) {
            rateYourRideDialog.dismiss();
        }
        KeyboardUtils.hideKeyboard(getActivityProvider().getActivity());
        cachedConcessionId = 0;
        handleDropOff();
        showRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResultFailed"));
    }


    public void setNavigationEnabled(boolean canNavigate) {
        drawerLayout.setDrawerLocked(canNavigate);
        bottomSheetHolder.setMenuEnabled(canNavigate);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(MapPaddingEvent event) {
        logger.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomHeight());
        int bottomMargin;

        if (getAcceptedProposalController().isViewVisible()) {
            logger.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            if (getGoogleMapController() != null) {
                getGoogleMapController().setVerticalPadding(event.getTopHeight() + getToolbarTopOffset(),
                        event.getBottomHeight() + getTripSupportButtonHeight() + getTicketToggleButtonHeight());
            }
        }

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


    /** The in-ride panel took over from the wait-for-ride drawer (InRideController posts this as it shows). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideEntered(InRideEnteredEvent event) {
        getAcceptedProposalController().resetDrawer();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(VisibilityEvent event) {
        boolean isKioskModeEnabled = PlatformConfigManager.KioskModeHelper.isKioskModeEnabled();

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
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
            DialogUtils.showConnectionErrorWithListener(getActivityProvider().getActivity(), null);
            getAcceptedProposalController().setScanPopupVisible(false);
            return;
        }

        logger.debug("onBoardRideClicked()");
        prepareRideRequest();

        KeyboardUtils.hideKeyboard(getActivityProvider().getActivity());

        String tipStr = ObjectUtils.resolveOrNull(() -> event.getText());
        boolean tip100 = ObjectUtils.resolveOrElse(() -> event.getFlag(), Boolean.FALSE);
        final boolean hasTip = !TextUtils.isEmpty(tipStr);
        fetchCredentials(whoAmI -> sendRideFeedbackRequest(tipStr, hasTip, tip100, whoAmI));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(CancelAcceptedProposalEvent event) {
        if (!ConnectivityUtils.isConnected(getActivityProvider().getActivity())) {
            DialogUtils.showConnectionErrorWithListener(getActivityProvider().getActivity(), null);
            getBookRideFlowController().setCancelAcceptedClickable(true);
            return;
        }

        logRideEvent("Cancel_ride_request");
        if (!getRideRepository().getRideId().isPresent()) {
            logger.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            logger.debug("BOOK_FLOW, clearRideRepositories() 4");

            clearAllRepositories();
            resetDropoff();
            logger.debug("Calling sendExtraHeartbeat() 4");
            refreshLayout();
        } else {
            logger.debug("onCancelAcceptedProposal()");
            prepareRideRequest();
            loadRideDetails();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(PlusOneTypesEvent event) {
        String countJsonPost = JsonPayloads.passengerCountsJson(event.getSecondaryTypes());
        String countJsonPre = JsonPayloads.passengerCountsJson(event.getPrimaryTypes());

        String countItemsJsonPost = JsonPayloads.passengerCountsJson(event.getQuaternaryTypes());
        String countItemsJsonPre = JsonPayloads.passengerCountsJson(event.getTertiaryTypes());

        final boolean paxChanged = !countJsonPost.equals(countJsonPre);
        final boolean extraItemsChanged = !countItemsJsonPost.equals(countItemsJsonPre);

        if (!getRepositoriesContainer().getFeatureToggleRepository().isPlusOneTypesEnabled() ||
                paxChanged ||
                extraItemsChanged) {
            logPassengerCountChange("change_pax_confirm",
                    event.getSecondaryCount(),
                    event.getPrimaryCount(),
                    getRideRepository().getRideId().orElse(null),
                    null,
                    null,
                    countJsonPost,
                    countJsonPre,
                    event.getQuaternaryCount(),
                    event.getTertiaryCount(),
                    countItemsJsonPost,
                    countItemsJsonPre);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(TypedCountEvent event) {
        final Long rideId = getRideRepository().getRideId().orElse(null);

        String type = JsonPayloads.passengerCountsJson(event.getTypes());
        String typeItems = JsonPayloads.passengerCountsJson(event.getMaxTypes());

        AnalyticsLogger.logCustomProperty(
                "change_pax_start",
                MParticle.EventType.Transaction,
                new HashMap<String, String>(){{
                    put("num_of_pax", String.valueOf(event.getCount()));
                    put("pax_types", type);
                    if (rideId == null) {
                        put("phase", "set_pu_do");
                    } else {
                        put("phase", "wfr");
                        put("ride_id", String.valueOf(rideId));
                    }
                    put("num_of_extra_items", String.valueOf(event.getMaxCount()));
                    put("extra_items_types", typeItems);
                }}
        );
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ExpandedFlagEvent event) {
        PlusOneManager manager = getRepositoriesContainer().getPlusOneManager();

        ViaRiderActivity activity = getActivityProvider().getActivity();

        ConcessionPlusOneResponse freshResponse = manager.getCachedPlusOneTypes();
        if (freshResponse == null || freshResponse.isEmpty()) {
            freshResponse = manager.loadDefaultPlusOneTypes();
        }

        int paxCount = PlusOneManager.getPassengerCount(freshResponse.getPlusOneTypesPassengers());
        int extraItemsCount = PlusOneManager.getPassengerCount(freshResponse.getPlusOneTypesItems());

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
        startHeartbeat();
        getAppConfig().unregister(this);
    }


    private static final int ZOOM_LEVEL_ON_CENTER = 17;


    private boolean isRouteLoaded;

    private BookRideFlowController rideFlowController;

    private RideRouteVisualizer routeVisualizer;


    protected interface CompletionListener {
        void onCompleted();

        void onFailed();
    }


    public void loadRideDetails() {
        fetchCredentials(this::fetchRideDetails);
    }


    public void setPendingMessage(Optional<String> pendingMessage) {
        pendingDeeplinkMessage = pendingMessage;
    }


    public void setRideFlowController(BookRideFlowController rideFlowController) {
        this.rideFlowController = rideFlowController;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(PlusOneCountsEvent event) {
        FeatureToggleRepository featureToggleRepository = getRepositoriesContainer()
                .getFeatureToggleRepository();
        PlusOneManager plusOneManager = getRepositoriesContainer().getPlusOneManager();
        showProgressLayout();
        passengerCountUpdateTime = System.currentTimeMillis();
        fetchCredentials(whoAmI -> sendPassengerCountUpdateRequest(event, featureToggleRepository,
                plusOneManager, whoAmI));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(PlusOneDefaultEvent event) {
        FeatureToggleRepository featureToggleRepository = getRepositoriesContainer()
                .getFeatureToggleRepository();
        PlusOneManager plusOneManager = getRepositoriesContainer().getPlusOneManager();
        showProgressLayout();
        fetchCredentials(whoAmI -> sendPassengerCountEstimateRequest(event, featureToggleRepository,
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
        isRouteLoaded = false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(DurationEvent durationEvent) {
        showProgressLayout();
        fetchCredentials(whoAmI -> requestPersonalMeterInfo(durationEvent, whoAmI));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(BoardingPassClickEvent event) {
        logger.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog));
        if (boardingPassDialog != null && !boardingPassDialog.isShowing()) {
            boardingPassDialog.show();
            boardingPassDialog.setDismissible(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(CurrentLocationButtonClickEvent event) {
        if (getAcceptedProposalController().isBottomSheetExpanded()) {
            getAcceptedProposalController().setBottomSheetStateThen(BottomSheetBehavior.STATE_COLLAPSED, new BottomSheetStateHandler() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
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
            public void onValue(Location location) {
                logger.debug("Has location for walking route");
                if (isWalkingMapActivatedInPolygon() && isLocationAccurate(location, 100)) {
                    hasFirstWalkingRoute = true;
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
        if (getRepositoriesContainer().getRiderConfigurationRepository().isInboxEnabled()) {
            int unreadCount = InboxBadgeManager.countUnreadMessages();
            getRepositoriesContainer().getMenuBadgeRepository().setInboxMessagesCount(unreadCount);
        } else {
            getRepositoriesContainer().getMenuBadgeRepository().setInboxMessagesCount(0);
        }
        toolbarController.setToolbarBadge(getRepositoriesContainer().getMenuBadgeRepository().getPrescheduledRidesCount() > 0 || getRepositoriesContainer().getMenuBadgeRepository().getInboxMessagesCount() > 0 ? View.VISIBLE : View.GONE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentEvent event) {
        toolbarController.showPaymentMethodsNotInRide(false, true, false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(IndexEvent event) {
        logger.debug("Prescheduled rides count change. New value = " + event.getIndex());
        FeatureToggleRepository featureToggleRepository = getRepositoriesContainer()
                .getFeatureToggleRepository();
        getRepositoriesContainer().getMenuBadgeRepository()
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
        final Handler handler = new Handler(Looper.getMainLooper());
        final TripSupportOptionsView supportOptions = new TripSupportOptionsView(getActivityProvider().getActivity());
        supportOptions.setLoading(true);

        final TripSupportActionsRequest supportRequest = new TripSupportActionsRequest(getActivityProvider().getActivity().getCredentialsOrNull(),
                getCityId(),
                getClientInfo(),
                "1",
                getRideRepository().getRideId().orElse(-1L),
                rideStatus != null ? rideStatus.ordinal() : -1,
                response -> scheduleSupportActions(handler, supportOptions, response),
                error -> handleSupportActionsError(error, supportOptions));

        BottomSheetStateHandler bottomSheetStateHandler = new BottomSheetStateHandler() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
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

        bottomSheetView.setBottomSheetListener(bottomSheetStateHandler);
        bottomSheetView.hideBlurView();
        bottomSheetView.setCloseStates(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetView.setContentDimmed(false);
        bottomSheetView.showView(
                supportOptions,
                null,
                supportOptions.getHeight(),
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

        supportRequest.send();
        logRideStateProperty("live_support_icon_click", null);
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
                getRideMapController().setPolygonVisible(false);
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

            final boolean isInProposal = newState instanceof ProposalState;
            if (isInProposal && !(previousState instanceof ProposalState)) {
                startHeartbeat();
            } else if (previousState instanceof ProposalState && !isInProposal) {
                restartHeartBeat();
            }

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

            if (isPreviousStateInstanceOf(MapLoadingState.class) && (isCurrentStateEntered(
                    BoardedState.class) || isCurrentStateEntered(AcceptedState.class))) {

                LatLngBounds bounds = ObjectUtils.resolveOrNull(() -> getBoundsForState(newState));
                com.google.android.gms.maps.model.LatLng mapLatLng = getCurrentLocation().getGoogleStyleLatLng();
                if (mapLatLng != null) {
                    CameraPosition position = new CameraPosition.Builder().zoom(ZOOM_LEVEL_ON_CENTER).target(mapLatLng).build();
                    CameraUpdate action = (bounds != null) ? CameraUpdateFactory.newLatLngBounds(bounds, getApplication().getResources().getDimensionPixelOffset(hall.georgia.R.dimen.map_offset_top)) : CameraUpdateFactory.newCameraPosition(position);
                    if (action != null && position != null) {
                        LatLng destination = GeoUtils.fromGoogleLatLng(mapLatLng);
                        Event.Builder nextEvent = new Event.Builder(MapMoveFinishedEvent.class).setPayload(position);
                        Event.Builder cancelEvent = new Event.Builder(MapMoveCanceledEvent.class).setPayload(position);
                        MapCameraUpdatePayload payload = new MapCameraUpdatePayload(action, destination, nextEvent, cancelEvent, 0);
                        postAction(new UiAction<>("map_camera_update_action", payload));
                    }
                }
            }
        }

        if ((newState instanceof IdleState && ((IdleState) newState).getPayload().shouldRefreshFavorites()) && getRideMapController() != null) {
            getRideMapController().setAddressType(AddressType.PICKUP);
        } else if (newState instanceof ProposalState && getRideMapController() != null) {
            getRideMapController().resetMarkersAndZoom();
        }

        final Boolean isPersonaChanged = resolveCurrentStateClass(IdleState.class, s -> s.getPayload().isActivePersonaChanged(), false);
        if (isPersonaChanged) {
            onActivePersonaChanged();
        }

        if (isCurrentStateEntered(RequestingRateYourRideDetailsState.class)) {
            final RateYourRideDialogPayload payload = resolveCurrentStateClass(RequestingRateYourRideDetailsState.class, RequestingRateYourRideDetailsState::getPayload, null);
            if (payload != null && payload.getRideFeedbackParcel() != null) {
                showFeedbackIfNeeded(payload.getRideFeedbackParcel());
            } else {
                if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                    dispatchEvent(LegacyResetPickupEvent.class);
                }
            }
        } else if (isCurrentStateEntered(ShowingRateYourRideDialogState.class)) {
            final RateYourRideDialogPayload payload = resolveCurrentStateClass(ShowingRateYourRideDialogState.class, ShowingRateYourRideDialogState::getPayload, null);
            if (payload != null) {
                showRateYourRideDialog(payload.getPostRideDataResponse(), payload.getRideFeedbackParcel());
            } else {
                if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                    dispatchEvent(LegacyResetPickupEvent.class);
                }
            }
        }
        setBottomSheetEligible(isEligibleForBottomSheet(newState));
        final HeartBeatResponse heartBeatResponse = HeartBeatManager.getInstance().getLastResponse();
        applyHeartBeatResponse(heartBeatResponse);

        final RideStatus status = heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null ? heartBeatResponse.getCurrentRideDetails().getRideStatus() : null;
        if (previousState instanceof MapLoadingState && newState instanceof LegacyState && (RideStatus.BOARDED.equals(status) || RideStatus.ACCEPTED.equals(status))) {
            toolbarController.showInRideState();
        }
    }


    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }


    private boolean hasPendingRefresh;


    // ride status reported by the heartbeat manager at the previous heartbeat response
    private RideStatus lastRideStatus;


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
        AnalyticsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideRepository().getRideId().isPresent() ? String.valueOf(getRideRepository().getRideId().orElse(null)) : "null");
            put("ride_status", isInRideState() && getRideRepository().getRideId().isPresent() && HeartBeatManager.getInstance().getRideStatus() != null ? HeartBeatManager.getInstance().getRideStatus().name() : "null");
            put("origin", "live_support");
        }});
    }


    public void setMapController(ToolbarController mapController) {
        this.mapController = mapController;
        this.toolbarController = mapController;
    }


    protected Long getLastKnownRideId() {
        return getRepositoriesContainer().getRideDetailsRepository().getLastKnownRideId();
    }


    protected void setupMapCallbacks() {
        if (googleMap != null) {
            getMapController2().setMap(googleMap);
        } else {
            return;
        }

        googleMap.setOnMapClickListener(this::onMapIdle);
        setupMapUi();

        googleMap.setOnInfoWindowCloseListener(this::onInfoWindowClosed);
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return getInfoWindow(arg0);
            }

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });
    }


    public ActivityProvider getActivityProvider() {
        return activityHost;
    }


    public void bindStateHolder(TripStateViewModel model,
                                MapActivityNew lifecycleOwner) {
        mapController2 = model;
        tripStateViewModel = model;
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

            hideProgressLayout();

            if (!isPreBookingWaitingForDriver || !AppSettings
                    .getInstance(ViaRiderApplication.getInstance2().getApplicationContext())
                    .isTripStateMachineEnabled()) {
                Bitmap bitmap = ImagePickerUtils.captureViewBitmap((RelativeLayout) getActivityProvider().getPaymentActivity().findViewById(R.id.rlMain));
                if (bitmap != null) {
                    getActivityProvider().setImage(Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true)));
                }
            }

            closeActiveDialog();

            LOG.debug("Starting intent SearchingForDriverActivity");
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


    public void showPoiOverlayIfEnabled() {
        if (getRepositoriesContainer().getFeatureToggleRepository().isShowPoiOverlay()) {
            LocationTracker.getInstance().getCurrentLocation((LocationTracker.ValueCallback2<LatLng>) this::requestPoiData);
        }
    }


    protected void processHeartBeatResponse(HeartBeatResponse response) {
        LOG.debug("processHeartBeatResponse 1");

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

        if (!Boolean.TRUE.equals(ObjectUtils.resolveOrElse(this::canShowConcessionOnMap,
                Boolean.FALSE))) {

            TripSupport support = response != null ? response.getTripSupport() : null;

            tripSupportButton.applyConfigAndNotify(support, result -> {
            });
        }

        if (!cancellingRide) {
            MParticleTracker.getInstance().trackAnalyticsLog(new TripAnalyticsLog(
                    tripSupportButton.getIconStateForMParticle(),
                    getRepositoriesContainer().getFeatureToggleRepository().isGoogleProxyEnabled()));

            cancellingRide = true;
        }

        RideStatus rideStatus = response != null && response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null ? response.getCurrentRideDetails().getRideStatus() : null;

        // outside the legacy flow and without an active ride, hide the mapController UI
        if (getCurrentState() instanceof LegacyState || // we are in the middle of the flow
                RideStatus.BOARDED.equals(rideStatus) ||
                RideStatus.ACCEPTED.equals(rideStatus)) {

            // if we're not around the map loading state
            if (!(getCurrentState() instanceof MapLoadingState)) {
                mapController.showView();
                showProfilePaymentView(false);
            }

            setupMapCallbacks();
        } else {
            mapController.hideView();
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

            showEtaDelayDialog(response.getLongEtaDissMsg(), response.getRideSupplier());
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
        lastRideStatus = HeartBeatManager.getInstance().getRideStatus();
        // The accepted and boarded handlers read the same change flag as wasRideStatusChanged.
        wasRideStatusChanged = heartBeatPending;

        // execute the notifications that should be triggered from the heartbeat
        applyHeartBeatToViews(response);

        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(tripPlannerRideStatus)) {
            dispatchEventWithPayload(HbSearchingForDriverEvent.class,
                    ObjectUtils.resolveOrNull(() -> currentRideDetails.getRideInfo()));

            if (getCurrentState() instanceof ProposalState) {

                // open search for driver screen instead of the proposal one
                openSearchForDriverActivity(null, null, false, false, false, true,
                        currentRideDetails.getRideInfo(),
                        true,
                        true);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus()
                .equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            if (!isRouteLoaded) {
                LOG.debug("OnHeartBeatResponse opening SearchForDriverActivity");

                currentRideId = getRepositoriesContainer()
                        .getRideProposalRepository()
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

            ViaRiderApplication.getInstance2().getEventBus().post(
                    new NameEvent(response.getNoAvailableDriverMessage()));

            long timeDiff = DateUtils2.getTimeDifference(
                    getRideProposalRepository().getRideProposalTimestamp(),
                    System.currentTimeMillis());
            if (timeDiff < 7) {
                LOG.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");

                getRideDetailsRepository().drop();

                // Show the no-available-driver dialog
                DialogUtils.showAlertWithListener(getActivityProvider()
                        .getPaymentActivity(), response.getNoAvailableDriverMessage(), this::onNoShowConfirmed);
            }

            LOG.debug(
                            "BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got " + "an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
            getBookRideFlowController().hideProposalProgressBar();

            currentRideId = null;
            riderStatus = RiderStatus.NONE;

            clearAllRepositories();
            resetRideControllerUi();

            dispatchEvent(AcceptProposalNoAvailableDriverEvent.class);

        } else {
            if (response.getFeedbackRide() != null) {
                RideFeedbackParcel feedbackParcel = buildFeedbackParcel(response);

                if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)) {
                    if ((rateYourRideDialog == null || !rateYourRideDialog.isShowing()) && !getActivityProvider()
                            .getPaymentActivity().isFinishing()) {
                        if (getRepositoriesContainer().getRideFeedbackRepository()
                                .getLastRideId()
                                .equals(feedbackParcel.getRideId())
                                || getRepositoriesContainer().getRideFeedbackRepository().isFeedbackSent(feedbackParcel.getRideId())) {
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

            if (currentRideDetails == null) {
                handleEmptyRideDetails();

                if (heartBeatPending) {
                    AldabexTracker.logAndTrackLocation("AldabexSDK: report location when ride is " +
                            "finished",
                            getRepositoriesContainer().getFeatureToggleRepository().isFortedSdkEnabled());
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
            if (rideInfo == null) {
                return;
            }
            mapController2.getStateHolder().setWalkingRouteShown(rideInfo.isShowWalkToDestination());

            handleRideStatus(response);
        }

        ignoreOneHeartbeatResponse = false;
        Long oldPersonaId = ObjectUtils.resolveOrNull(() -> ProfileUtils.getActivePersona()
                .getPersonaId());
        Long newPersonaId = response.getActivePersonaId();
        if (ProfileUtils.isOtherPersona(newPersonaId)) {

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


    protected class CancelRideSuccessListener implements ResponseListener<CancelRideResponse> {
        private boolean retryFlow;
        private int index;

        CancelRideSuccessListener(boolean retryFlow, int index) {
            this.retryFlow = retryFlow;
            this.index = index;
        }

        @Override
        public void onResponse(CancelRideResponse response) {

            LegacyMapViewModel.this.getErrorDelegate().onCancelRideResponse(response);

            hideProgressLayout();

            isPaused = retryFlow;

            if (retryFlow) {
                resetRideState();

                sendImportantHeartbeat(false);

                getStateMachine().dispatch(new Event.Builder(ClickProposalTryAgainEvent.class).setPayload(index));
            } else if (getMapController2().getMap() != null) {
                LOG.debug("BOOK_FLOW, clearRideRepositories() 2");
                if (getMapController() != null) {
                    getMapController().resetRoute();
                }

                clearAllRepositories();
                resetPickup();

                LOG.debug("onCancelRideResponse sending important hearbeat");

                rideSupplier = RideSupplier.VIA;
            }
        }
    }

    private static final ViaLogger logger22 = ViaLogger.getLogger(LegacyMapViewModel.class);

    private MessageDialog cancelDialog;


    private boolean pendingRequest;


    protected class AddFeedbackListener implements ResponseListener<AddRideFeedbackResponse> {

        private long rideId;

        public AddFeedbackListener(long rideId) {
            this.rideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            getRepositoriesContainer().getRideFeedbackRepository().setFeedbackSent(rideId);
            feedbackMessage = null;
            hideProgressLayout();
            feedbackSubmitted = true;
            Optional<WhoAmI> optionalWhoAmI = getRepositoriesContainer().getCredentialsRepository().getCredentials();
            if (optionalWhoAmI.isPresent()) {
                long accountId = optionalWhoAmI.get().getId();
                SerializableUserHelpInfo userHelpInfo = getRepositoriesContainer().getUserHelpInfoRepository()
                        .getUserHelpInfoById(accountId);
                if (userHelpInfo != null) {
                    userHelpInfo.setLastRideId(-1L);
                    getRepositoriesContainer().getUserHelpInfoRepository().updateUserHelpInfo(accountId, userHelpInfo);
                }
            }
            if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                feedbackMessage = response.getFeedbackResponseText();
                boolean shouldShowThankYou = false;
                if (cachedConcessionId > 0 &&
                        response.getRiderFeedbackDetailsOptions() != null &&
                        response.getRiderFeedbackDetailsOptions().getOptions() != null) {

                    logger22.info("Ride feedback message = " + feedbackMessage);

                    onRideFeedbackResult(rideId, response.getRiderFeedbackDetailsOptions(), shouldShowThankYou);
                } else {
                    if (cachedConcessionId == 5 && !TicketToggleSharedPrefs.getInstance(getApplication()).isChecked()) {
                        shouldShowThankYou = true;
                    }
                    onRideFeedbackResult(
                            rideId,
                            response.getRiderFeedbackDetailsOptions(),
                            shouldShowThankYou
                    );
                    if(shouldShowThankYou) {
                        DialogUtils.showTitledAlert(
                                getActivityProvider().getActivity(),
                                getActivityProvider().getActivity().getString(R.string.rate_thank_you),
                                response.getFeedbackResponseText(),
                                getActivityProvider().getActivity().getString(R.string.ok));
                    }
                }
            } else {
                onRideFeedbackResult(
                        rideId,
                        response.getRiderFeedbackDetailsOptions(),
                        cachedConcessionId != 5 ? false : true
                );
            }
        }
    }


    private class FeedbackDetailsListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(final RideFeedbackDetailsResponse response) {
            if (!getActivityProvider().getActivity().isFinishing()
                    && suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.dismiss();
            }

            if (response.getFeedbackText() == null || TextUtils.isEmpty(response.getFeedbackText())) {
                showRequestFailure(new RequestFailureInvestigation(FeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
                return;
            }

            DialogUtils.showAlertWithListener(
                    getActivityProvider().getActivity(),
                    response.getFeedbackText(),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // reports this click listener's own class
                            showRequestFailure(
                                    new RequestFailureInvestigation(getClass(),
                                            "OnRideFeedbackDetailsResponse::showAlertDialog"));
                        }
                    });
        }
    }


    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // Delegate error to main controller to handle
            final ControllerDispatcher errorDelegate = getErrorDelegate();
            if (null != errorDelegate) {
                errorDelegate.onError(error);
            }

            // Delegate error to possible sub view controller to handle
            final BaseViewController subViewController = getViewController();
            if (null != subViewController) {
                subViewController.handleError(error);
            }
            try {
                throw error;
            } catch (final AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (final UnsupportedAppVersion e) {
                logger22.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (final TException e) {
                logger22.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (final APIError e) {
                logger22.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }


    protected class CancelErrorListener implements ErrorListener {

        private void onRideErrorAcknowledged(DialogInterface dialog, int which) {
            onCancelRideFailed();
        }

        private void onServerErrorAcknowledged(DialogInterface dialog, int which) {
            onCancelRideFailed();
        }

        private void onApiErrorAcknowledged(DialogInterface dialog, int which) {
            if (isDialogShowing()) {
                rateYourRideDialog.resetSubmitState();
            }
        }

        @Override
        public void onErrorResponse(final APIError error) {
            hideProgressLayout();
            try {
                throw error;
            } catch (final AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (final NoSuchRide | RideStatusError e) {
                DialogUtils.showAlertWithListener(
                        getActivityProvider().getActivity(), e.getMessage(),
                        (dialog, which) -> onRideErrorAcknowledged(dialog, which));
            } catch (final TException e) {
                getActivityProvider().getActivity().showErrorDialog(
                        e,
                        (dialog, which) -> onServerErrorAcknowledged(dialog, which));
            } catch (final APIError e) {
                getActivityProvider().getActivity().showErrorDialog(
                        e,
                        (dialog, which) -> onApiErrorAcknowledged(dialog, which));
            }
        }

    }


    protected class CancelDetailsListener implements
            ResponseListener<GetCancellationDetailsResponse> {

        private void onCancelRideConfirmed(DialogInterface dialog, int which) {
            cancelRide();
        }

        private void onKeepRideConfirmed(DialogInterface dialog, int which) {
            getBookRideFlowController().setCancelAcceptedClickable(true);
        }

        @Override
        public void onResponse(final GetCancellationDetailsResponse response) {
            hideProgressLayout();
            getErrorDelegate().onCancellationDetailsResponse(response);
            String messageTitle = "";
            String messageDetails = "";
            if (null != response && null != response.getCancellation() && null != response.getCancellation().getFeeExplanation()) {
                messageDetails = response.getCancellation().getFeeExplanation();
            }
            if (null != response && null != response.getCancellation() && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())) {
                messageTitle = getActivityProvider().getActivity().getResources().getString(R.string.cancel_ride_dialog_title);
            }

            cancelDialog = DialogUtils.showFullAlert(
                    getActivityProvider().getActivity(),
                    messageTitle,
                    messageDetails,
                    getActivityProvider().getActivity().getString(R.string.yes),
                    (dialog, which) -> onCancelRideConfirmed(dialog, which),
                    getActivityProvider().getActivity().getString(R.string.no),
                    (dialog, which) -> onKeepRideConfirmed(dialog, which),
                    false);
        }
    }

    private void onRouteStarted() {
        setupMapCallbacks();
    }


    private void onPrimaryClick(View v) {
        onAddPaymentClicked(v);
    }


    private void sendHeartbeat() {
        fetchCredentials(this::sendHeartBeatRequest);
    }


    private void followUserLocation() {
        getRideMapController().onCenterButtonClick();
    }


    private com.google.android.gms.maps.model.LatLng getVanPosition() {
        Marker vanMarker = getRideMapController().getVanMarker();
        return vanMarker != null ? vanMarker.getPosition() : null;
    }


    private void setRideResetPending(boolean isPending) {
        hasPendingRideUpdate = isPending;
    }


    private void onNoConnectionDialogClick(DialogInterface dialog, int which) {
        hideProgressLayout();
    }


    private BaseViewController<?> getViewController() {
        if (acceptedProposalController != null && acceptedProposalController.isViewVisible()) {
            return acceptedProposalController;
        }
        return inRideController;
    }


    private boolean shouldUseRouteMode() {
        return getMapController2().isRideInProgress();
    }


    private void setProposalStateActive(boolean isActive) {
        getBookRideFlowController().setPickupEnabled(isActive);
        getBookRideFlowController().setDropoffEnabled(isActive);
    }


    private void continueWithoutWavReferral() {
        showAdditionalMessages();
    }


    private void resetMapMarkers() {
        getMapController2().resetMarkersAndZoom();
    }


    private void resetMapRoutes() {
        getMapController2().clearRouteMarkers();
    }


    private void setProgressLayoutVisibility(int visibility) {
        setLoaderVisibility(visibility);
    }


    private void confirmTip(String tipType) {
        sendTippingRequest(null, null, String.valueOf(getLastKnownRideId()), tipType);
    }


    private void setDropOffRequested(boolean isRequested) {
        getBookRideFlowController().setButtonType(isRequested ? BookRideFlowController.ButtonType.DROPOFF : BookRideFlowController.ButtonType.NO_BUTTON);
    }


    private void refreshAfterDropOff() {
        resetDropoff();
    }


    private void handleInRideButtonClick(View view) {
        postInterModalTopViewClick();
    }


    private void setProposalButtonStyle(int textId, int background, int textColor) {
        setBookRideButton(getApplication().getString(textId), background, textColor);
    }


    private void setProposalButtonText(String text, int background, int textColor) {
        setBookRideButton(text, background, textColor);
    }


    private void setWaitingForRide(boolean isWaiting) {
        riderStatus = isWaiting ? RiderStatus.ACCEPTED_RIDE : RiderStatus.NONE;
    }


    private void updateRideSupplier(RideSupplier supplier) {
        rideSupplier = supplier;
        applyRideSupplierStyle(supplier);
    }


    private void updateEtaVisibility(boolean isVisible) {
        if (doEtaText != null) {
            doEtaText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    private void updateRideViews() {
        refreshRideViews(shouldRefreshRideViews);
    }


    private void stopRideUpdates() {
        stopLocationUpdates();
    }


    private void resetMapViews(boolean keepMarkersAndPolyline) {
        clearRepositories(keepMarkersAndPolyline);
        resetMap();
    }


    private void refreshScreen() {
        updateViewState();
    }


    private void resetCancelFlow() {
        hideProgressLayout();
    }


    private void setupMap() {
        if (googleMap == null) {
            googleMap = getMapController2().getMap();
        }
    }


    private void showAcceptedRideViews() {
        getAcceptedProposalController().showView();
    }


    private void resumeMapFlow() {
        restartHeartBeat();
    }


    private void onRateYourRideDismissed() {
        rateYourRideDialog = null;
    }


    private void onHeartBeatReceived(HeartBeatResponse response) {
        lastHeartbeatTime = System.currentTimeMillis();
    }


    private void updateRideStatus(boolean forceInRideStatus) {
        sendImportantHeartbeat(forceInRideStatus);
    }


    private boolean isHeartbeatRequired() {
        return isDuringRide();
    }


    private void initMapElements() {
        createEtaBubbleViews();
        setupLocationButtons();
    }


    private void prepareRideRequest() {
        showProgressLayout();
    }


    private void handleEventFlag(ExpandedFlagEvent event, Boolean isLoading) {
        onPlusOneLoading(isLoading);
    }


    private void onSupportOptionsClosed(View view) {
        dismissBottomSheet(view);
    }


    private void onActivePersonaChanged() {
        observePersonaChanges();
    }


    private void setBottomSheetEligible(boolean isEligible) {
        if (bottomSheetHolder != null) {
            bottomSheetHolder.setMenuEnabled(isEligible);
        }
    }


    private void applyHeartBeatResponse(HeartBeatResponse heartBeatResponse) {
        if (heartBeatResponse != null) {
            handleHeartBeat(heartBeatResponse, false);
        }
    }


    private boolean isInRideState() {
        return isDuringRide();
    }


    private void setupMapUi() {
        getMapController2().configureUiSettings();
    }


    private void applyHeartBeatToViews(HeartBeatResponse response) {
        dispatchHeartBeatResponse(response, false);
        updateProposalState(response);
    }


    private void setWaitingForDriverMode(boolean isWaiting) {
        isAcceptFlowInProgress = isWaiting;
    }


    private void setInRideMode(boolean isInRide) {
        rideInProgress = isInRide;
    }


    private void updatePersonaFromAccount(Long oldPersonaId, Long newPersonaId, GetAccountResponse response) {
        checkActivePersonaChanged(oldPersonaId, newPersonaId, response);
    }


    private void onCancelRideFailed() {
        resetCancelFlow();
        refreshLayout();
    }


    private void onAnnouncementViewClicked(View view) {
        dismissAnnouncementDialog();
    }


    private void onRideMessageDismissed(DialogInterface dialog, int which) {
        handleWavSupportReferral();
    }
}
