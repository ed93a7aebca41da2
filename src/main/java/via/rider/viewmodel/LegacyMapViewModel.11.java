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
    private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onWalkingRouteStarted;

    protected void startLocationTracking() {
        // Skips tracking when the activity is gone, so no location callback arrives for a
        // destroyed screen.
        if (!ActivityUtils.isActivityAlive(getActivityProvider().getActivity())) {
            return;
        }

        LocationTracker.getInstance().getCurrentLocation(
                (LocationTracker.LocationValueCallback) location -> onCurrentLocationReceived(location));
    }
}
