package via.rider.viewmodel;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.viewmodel.TransitionProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mparticle.MParticle;
import hall.georgia.R;
import java.util.HashMap;
import java.util.List;
import via.rider.activities.MapActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.ActivityProvider;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MessageDialog;
import via.rider.components.passengers.ChangePassengersView;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.InterModalTopViewClickEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.WalkingRoute;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.util.ProfileUtils;
import via.rider.util.MParticleIdentity;
import via.rider.util.LocationTracker;
import via.rider.util.DialogUtils;
import via.statemachine.State;

/**
 * Map-screen view model that reacts to heartbeat ride status changes, drives the accepted and
 * boarded ride views, and handles passenger count, concession, persona and support-action
 * responses.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout();
            getErrorDelegate().handleCancelRideError(error);
            getBookRideFlowController().setCancelButtonEnabled(true);

            // The spinner is hidden and the cancel button is enabled again before dispatching, so
            // the rider can retry whatever kind of error arrived.
            try {
                // Rethrowing the error lets the catch clauses sort it by type. AuthError and
                // RideStatusError must be caught before the general APIError clause, which catches
                // everything else.
                throw error;
            } catch (AuthError autherror) {
                postEvent(AuthErrorEvent.class, autherror);
            } catch (RideStatusError rideStatusError) {
                DialogUtils.showMessageDialog(getActivityProvider().getActivity(), rideStatusError.getMessage(),
                        (dialog, which) -> {});
            } catch (APIError error1) {
                getActivityProvider().getActivity().showApiErrorDialog(error1, (dialog, which) -> retryCancelRide(dialog, which));
            }
        }

        /**
         * A retry from the error dialog only refreshes the layout. It does not send a new cancel
         * request.
         */
        private void retryCancelRide(DialogInterface dialog, int which) {
            logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            refreshLayout();
        }
    }


    /**
     * Clears the ride screen and the accepted ride, returns the supplier to VIA, and then
     * refreshes the layout.
     */
    private void resetRideState() {
        clearRideScreen();
        getAcceptedProposalController().clearAcceptedRide();
        getAcceptedProposalController().resetState();
        rideSupplier = RideSupplier.VIA;
        resetPickup();
        logger.debug("Calling sendExtraHeartbeat() 8");
        refreshLayout();
    }
}
