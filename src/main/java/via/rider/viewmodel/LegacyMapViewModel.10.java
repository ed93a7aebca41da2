package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import statemachine.handlers.StateHandler;
import statemachine.handlers.ViewAction;
import via.rider.ViaRiderApplication;
import via.rider.activities.RiderBaseActivity;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.passengers.ChangePassengersView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.eventbus.event.PlusOneTypesEvent;
import via.rider.eventbus.event.ExpandedFlagEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.TypedCountEvent;
import via.rider.eventbus.event.RangeEvent;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.TextFlagEvent;
import via.rider.eventbus.event.VisibilityEvent;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.HeartBeatResponse;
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
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActivityProvider;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.callbacks.walking.PositionListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RequestedPickupDropoffEvent;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.util.DialogUtils;
import via.rider.util.JsonPayloads;
import via.rider.util.KioskModeUserManager;
import via.rider.util.PermissionUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.ClientInfoFactory;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseStateMachineViewModel<
        State<?>> implements MapCameraListener, MapRouteListener, PaymentView, StateHandler {

    private ActivityProvider activityHost;

    private WalkingDirectionsController.WalkingRouteDrawer.RouteStartCallback routeChangeListener = this::onRouteStart;

    private View.OnClickListener clickListener = view -> onPrimaryClicked(view);
    private View.OnClickListener onSecondaryClickListener = view -> onSecondaryClicked(view);

    private class SuggestionsErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            try {
                // Rethrowing the error lets the catch clauses pick by runtime type. AuthError must
                // stay before APIError, because the broader clause would otherwise take auth
                // failures too.
                throw error;
            } catch (AuthError authError) {
                // Auth failures go to the state machine as an AuthErrorEvent instead of showing a
                // dialog.
                dispatchEventWithPayload(AuthErrorEvent.class, authError);
            } catch (APIError apiError) {
                // Any other API error shows an error dialog, and dismissing it also closes the
                // suggestions dialog if one is open.
                getActivityProvider().getActivity().showErrorDialog(apiError, (dialog, which) -> dismissSuggestions(dialog, which));
            }
        }
    }
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorDelegate().onError(error);
            hideProgressLayout();
            // The error dialog is shown only when a pickup marker exists. The error delegate and
            // progress hiding run in every case.
            if (getGoogleMapController().getPickupMarker() != null) {
                try {
                    // As in SuggestionsErrorListener, AuthError must be caught before APIError.
                    throw error;
                }  catch (AuthError authError) {
                    dispatchEventWithPayload(AuthErrorEvent.class, authError);
                } catch (APIError apiError) {
                    logger.debug("Cancel ride error");
                    getActivityProvider().getActivity().showErrorDialog(apiError, null);
                }
            }
        }
    }
}
