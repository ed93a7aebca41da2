package via.rider.viewmodel;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mparticle.MParticle;
import java.util.HashMap;
import java.util.Objects;

import app.viewmodel.TransitionProvider;
import app.viewmodel.TransitionResolver;
import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.logs.trip.TripAnalyticsLog;
import via.rider.components.CurrentLocationButton;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.SingleClickListener;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.GotItAnnouncementDialog;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.NameEvent;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.AppSettings;
import via.rider.managers.HeartBeatManager;
import via.rider.model.MapZoomChange;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.util.ProfileUtils;
import via.rider.util.LocationTracker;
import via.rider.util.DateUtils2;
import via.rider.util.ImagePickerUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ActivityUtils;
import via.rider.util.AldabexTracker;
import via.statemachine.Event;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {
    private WalkingDirectionsController.RouteUpdater.RouteStartCallback routeChangeListener = this::onRouteStarted;

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // if result is ok and the requestCode is correct
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An OK result with data for request code 16 is consumed here. Any other result goes
            // to the base class.
            switch (requestCode) {
                case 16:

                    return true;
            }
        }

        return super.handleActivityResult(requestCode, resultCode, data);

    }

    protected class CancelRideErrorListener2 implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            LegacyMapViewModel.this.getErrorDelegate().handleCancelError(error);
            hideProgressLayout3();

            // When the map is gone, no error is shown, although the error delegate and progress
            // layout have already been handled.
            if (LegacyMapViewModel.this.getMapController2()
                    .getMap() == null) {
                return;
            }

            // Rethrowing the error lets the catch clauses dispatch on its subtype. AuthError must
            // be caught before the general APIError.
            try {
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (APIError e) {
                LOG.debug("Cancel ride error");
                getActivityProvider().getPaymentActivity().showErrorDialog(e, null);
            }
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {

            hideProgressLayout3();

            LegacyMapViewModel.this.getErrorDelegate().handleCancelFailure(error);
            // The failure flag is set before the dialogs, so the booking flow knows a cancel
            // failed whichever error type arrives.
            getBookRideFlowController().setCancelRideFailed(true);
            try {
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(getActivityProvider()
                        .getPaymentActivity(), e.getMessage(), (dialog, which) -> {
                });
            } catch (APIError e) {
                getActivityProvider().getPaymentActivity()
                        .showErrorDialog(e, (dialog, which) -> {
                            retryCancelRide(dialog, which);
                        });
            }
        }
    }
}
