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
    private static final ViaLogger logger22 = ViaLogger.getLogger(LegacyMapViewModel.class);

    private BookRideFlowController bookRideFlowController;
    private RideViewsController inRideMapController;
    private RideRouteVisualizer routeController;

    private LocationCallback locationCallback;
    private Location lastLocation;

    private RiderStatus riderStatus;
    private TextView titleTextView;

    private String feedbackMessage;
    private boolean feedbackSubmitted;

    private SuggestionsDialog suggestionsDialog;
    private MessageDialog cancelDialog;

    private RateYourRideAndTippingDialog rateYourRideDialog;

    private boolean pendingRequest;

    private boolean heartBeatPending;
    private boolean hasPendingRideUpdate;

    private Integer cachedConcessionId;

    private Optional<String> pendingExpenseCode = Optional.empty();

    private ActivityProvider activityHost;

    /**
     * Handles a successful feedback submission for the ride id captured when the listener was
     * created.
     */
    protected class AddFeedbackListener implements ResponseListener<AddRideFeedbackResponse> {

        private long rideId;

        public AddFeedbackListener(long rideId) {
            this.rideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            getRepositoriesContainer().getRideFeedbackRepository().setFeedbackSent(rideId);
            // Clears any earlier message first. It is set again below only when the response
            // carries non-empty text.
            feedbackMessage = null;
            hideProgressLayout3();
            feedbackSubmitted = true;
            Optional<WhoAmI> optionalWhoAmI = getRepositoriesContainer().getCredentialsRepository().getCredentials();
            if (optionalWhoAmI.isPresent()) {
                long accountId = optionalWhoAmI.get().getId();
                SerializableUserHelpInfo userHelpInfo = getRepositoriesContainer().getUserHelpInfoRepository()
                        .getUserHelpInfoById(accountId);
                if (userHelpInfo != null) {
                    // -1 replaces the stored last ride id once feedback for that ride has been
                    // sent.
                    userHelpInfo.setLastRideId(-1L);
                    getRepositoriesContainer().getUserHelpInfoRepository().updateUserHelpInfo(accountId, userHelpInfo);
                }
            }
            if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                feedbackMessage = response.getFeedbackResponseText();
                boolean shouldShowThankYou = false;
                // When the concession id is positive and the response has feedback options, the
                // result is passed on without the thank-you dialog.
                if (cachedConcessionId > 0 &&
                        response.getRiderFeedbackDetailsOptions() != null &&
                        response.getRiderFeedbackDetailsOptions().getOptions() != null) {

                    logger22.info("Ride feedback message = " + feedbackMessage);

                    onRideFeedbackResult(rideId, response.getRiderFeedbackDetailsOptions(), shouldShowThankYou);
                } else {
                    // The thank-you dialog is shown only for concession id 5 when nothing is
                    // selected in the selection repository.
                    if (cachedConcessionId == 5 && !getRepositoriesContainer().getSelectionRepository().isSelected()) {
                        shouldShowThankYou = true;
                    }
                    onRideFeedbackResult(
                            rideId,
                            response.getRiderFeedbackDetailsOptions(),
                            shouldShowThankYou
                    );
                    if(shouldShowThankYou) {
                        DialogUtils.showMessageDialog(
                                getActivityProvider().getActivity(),
                                getActivityProvider().getActivity().getString(R.string.rate_thank_you),
                                response.getFeedbackResponseText(),
                                getActivityProvider().getActivity().getString(R.string.ok));
                    }
                }
            } else {
                // With no response text there is no dialog. The flag passed on is true only for
                // concession id 5.
                onRideFeedbackResult(
                        rideId,
                        response.getRiderFeedbackDetailsOptions(),
                        cachedConcessionId != 5 ? false : true
                );
            }
        }
    }

    private class FeedbackDetailsListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(final RideFeedbackDetailsResponse response) {
            // The suggestions dialog is dismissed only if the activity is still alive and the
            // dialog is actually showing.
            if (!getActivityProvider().getActivity().isFinishing()
                    && suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.dismiss();
            }

            // A null or empty feedback text is reported as a request failure, and no alert is
            // shown.
            if (response.getFeedbackText() == null || TextUtils.isEmpty(response.getFeedbackText())) {
                showRequestFailure(new RequestFailureInvestigation(FeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
                return;
            }

            DialogUtils.showAlertDialog(
                    getActivityProvider().getActivity(),
                    response.getFeedbackText(),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // reports this click listener's own class
                            showRequestFailure(
                                    new RequestFailureInvestigation(getClass(),
                                            "OnRideFeedbackDetailsResponse::showAlertDialog"));
                        }
                    });
        }
    }

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // The current pending flag is passed along with the response, so the handler knows
            // whether a heartbeat was outstanding.
            handleHeartBeat(response, heartBeatPending);
        }

    }

    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // Delegate error to main controller to handle
            final ControllerDispatcher errorDelegate = getErrorDelegate();
            if (null != errorDelegate) {
                errorDelegate.handleError(error);
            }

            // Delegate error to possible sub view controller to handle
            final BaseViewController subViewController = getMapController2();
            if (null != subViewController) {
                subViewController.handleError(error);
            }
            // Rethrowing lets the catch order pick a handler by error type. Subclasses must stay
            // ahead of the APIError catch, or they would fall into the generic log line. AuthError
            // is caught first so it always becomes an AuthErrorEvent.
            try {
                throw error;
            } catch (final AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (final UnsupportedAppVersion e) {
                logger22.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (final TException e) {
                logger22.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (final APIError e) {
                logger22.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    protected class CancelErrorListener implements ErrorListener {

        private void onRideErrorAcknowledged(DialogInterface dialog, int which) {
            onCancelRideFailed();
        }

        private void onServerErrorAcknowledged(DialogInterface dialog, int which) {
            onCancelRideFailed();
        }

        private void onApiErrorAcknowledged(DialogInterface dialog, int which) {
            // Submit state is reset only while the dialog is showing, so the rider can retry after
            // a generic API error.
            if (isDialogShowing()) {
                rateYourRideDialog.resetSubmitState();
            }
        }

        @Override
        public void onErrorResponse(final APIError error) {
            // The progress layout is hidden before any dialog is shown, so no branch leaves it up
            // behind an error.
            hideProgressLayout3();
            // Same rethrow dispatch as the heartbeat handler. AuthError goes to the state machine.
            // Ride-level errors, server errors and other API errors each get their own
            // acknowledgement action.
            try {
                throw error;
            } catch (final AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (final NoSuchRide | RideStatusError e) {
                DialogUtils.showAlertDialog(
                        getActivityProvider().getActivity(), e.getMessage(),
                        (dialog, which) -> onRideErrorAcknowledged(dialog, which));
            } catch (final TException e) {
                getActivityProvider().getActivity().showApiErrorDialog(
                        e,
                        (dialog, which) -> onServerErrorAcknowledged(dialog, which));
            } catch (final APIError e) {
                getActivityProvider().getActivity().showApiErrorDialog(
                        e,
                        (dialog, which) -> onApiErrorAcknowledged(dialog, which));
            }
        }

    }

    protected class CancelDetailsListener implements
            ResponseListener<GetCancellationDetailsResponse> {

        private void onCancelRideConfirmed(DialogInterface dialog, int which) {
            cancelRide();
        }

        private void onKeepRideConfirmed(DialogInterface dialog, int which) {
            // Choosing to keep the ride makes the cancel action clickable again.
            getBookRideFlowController().setCancelAcceptedClickable(true);
        }

        @Override
        public void onResponse(final GetCancellationDetailsResponse response) {
            hideProgressLayout3();
            // The delegate receives the response before the null checks below, so it may be given
            // a null response.
            getErrorDelegate().handleCancellationDetails(response);
            // Both strings default to empty. For example, a null explanation leaves the details
            // empty and sets the title. A non-empty explanation fills the details and leaves the
            // title empty.
            String messageTitle = "";
            String messageDetails = "";
            if (null != response && null != response.getCancellation() && null != response.getCancellation().getFeeExplanation()) {
                messageDetails = response.getCancellation().getFeeExplanation();
            }
            // TextUtils.isEmpty treats null and "" alike, so the default title appears whenever
            // there is no fee explanation.
            if (null != response && null != response.getCancellation() && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())) {
                messageTitle = getActivityProvider().getActivity().getResources().getString(R.string.cancel_ride_dialog_title);
            }

            // The dialog is kept in a field so it can be reached after it is shown.
            cancelDialog = DialogUtils.showConfirmationDialog(
                    getActivityProvider().getActivity(),
                    messageTitle,
                    messageDetails,
                    getActivityProvider().getActivity().getString(R.string.yes),
                    (dialog, which) -> onCancelRideConfirmed(dialog, which),
                    getActivityProvider().getActivity().getString(R.string.no),
                    (dialog, which) -> onKeepRideConfirmed(dialog, which),
                    false);
        }
    }

    private class SuggestionsErrorListener implements ErrorListener {

        /**
         * The click state is reset only while the suggestions dialog is still showing, so the
         * rider can tap a suggestion again after the error.
         */
        private void onErrorAcknowledged(DialogInterface dialog, int which) {
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.resetClickState();
            }
        }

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
