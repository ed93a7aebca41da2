package via.rider.viewmodel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import app.viewmodel.TransitionProvider;
import hall.georgia.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.ActivityProvider;
import via.rider.callbacks.RideRequestCallback;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ControllerDispatcher;
import via.rider.controllers.InRideController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.AnnouncementPopupDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.ride.RateLabel;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.GetConfigurationRequest;
import via.rider.frontend.request.GetPopupRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.HeadingLocation;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.util.ActivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.statemachine.State;

/**
 * View model behind the legacy map screen: it turns heartbeat responses into map, ride and
 * feedback UI, and queues welcome, announcement and deeplink messages so that only one is shown at
 * a time.
 */
public class LegacyMapViewModel extends BaseRiderViewModel<State<?>>
        implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private RideRouteVisualizer routeController;
}
