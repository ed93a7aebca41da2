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
  private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onRouteStart;
}
