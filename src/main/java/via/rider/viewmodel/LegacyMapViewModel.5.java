package via.rider.viewmodel;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import hall.georgia.R;
import app.viewmodel.TransitionProvider;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MessageDialog;
import via.rider.components.SingleClickListener;
import via.rider.components.ViaDrawerLayout;
import via.rider.controllers.BasePaymentMethodsController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.BoardRideAnnouncementDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.QrScanPermissionsAnnouncementDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent;
import via.rider.eventbus.event.PlusOneDefaultEvent;
import via.rider.eventbus.event.RangeEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.TippingRequest;
import via.rider.frontend.request.TippingRequest2;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.AppSettings;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.util.BatteryUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LocationTracker;
import via.rider.util.PermissionUtils;
import via.rider.util.ProfileUtils;
import via.statemachine.State;
import via.rider.infra.interfaces.ActionCallback;

/**
 * View model for the legacy map screen: it drives ride state, heartbeats, dialogs, tipping,
 * boarding, cancellation and the walking route, and it also acts as the map camera, map route and
 * toggle listener and as a transition provider.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    private View.OnClickListener clickListener = view -> onPersonalProfileClicked(view);

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            handleHeartBeat(heartBeatResponse, heartBeatPending);
        }
    }
}
