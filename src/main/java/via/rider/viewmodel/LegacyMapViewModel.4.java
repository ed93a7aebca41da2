package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mparticle.MParticle;
import hall.georgia.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import via.rider.activities.support.SupportCenterWebViewActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.MessageDialog;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.GotItAnnouncementDialog;
import via.rider.eventbus.event.ApiErrorEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.PersonalMeterInfoRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.states.ConfirmCancelProposalState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.util.ProfileUtils;
import via.rider.util.PermissionUtils;
import via.rider.util.DialogUtils;
import via.statemachine.State;
import via.rider.infra.interfaces.ActionCallback;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>>
        implements MapCameraListener,
                   MapRouteListener,
                   ToggleListener, r.a.o_2 {

    private int heartbeatDelayMillis = NO_RIDE_HEARTBEAT_DELAY;
    private GotItAnnouncementDialog announcementDialog;

    /**
     * Synchronized so a reset and a concurrent ride-state change do not interleave. With no
     * current ride id all local ride data is cleared and the supplier returns to VIA; with a ride
     * the ride is cancelled instead.
     */
    synchronized private void resetRideState() {
        if (!getRideRepository().getRideId().isPresent()) {
            LOG.debug("BOOK_FLOW, clearRideRepositories() 1");
            clearAllRepositories();
            LOG.debug("Calling sendExtraHeartbeat() 1");

            refreshLayout();

            resetDropoff();

            rideSupplier = RideSupplier.VIA;
        } else {
            cancelRide();
        }
    }
}
