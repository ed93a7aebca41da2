package via.rider.viewmodel;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.GoogleMap;
import com.mparticle.MParticle;
import java.util.HashMap;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.styles.ProposalStyle;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.BookingPhase;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.WalkingRoute;
import via.rider.frontend.entity.ride.OptionGroup;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetEnjoyTheRideScreenStringsRequest;
import via.rider.frontend.request.GetPostRideDataRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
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
import via.rider.interfaces.ActivityHost;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.InRideButtonType;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;
import via.rider.util.TimeFormatUtils;
import via.statemachine.State;
import app.viewmodel.TransitionProvider;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private ActivityHost activityHost;
    private View.OnClickListener clickListener = view -> handleClick(view);

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // The flag is read when the response arrives, not when the request was sent.
            handleHeartBeat(response, wasRideStatusChanged);
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorDelegate().handleError(error);
            hideProgressLayout();
            if (getMapController().getPickupMarker() != null) {
                try {
                    // The error is rethrown so the catch clauses can sort it by type. Auth errors
                    // go to the state machine as an event, and every other API error goes to the
                    // activity. This happens only while a pickup marker is on the map. The generic
                    // handler and progress hiding above always run.
                    throw error;
                } catch (AuthError e) {
                    dispatchEventWithPayload(AuthErrorEvent.class, e);
                } catch (APIError e) {
                    logger.debug("Cancel ride error");
                    getActivityProvider().getActivity().handleApiError(e, null);
                }
            }
        }
    }

    private void showWelcomeMessage() {
        logger.debug("WELCOME_MESSAGE, show additional messages 1");
        showAdditionalMessages();
    }
}
