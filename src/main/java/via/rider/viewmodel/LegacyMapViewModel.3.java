package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.mparticle.MParticle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.viewmodel.TransitionProvider;
import app.viewmodel.UiAction;
import hall.georgia.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.logs.trip.publictransport.PublicTransportShowRideDetailsTapAnalyticsLog;
import via.rider.components.CurrentLocationButton;
import via.rider.components.MessageDialog;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.TimestampEvent;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.GetPoiListRequest;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.request.api.PoiTypesRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.KioskManager;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.tracking.MParticleTracker;
import via.rider.util.ActivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocationTracker;
import via.rider.util.PermissionUtils;
import via.rider.util.WavUtils;
import via.statemachine.Event;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>>
        implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private RideMapController routeController;


    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden and the cancel button re-enabled before any dialog is
            // shown, so the rider can try again whatever the error type.
            hideProgressLayout3();
            getErrorDelegate().onError4(error);
            getBookRideFlowController().setCancelAcceptedClickable(true);
            try {
                // Rethrowing the error lets the catch clauses pick a handler by subtype; AuthError
                // and RideStatusError must stay ahead of APIError or the general clause would
                // catch them first.
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (RideStatusError e) {
                // A ride status error shows the server message with an OK handler that does
                // nothing, because no retry is offered for it.
                DialogUtils.showMessageDialog(getActivityProvider()
                                .getPaymentActivity(),
                        e.getMessage(),
                        (dialog, which) -> {/*Do nothing*/});
            } catch (APIError e) {
                getActivityProvider().getPaymentActivity().showErrorDialog(e, (dialog, which) -> retryCancelRide(dialog, which));
            }
        }
    }
}
