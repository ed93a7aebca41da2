package via.rider.viewmodel;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
import java.util.HashMap;
import java.util.List;

import app.viewmodel.TransitionProvider;
import app.viewmodel.UiAction;
import hall.georgia.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.SingleClickListener;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.BooleanParamEvent;
import via.rider.eventbus.event.PlusOneTypesEvent;
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent;
import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.InRideButtonType;
import via.rider.model.RiderStatus;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.viewaction.ViewActionOptionsPayload;
import via.rider.util.DialogUtils;
import via.rider.util.ActivityUtils;
import via.statemachine.State;
import via.rider.infra.interfaces.ActionCallback;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    protected class CancelRideErrorListener implements ErrorListener {

        /**
         * The dialog and button index are not used. Retrying refreshes the layout rather than
         * resending the cancel request.
         */
        private void retryCancelRide(DialogInterface dialog, int which) {
            logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            refreshLayout();
        }

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden and the cancel button made clickable again before the
            // error is routed, so every error path leaves the cancel control usable.
            hideProgressLayout();
            getErrorDelegate().handleError(error);
            getBookRideFlowController().setCancelAcceptedClickable(true);
            try {
                // Rethrowing the error lets the catch order pick the handler by subtype. AuthError
                // and RideStatusError must stay above the APIError catch, or the general dialog
                // would take them too.
                throw error;
            } catch (AuthError authError) {
                dispatchEventWithPayload(AuthErrorEvent.class, authError);
            } catch (RideStatusError rideStatusError) {
                DialogUtils.showMessageDialog(getActivityProvider().getActivity(), rideStatusError.getMessage(), (dialog, which) -> { });
            } catch (APIError ex) {
                getActivityProvider().getActivity().showApiErrorDialog(ex, (dialog, which) -> retryCancelRide(dialog, which));
            }
        }
    }
}
