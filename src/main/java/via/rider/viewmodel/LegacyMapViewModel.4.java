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
import via.statemachine.utils.ActionCallback;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>>
        implements MapCameraListener,
                   MapRouteListener,
                   ToggleListener, r.a.o_2 {

    private static final ViaLogger LOG = ViaLogger.getLogger(LegacyMapViewModel.class);

    private static final int NO_RIDE_HEARTBEAT_DELAY = 30000;

    private static final String CHANGE_REASON_NO_RIDE = "No Ride";

    private static final int PERMISSIONS_REQUEST_CALL_PHONE_NUMBER = 4;

    private int heartbeatDelayMillis = NO_RIDE_HEARTBEAT_DELAY;

    private PaymentView activityHost;

    private Handler handler;
    private MapWrapperLayout mapWrapperLayout;
    private SupportActionsController supportActionsController;
    private EtaDelayDialog dialogController;
    private TextView doEtaText;
    private TextView titleTextView;
    private TicketToggleButtonNew ticketToggleButton;

    @SuppressWarnings("unused")
    private ConcessionViewModel ticketView;

    private TripSupportButtonNew tripSupportButton;

    private BookRideFlowController bookRideFlowController;
    private InterModalTopPresenter proposalController;
    private BoardingPassDialog boardingPassDialog;
    private GenericBottomSheetView bottomSheetView;
    private GotItAnnouncementDialog announcementDialog;

    private InRideController inRideController;
    private RideRouteVisualizer routeController;
    private ToolbarController mapController;
    private TripStateViewModel tripStateViewModel;
    private boolean acceptedFlowActive;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private boolean importantHeartbeat;
    private View infoView;
    private boolean cancellingRide;
    private MessageDialog inRideSheet;
    private boolean routeRequested;
    private boolean isPaused;

    private Optional<String> pendingDeeplinkMessage = Optional.empty();
    private RideSupplier rideSupplier = RideSupplier.VIA;

    private Integer cachedInteger;

    @Nullable private Long currentRideId;
    private @Nullable RideStatus rideStatus;

    private RiderStatus riderStatus;

    protected interface MapActionListener {
        void onCancel();
        void onConfirm();
    }

    private void handleSupportErrorDelayed(Handler handler, TripSupportOptionsView supportOptionsView, APIError error) {
        // The support error is handled one second later, not immediately.
        handler.postDelayed((() -> handleSupportActionsError(error, supportOptionsView)), 1000);
    }

    private void finishWithCancelResult(DialogInterface d, int which) {
        getActivityHost().getActivity().setResult(Activity.RESULT_CANCELED);
    }

    private void scheduleWelcomeMessage() {
        // The 150 ms delay posts the welcome message on the main thread rather than showing it
        // inline.
        ActivityUtil.scheduleOnMainThread(this::showWelcomeMessage, 150);
    }

    private void logRideStateProperty(@NonNull String event, @Nullable HashMap<String, String> properties) {
        AnalyticsLogger.logCustomProperty(event, MParticle.EventType.Other, new HashMap<String, String>() {
            {
               // The ride id falls back to the literal "null" so the property is always present in
               // the event.
               put("ride_id", getRideRepository().getRideId().isPresent() ? String.valueOf(getRideRepository().getRideId().get()) : "null");
                put("state", tripSupportButton.getIconStateForMParticle());
                put("phase", getScreenName());
                // Caller properties are added last, so they override ride_id, state or phase on
                // key clashes.
                if (properties != null && !properties.isEmpty()) {
                    putAll(properties);
                }
            }
        });
    }

    private void showProgressLayout() {
        LOG.debug("showProgressLayout()");
        setLoaderVisibility(View.VISIBLE);
    }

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

    private void checkBatteryEfficientMode() {
        // The prompt is offered only while efficient heartbeat is off, and the flag is set right
        // after showing it, so the popup appears at most once until the flag is cleared.
        if (!BatteryEfficientModeManager.getInstance().isEfficientHeartbeatEnabled()) {
            BatteryEfficientModeReason reason = getBatteryEfficientModeReason();

            // NONE means no reason applies, so efficient mode is stopped rather than offered.
            if (!BatteryEfficientModeReason.NONE.equals(reason)) {
                DialogUtils.showTwoButtonDialog(getActivityHost().getActivity(), reason.getDialogMessageString(getActivityHost().getActivity()),
                        getActivityHost().getActivity().getString(R.string.yes_turn_on), (dialog, which) -> confirmBatteryEfficientMode(reason, dialog, which),
                        getActivityHost().getActivity().getString(R.string.no_thanks), (dialog, which) -> onPickupMissedAcknowledged(dialog, which),
                        true);
                BatteryEfficientModeManager.getInstance().setEfficientHeartbeatEnabled(true);
                AnalyticsLogger.logCustomProperty("battery_efficient_mode_popup_shown", MParticle.EventType.Other, new HashMap<String, String>() {
                    {
                        put("battery_efficient_mode_reason", reason.name());
                    }
                });
            } else {
                stopBatteryEfficientMode();
            }
        }
    }

    private void onAddPaymentClicked(@SuppressWarnings("unused") View v) {
        if (ConnectivityUtils.isConnected(getActivityHost().getActivity())) {
            if (mapController.canHandleClick()) {
                AccessFromScreenEnum accessFromScreen = AccessFromScreenEnum.SetPickup;
                // The accepted-proposal screen takes precedence over in-ride when both report
                // active; SetPickup is the fallback.
                if (getAcceptedProposalController().isActive()) {
                    accessFromScreen = AccessFromScreenEnum.WaitForRide;
                } else if (inRideController.isActive()) {
                    accessFromScreen = AccessFromScreenEnum.InRide;
                }
                ProfileUtils.openPaymentMethods(getActivityHost().getActivity(), accessFromScreen, false, infoView);
            }
        } else {
            DialogUtils.showNoConnectionError(getActivityHost().getActivity());
        }
    }

    private void logPassengerCountChange(String newEvent, int origNumOfAdults, int newNumOfAdults,
                                         Long rideId, Long proposalPrice,
                                         @Nullable String stateRes, String origPaxCountDescription, String newPaxCountDescription,
                                         int origNumberOfExtraItems, int newNumberOfExtraItems,
                                         @Nullable String origExtraItemsDescription, @Nullable String newExtraItemsDescription) {
        Map<String, String> params = new HashMap<>();
        params.put("orig_pax", String.valueOf(origNumOfAdults));
        params.put("new_pax", String.valueOf(newNumOfAdults));
        params.put("ride_id", String.valueOf(rideId));
        // A present ride id means the change happened while waiting for the ride; otherwise it was
        // during pickup or dropoff selection. A null rideId is logged as the string "null".
        params.put("phase", rideId != null ? "wfr" : "set_pu_do");

        if (!TextUtils.isEmpty(origPaxCountDescription)) {
            params.put("orig_pax_types", origPaxCountDescription);
        }

        if (!TextUtils.isEmpty(newPaxCountDescription)) {
            params.put("new_pax_types", newPaxCountDescription);

        }

        if (!TextUtils.isEmpty(stateRes)) {
            params.put("user_selection", stateRes);
        }
        if (proposalPrice != null) {
            params.put("new_proposal_price", String.valueOf(proposalPrice));
        }

        params.put("orig_extra_items", String.valueOf(origNumberOfExtraItems));
        params.put("new_extra_items", String.valueOf(newNumberOfExtraItems));

        if (!TextUtils.isEmpty(origExtraItemsDescription)) {
            params.put("orig_extra_items_types", origExtraItemsDescription);
        }

        if (!TextUtils.isEmpty(newExtraItemsDescription)) {
            params.put("new_extra_items_types", newExtraItemsDescription);
        }

        AnalyticsLogger.logCustomProperty(newEvent, MParticle.EventType.Transaction, params);
    }

    private void updateBoardingPass(HeartBeatResponse response, RideDetails rideDetails) {
        if (response.getBoardingPass() != null) {
            boolean isNew = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new BoardingPassDialog(getActivityHost().getActivity());
                isNew = true;
            }
            // Without ride info the boarding pass is not refreshed, but an existing dialog may
            // still be displayed.
            if (rideDetails.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(response.getBoardingPass(), rideDetails.getRideInfo().getVanInfo());
            }
            // popUpDisplay is a boxed Boolean, so it is null-checked before unboxing. The dialog
            // pops up only when it was just created or has not been shown yet, so each heartbeat
            // does not reopen it.
            if (response.getBoardingPass().popUpDisplay() != null &&
                    response.getBoardingPass().popUpDisplay() &&
                    (isNew || !boardingPassDialog.wasShown())) {
                boardingPassDialog.setDismissible(true);
                boardingPassDialog.display(true);
            }
        } else {
            // A heartbeat without a boarding pass drops the dialog, so the next pass builds and
            // shows a fresh one.
            boardingPassDialog = null;
        }
    }

    private void showPopupIfMatching(String methodName, boolean showDontShowAgain, MapActionListener listener, GetPopupResponse response) {
        // A missing message, missing show method or a method other than the requested one counts
        // as "no popup" and confirms straight away, so the caller's flow continues.
        if (TextUtils.isEmpty(response.getPopupMessage()) || TextUtils.isEmpty(response.getShowMethod()) || !response.getShowMethod().equals(methodName)) {
            listener.onConfirm();
            return;
        }

        // Only the "post_book" method with the don't-show-again option gets a single OK popup;
        // every other match asks to confirm or cancel.
        if (response.getShowMethod().equals("post_book") && showDontShowAgain) {
            showOkPopup(response, listener);
        } else {
            showConfirmCancelPopup(response, listener);
        }
    }

    private void onBottomSheetToggled(Boolean isExpanded) {
        bottomSheetView.closeBottomSheet();
    }

    private void onWavReferralConfirmed(DialogInterface dialog, int which) {
        ActivityUtil.scheduleOnMainThread(this::handleWavSupportReferral, 150);
    }

    @SuppressLint("MissingPermission")
    private void callGenericNumber(String phoneNumber) {
        LOG.debug("Generic call: making call to " + phoneNumber);
        new PermissionUtils().requestPermissionsWithCallback(
                getActivityHost().getActivity(),
                PERMISSIONS_REQUEST_CALL_PHONE_NUMBER,
                granted -> dialPhoneNumber(phoneNumber, granted),
                PermissionUtils.CALL_PHONE_PERMISSIONS
        );
    }

    private void showWelcomeMessage() {
        if (pendingDeeplinkMessage.isPresent()) {
            LOG.debug("WELCOME_MESSAGE, Show ride message");
            DialogUtils.showMessageDialog(getActivityHost().getActivity(),
                pendingDeeplinkMessage.get(), (dialog, which) -> onRetryDialogClick(dialog, which)
            );
            // The pending message is cleared after showing so it appears only once.
            pendingDeeplinkMessage = Optional.empty();
        }
    }

    private void changeHeartBeatDelay(int heartBeatDelay, String logMessage) {
        LOG.debug("changeHeartBeatDelay() newHeartbeatDelay=" + heartBeatDelay + " changeReason=" +logMessage);
        // The heartbeat is restarted only when the delay actually changes, so repeated calls with
        // the same value cost nothing.
        if (heartbeatDelayMillis != heartBeatDelay) {
            heartbeatDelayMillis = heartBeatDelay;
            restartHeartBeat();
        }
    }

    private void handleSupportAction(@Nullable TripSupportAction tripSupportAction) {
        // A missing action or action id is ignored, so unknown or partial support entries do
        // nothing.
        if (tripSupportAction == null || tripSupportAction.getActionId() == null) {
            return;
        }

        switch (tripSupportAction.getActionId()) {
            case OpenFAQ:
                if (tripSupportAction.getAction() != null && tripSupportAction.getAction().getTripActionParameters() != null) {
                    supportActionsController.openSupportCenter(tripSupportAction.getAction().getTripActionParameters().getHelpCenterUrl(),
                            tripSupportAction.getAction().getTripActionParameters().getCategoryId());
                }
                break;
            case CallDriver:
                // An empty masked phone, including one that could not be resolved, shows the
                // cannot-call error instead of a call dialog.
                String maskedPhone = ObjectUtils.resolveOrElse(
                        () -> tripSupportAction.getAction().getTripActionParameters().getMaskedPhone(), "");
                if (!TextUtils.isEmpty(maskedPhone)) {
                    showGenericCallDialog(maskedPhone);
                } else {
                    DialogUtils.showErrorDialog(getActivityHost().getActivity(), getActivityHost().getActivity().getString(R.string.call_driver_impossible));
                }
                break;
            case OpenHelpCenter:
                showSupportPage(null, "live_support", false);
                break;
            case OpenChat:
                supportActionsController.openChat();
                break;
            case NativeWeb:
                String url = ObjectUtils.resolveOrNull(
                        () -> tripSupportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());
                if (!TextUtils.isEmpty(url)) {
                    // The toggle is turned on before launching the web view and off right after
                    // startActivitySlide returns.
                    onToggled(true);
                    getActivityHost().getActivity().startActivitySlide(
                            new Intent(getActivityHost().getActivity(), SupportCenterWebViewActivity.class) {{
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                                        getActivityHost().getActivity().getString(R.string.support_title));
                            }}
                    );
                    onToggled(false);
                }
                break;
            default:
                break;
        }
    }

    private void onChangePersonaClicked(@SuppressWarnings("unused") View v) {
        if (ConnectivityUtils.isConnected(getActivityHost().getActivity())) {
            if (mapController.canHandleClick()) {
                changePersona();
            }
        } else {
            DialogUtils.showNoConnectionError(getActivityHost().getActivity());

        }
    }

    private void checkActivePersonaChanged(Long activePersonaIdBeforeGetAccount, Long activePersonaIdAfterGetAccount,
                                           GetAccountResponse response) {
        // The persona-changed event fires based only on the id held before the account call; the
        // id after it appears in the log only.
        if (ProfileUtils.isOtherPersona(activePersonaIdBeforeGetAccount)) {
            LOG.info(
                    String.format("After get account verified that Active Persona changed in HB from %s to %s",
                            activePersonaIdBeforeGetAccount, activePersonaIdAfterGetAccount));
            dispatchEvent(OnActivePersonaChangedEvent.class);
        }
    }

    private void dispatchHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean afterLoginOrSubscribe) {
        if (getErrorDelegate() != null) {
            getErrorDelegate().onHeartBeatResponse(heartBeatResponse, afterLoginOrSubscribe);
        }

        if (getViewController() != null) {
            getViewController().onHeartBeatResponse(heartBeatResponse, afterLoginOrSubscribe);
        }

        if (getMapController() != null) {
            getMapController().onHeartBeatResponse(heartBeatResponse, afterLoginOrSubscribe);
        }
    }

    private void updateProposalState(@Nullable HeartBeatResponse heartBeatResponse) {
        boolean isStateMachineProposalsSpinnerMode = resolveInterfaceOrDefault(
                OptionalSpinnerStateInterface.class, OptionalSpinnerStateInterface::isSpinnerMode, Boolean.FALSE);
        ObjectUtils.isInstanceOfAny(ProposalsListState.class);

        // Heartbeat data reaches the proposal, accepted and in-ride controllers only outside
        // spinner mode and outside the proposal-list, timeslot and confirm-cancel states; in those
        // states the top proposal view is hidden instead.
        if (!isStateMachineProposalsSpinnerMode && !ObjectUtils.isInstanceOfAny(getCurrentState(), ProposalsListState.class,
                PrescheduleProposalsListState.class,
                PrescheduleTimeslotsState.class,
                RequestingTimeslotsMethodsState.class,
                ConfirmCancelPrescheduledProposalState.class,
                ConfirmCancelProposalState.class)) {

            proposalController.update(heartBeatResponse);
            getAcceptedProposalController().onHeartBeatResponse(heartBeatResponse);
            inRideController.onHeartBeatResponse(heartBeatResponse);
        } else {
            proposalController.hide();
        }
    }

    private void handleAuthError(MapActionListener listener, APIError error) {
        if (error instanceof AuthError) {
            dispatchEventWithPayload(AuthErrorEvent.class, error);
        } else {
            listener.onConfirm();
        }
    }

    private void recheckBatteryEfficientMode(DialogInterface dialog, int which) {
        checkBatteryEfficientMode();
    }

    private void checkConnection(@NonNull ActionCallback<Boolean> action, View view) {
        if (!ConnectivityUtils.isConnected(getActivityHost().getActivity())) {
            // The view is made unclickable while the no-connection dialog is open so it cannot be
            // tapped again, and it is re-enabled when the dialog is dismissed; the action then
            // receives false.
            if (view != null) {
                view.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(getActivityHost().getActivity(), (dialog, which) -> {
                if (view != null) {
                    view.setClickable(true);
                }
                action.call(false);
            });
        } else {
            action.call(true);
        }
    }

    private void handleAccountResponse(GetAccountResponse response) {
        if (response != null) {
            applyAccountResponse(response);

            showDeeplinkMessage(response.getMessage());

            // The message is shown once, then cleared and saved so it is not shown again on the
            // next account load.
            if (!TextUtils.isEmpty(response.getMessage())) {
                response.setMessage("");
                getRepositoriesContainer().getAccountRepository().save(response);
            }
        }
    }

    private r.a.u resolveAcceptedInterModalAction(AcceptedState state) {
        InterModalData interModalData = ObjectUtils.resolveOrNull(
                () -> HeartBeatManager.getInstance().getLastResponse().getInterModalData());

        // Without intermodal data from the last heartbeat no action is built and null is returned;
        // callers must handle null.
        if (interModalData != null) {
            return buildRideDetailsAction(interModalData);
        }
        return null;
    }

    private void onPricingNoConnection(DialogInterface dialog, int which) {
        LOG.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = true");
        getBookRideFlowController().setPickupClickable(true);
        currentRideId = null;
        getBookRideFlowController().hideProposalControls();
        resetDropoff();
    }

    private void onSupplierNumberClicked(RideSupplier amsSupplier, String maskedNumber) {
        logMaskedNumberClick(maskedNumber, amsSupplier);
    }

    private void activateStateHolder(){
        tripStateViewModel.getStateHolder().activate();
        if (getViewController() != null) {
            getViewController().onActivated();
        }
    }

    private void hideAllLayouts(boolean resetRideUi) {
        LOG.debug("Hide all layouts");
        hideProgressLayout();
        getAcceptedProposalController().hide(true);
        getErrorDelegate().hideAllViews();
        if (getViewController() != null) {
            getViewController().hideViews();
        }
        if (resetRideUi) {
            hideRideInfo();
            resetRideControllerUi();
        }
    }

    private void deactivateStateHolder() {
        tripStateViewModel.getStateHolder().deactivate();
    }

    private void hideAllLayoutsExceptRideInfo() {
        LOG.debug("Hide all layouts except ride info");

        hideProgressLayout();
        getAcceptedProposalController().hide(false);
        getErrorDelegate().hideAllViews();
    }

    private void dispatchTippingResponse(TippingResponse response) {
        getErrorDelegate().onTippingLoaded(response);
    }

    private void onExitDialogConfirmed(DialogInterface dialog, int which) {
        getActivityHost().exit();
    }

    private r.a.u resolveBoardedInterModalAction(BoardedState state) {
        InterModalData interModalData = ObjectUtils.resolveOrNull(
                () -> state.getPayload().getHeartBeatResponse().getInterModalData());

        if (interModalData != null) {
            return buildRideDetailsAction(interModalData);
        }
        return null;
    }

    private ConcessionToggle loadConcessionToggle() {
        return getRepositoriesContainer().getAppConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }

    private void requestPersonalMeterInfo(DurationEvent e, WhoAmI whoAmI) {
        new PersonalMeterInfoRequest(e.getDuration(), whoAmI, getCityId(), getClientInfo(),
                        this::handlePersonalMeterInfo,
                        this::handleGenericError)
                .send();
    }

    private void clearAllRepositories() {
        clearRepositories(true);
    }

    private void resetRideControllerUi() {
        if (getViewController() != null) {
            getViewController().resetUi();
        }
    }

    private void clearRepositories(boolean keepMarkersAndPolyline) {
        if (getRideRepository() != null) {
            getRideRepository().drop();
        }
        if (getViewController() != null) {
            getViewController().clearRideData();
        }
        getRepositoriesContainer().getRideDetailsRepository().drop();
        if (keepMarkersAndPolyline) {
            // Set together with clearing markers, so a full clear always leaves cachedInteger at
            // 1.
            cachedInteger = 1;
            getRepositoriesContainer().getMarkersRepository().clear();
        }
        getRepositoriesContainer().getPolylineRepository().drop();
    }

    private void hideRideInfo() {
        acceptedFlowActive = false;

        if (getViewController() != null) {
            getViewController().hideRideInfo();
            getViewController().hideRideStatus();
        }

        getAcceptedProposalController().setAcceptedProposal(null);

        mapWrapperLayout.hideTalkBack();
    }

    private void dismissErrorDialog(APIError error, DialogInterface dialog, int which) {
        // The sheet reference is nulled whether or not it was open, then the error is posted for
        // other listeners.
        if (inRideSheet != null) {
            inRideSheet.close();
        }
        inRideSheet = null;
        getEventBus().post(new ApiErrorEvent(error));
    }

    private void updateTicketToggle(Integer personaId, GetConcessionsResponse concessionsResponse) {
        if (concessionsResponse != null) {
            boolean isToggled = false;

            List<Integer> concessionPersonaIds = concessionsResponse.getConcessionIds();
            // An empty or null concession list leaves the toggle off; the button and stored
            // preference are always updated together.
            if (!ListUtils.isEmpty(concessionPersonaIds)) {
                isToggled = concessionPersonaIds.contains(personaId);
            }

            ticketToggleButton.setChecked(isToggled);
            TicketToggleSharedPrefs.Companion.getInstance(getApplication()).setChecked(isToggled);
        }
    }

    private void dismissAnnouncementDialog() {
        // Only a dialog that is currently showing is dismissed; a null dialog is ignored.
        if (announcementDialog != null && announcementDialog.isShowing()) {
            announcementDialog.dismissIfShowing();
        }
    }

    private void handleEmptyRideDetails() {
        LOG.debug("HB_RIDE_STATUS, onEmptyRideDetails");
        // Guarding here avoids even the debug log when the no-ride delay is already in effect;
        // changeHeartBeatDelay would skip the restart anyway.
        if (heartbeatDelayMillis != NO_RIDE_HEARTBEAT_DELAY) {
            changeHeartBeatDelay(NO_RIDE_HEARTBEAT_DELAY, CHANGE_REASON_NO_RIDE);
        }
        // A showing rating dialog or an absent ride id skips the cleanup below, so the ride stays
        // in the repositories while the rider is rating it.
        if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || (getRideRepository().getRideId() == null ||
                getRideRepository().getRideId().equals(Optional.empty()))) {
            isPaused = false;
        } else {
            // The -1 sentinel marks "no ride id"; it is never reached as a real id because the
            // branch above already filtered the empty case.
            long rideId = getRideRepository().getRideId().isPresent() ? getRideRepository().getRideId().orElse(null) : -1;

            if (rideId != -1) {
                Optional<WhoAmI> whoAmI = getRepositoriesContainer().getCredentialsRepository().getCredentials();
                // Without credentials the last ride id is not recorded, but the rest of the
                // cleanup still runs.
                if (whoAmI.isPresent()) {
                    long personaId = whoAmI.get().getId();
                    SerializableUserHelpInfo userHelpInfo = getUserHelpInfoRepository().getUserHelpInfoById(personaId);
                    // Existing help info is updated in place; otherwise a new record is created
                    // for this persona, so each persona keeps one entry.
                    if (userHelpInfo != null) {
                        userHelpInfo.setLastRideId(rideId);
                        getUserHelpInfoRepository().updateUserHelpInfo(personaId, userHelpInfo);
                    } else {
                        userHelpInfo = new SerializableUserHelpInfo(personaId);
                        userHelpInfo.setLastRideId(rideId);
                        getUserHelpInfoRepository().add(userHelpInfo);
                    }
                }
            }
            rideSupplier = RideSupplier.VIA;

            inRideController.setBottomSheetEnabled(true);
            // isPaused marks a rebooking; in that case pickup is kept and only the flag is
            // cleared.
            if (!isPaused) {

                resetPickup();

            } else {
                LOG.debug("Rebooking state");
                isPaused = false;
            }
            getRepositoriesContainer().getRideInfoRepository().drop();
            // false keeps markers and the cached value, unlike clearAllRepositories, which clears
            // markers too.
            clearRepositories(false);
        }

        getActivityHost().setScreenState(0);
        // The proposal state flag is set to the inverse of whether the current state is a
        // ProposalState.
        setProposalStateActive(!(getCurrentState() instanceof ProposalState));
    }

}
