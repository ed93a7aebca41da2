package via.rider.viewmodel;
import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.widget.TextView;
import com.google.android.gms.location.LocationCallback;
import hall.georgia.R;
import via.rider.components.MessageDialog;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.ControllerDispatcher;
import via.rider.controllers.RideViewsController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ActivityProvider;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.util.DialogUtils;
import via.statemachine.State;
import app.viewmodel.TransitionProvider;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener,
        MapRouteListener, ToggleListener, TransitionProvider {

    private ActivityProvider activityHost;

    private class SuggestionsErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            try {
                // AuthError goes to the state machine. Every other API error shows the error
                // dialog.
                throw error;
            } catch (final AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (final APIError e) {
                getActivityProvider().getActivity().showApiErrorDialog(
                        e,
                        (dialog, which) -> onErrorAcknowledged(dialog, which));
            }
        }
    }
}
