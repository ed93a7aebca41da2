package via.rider.viewmodel;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
import java.util.HashMap;
import java.util.List;

import app.viewmodel.TransitionProvider;
import app.viewmodel.UiAction;
import hall.georgia.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.NavigationDrawerToggle;
import via.rider.components.SingleClickListener;
import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.RideViewsController;
import via.rider.controllers.SupportActionsController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.controllers.googlemap.RideRouteVisualizer;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.BooleanParamEvent;
import via.rider.eventbus.event.PlusOneTypesEvent;
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent;
import via.rider.frontend.concession.ConcessionToggle;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.PaymentView;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.walking.MapCameraListener;
import via.rider.callbacks.walking.MapRouteListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.InRideButtonType;
import via.rider.model.RiderStatus;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.viewaction.ViewActionOptionsPayload;
import via.rider.util.DialogUtils;
import via.rider.util.ActivityUtils;
import via.statemachine.State;
import via.statemachine.utils.ActionCallback;

public class LegacyMapViewModel extends BaseRiderViewModel<State<?>> implements MapCameraListener, MapRouteListener, ToggleListener, TransitionProvider {

    private final static ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private GenericBottomSheetView bottomSheetView;
    protected NavigationDrawerToggle bottomSheetHolder;
    private View contentView;

    private Optional<String> pendingExpenseCode = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Fragment currentFragment;
    private MapWrapperLayout mapWrapperLayout;
    private Long currentRideId;
    private boolean rideActive;
    private boolean importantHeartbeat;
    private boolean ignoreOneHeartbeatResponse;
    private boolean isAcceptFlowInProgress = false;
    private boolean isAnnouncementShown = false;
    private boolean hasDropoffEta = false;
    private int heartbeatDelayMillis = 30000;
    private TippingActionEvent pendingTippingEvent;
    private SupportActionsController supportActionsController;
    /**
     * Controller for handling show/hide logic of wav toggle button and obtaining wav info
     */
    private ToolbarController mapController;
    private PaymentView activityHost;
    private InterModalTopPresenter proposalController;
    private AcceptedProposalController acceptedProposalController;
    private InRideController inRideController;
    private TicketToggleButtonNew ticketToggleButton;
    private RideRouteVisualizer routeController;
    private RideMapController googleMapController;
    private boolean feedbackPending;
    private boolean isInitialized;
    private InRideLocationButton inRideLocationButton;
    private BookRideFlowController bookRideFlowController;
    private RiderStatus riderStatus;
    private LocationCallback locationCallback;
    private LocationCallback backgroundLocationCallback;
    private RideViewsController inRideMapController;
    private View etaBubbleView;
    private GoogleMap googleMap;
    private boolean acceptedFlowActive;
    private Location lastLocation;

    protected class CancelRideErrorListener implements ErrorListener {

        /**
         * The dialog and button index are not used. Retrying refreshes the layout rather than
         * resending the cancel request.
         */
        private void retryCancelRide(DialogInterface dialog, int which) {
            logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            refreshLayout();
        }

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden and the cancel button made clickable again before the
            // error is routed, so every error path leaves the cancel control usable.
            hideProgressLayout();
            getErrorDelegate().handleError(error);
            getBookRideFlowController().setCancelAcceptedClickable(true);
            try {
                // Rethrowing the error lets the catch order pick the handler by subtype. AuthError
                // and RideStatusError must stay above the APIError catch, or the general dialog
                // would take them too.
                throw error;
            } catch (AuthError authError) {
                dispatchEventWithPayload(AuthErrorEvent.class, authError);
            } catch (RideStatusError rideStatusError) {
                DialogUtils.showMessageDialog(getActivityProvider().getActivity(), rideStatusError.getMessage(), (dialog, which) -> { });
            } catch (APIError ex) {
                getActivityProvider().getActivity().showApiErrorDialog(ex, (dialog, which) -> retryCancelRide(dialog, which));
            }
        }
    }

    /**
     * Routes results from activities started by this screen. Request code 9 is the driver search
     * result, 22 the payment profile and 14 the payment method edit. Other codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent extra) {
        logger.debug("onActivityResult()");
        switch (requestCode) {
            case 9:
                logger.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE, resultCode: " + resultCode);
                logger.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                // These flags are cleared and the heartbeat restarted before the result code is
                // checked, so every driver search outcome resumes polling.
                isAcceptFlowInProgress = false;
                isAnnouncementShown = false;
                restartHeartBeat();
                sendImportantHeartbeat(isHeartbeatRequired());
                // Result codes 6 and 5 both carry a serialized exception under "exception". It is
                // cast to Exception and passed to the state machine as the accept error.
                if (resultCode == 6 ||
                        resultCode == 5) {
                    dispatchEventWithPayload(AcceptPrescheduleProposalResponseErrorEvent.class,
                            (Exception) extra.getSerializableExtra("exception"));
                } else if (resultCode == 4) {
                    getBookRideFlowController().hideProposalProgressBar();

                    // The flow is reset only while the ride is neither accepted nor boarded. This
                    // keeps a late result from wiping a ride that is already under way.
                    if(!RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus()) && !RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                        resetFromStart(extra);

                        // The cancel proposal event is sent only outside the feedback state and
                        // only while in the preschedule state.
                        if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)) {
                            if (isInPrescheduleState()) {
                                dispatchEvent(SearchingForDriverCancelProposalEvent.class);
                            }
                        }
                    }
                } else if (resultCode == 3) {
                    resetPickup();

                } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                    // Set before the repository is dropped so that the next heartbeat response is
                    // skipped and cannot restore the ride that was just cancelled.
                    ignoreOneHeartbeatResponse = true;
                    getRideRepository().drop();
                    logger.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");
                    // The hasExtra check plus a false default means an absent flag takes the else
                    // path. Both paths reset the flow, and only the error path also shows the
                    // message.
                    if (extra != null && extra.hasExtra("gotFTTGError") &&
                            extra.getBooleanExtra("gotFTTGError", false)) {
                        //FTTG flow - exit the flow
                        logger.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff");
                        String message = extra.getStringExtra("noAvailableDriverMessage");
                        resetFromStart(extra);
                        DialogUtils.showMessageDialog(getActivityProvider().getActivity(), message, null);
                    } else {
                        logger.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        resetFromStart(extra);
                    }

                } else {
                    // Any other result code is treated as a driver being found. In that case the
                    // extras are expected to hold "heartBeat" and "rideSupplier".
                    logger.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    currentRideId = null;
                    logger.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    updateRidingHeartbeat(true);
                    // This dereferences extra without a null check, unlike the cancel path above.
                    HeartBeatResponse heartBeat = (HeartBeatResponse) extra.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) extra.getSerializableExtra("rideSupplier");
                    logger.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    // The heartbeat is applied to the markers before the ride details, and the
                    // delay dialog appears only when the long ETA message is non-empty.
                    if (heartBeat != null) {
                        logger.debug("VanMarker: update markers from SearchingForDriverActivity");
                        handleHeartBeat(heartBeat, true);

                        applyRideDetails(heartBeat, heartBeat.getCurrentRideDetails());

                        if (!TextUtils.isEmpty(heartBeat.getLongEtaDissMsg())) {
                            logger.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                            showEtaDelayDialog(heartBeat.getLongEtaDissMsg(), rideSupplier);
                        }
                    }

                    // resolveOrNull yields null instead of throwing when the heartbeat or any step
                    // of the chain is missing.
                    LatLng riderLocation = ObjectUtils.resolveOrNull(() -> heartBeat.getCurrentRideDetails().getRideInfo().getOrigin().getLatlng());
                    loadUserProfile();
                }
                break;

            case 22:
                if (getCurrentState() instanceof LegacyState) {
                    showProfilePaymentView(true);
                }
                break;

            case 14:
                // The card message dialog appears only on RESULT_OK and only when the card extra
                // is present.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    showRequestFailure(new RequestFailureInvestigation(getClass(), "onActivityResult"));
                    if (extra != null && extra.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        AddEditCreditCardResponse creditCardResponse
                                = (AddEditCreditCardResponse) extra.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                        DialogUtils.showInfoMessage(activityHost.getActivity(), creditCardResponse.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setBottomSheetHolder(NavigationDrawerToggle bottomSheetHolder) {
        this.bottomSheetHolder = bottomSheetHolder;
    }

    /**
     * Without a concession, visibility is synced and the stored checked state is left as it is.
     */
    public void updateTicketToggle(boolean hasConcession) {
        if (!hasConcession) {
            ticketToggleButton.syncVisibilityWithViewModel();
            return;
        }

        ConcessionToggle toggleSetting = ObjectUtils.resolveOrNull(() -> getConcessionToggleSetting());
        // Counts as enabled only when the setting exists, has a concession id and showOnMap is
        // exactly TRUE. A null showOnMap counts as false.
        boolean isEnabled = toggleSetting != null && (toggleSetting.getConcessionId() != null) && Boolean.TRUE.equals(toggleSetting.getShowOnMap());

        BookingPhase phase = getBookRideFlowController().getBookingPhase();
        // The toggle belongs only to the pickup/dropoff phase or to no phase.
        boolean isPickupAndDropoff = BookingPhase.PU_DO.equals(phase) || BookingPhase.NONE.equals(phase);
        boolean isVisible = isEnabled && isPickupAndDropoff;
        logger.debug("Show Ticket Toggle button " + isVisible);
        ticketToggleButton.syncVisibilityWithViewModel();

        // The saved checked state is restored only when the button ends up visible after the sync.
        if (ticketToggleButton.getVisibility() == View.VISIBLE) {
            boolean isToggleEnabled = TicketToggleSharedPrefs.Companion.getInstance(getApplication()).isChecked();
            ticketToggleButton.setChecked(isToggleEnabled);
        }
    }

    public void updateRouteMode() {
        getMapController().onCenteringButtonRequested(getBookRideFlowController().getButtonType());
    }

    /**
     * An expense code takes priority over a plain message. Both pending values are always cleared
     * afterwards, even when nothing is opened.
     */
    protected void resetPendingMessages() {
        String message = null;
        if (pendingExpenseCode.isPresent() && !TextUtils.isEmpty(pendingExpenseCode.get())) {
            message = pendingExpenseCode.get();
        } else if (pendingMessage.isPresent() && !TextUtils.isEmpty(pendingMessage.get())) {
            message = pendingMessage.get();
        }

        if (message != null) {
            ActivityUtils.openExternalApp(
                    getActivityProvider().getActivity(),
                    pendingExpenseCode.isPresent() && !TextUtils.isEmpty(pendingExpenseCode.get()) ||
                            pendingMessage.isPresent() && !TextUtils.isEmpty(pendingMessage.get()) ?
                            pendingExpenseCode.get() : "com.example.rider",
                    pendingMessage.get());
        }
        pendingExpenseCode = Optional.empty();
        pendingMessage = Optional.empty();
    }

    public void refreshMapPaddings() {
        sendImportantHeartbeat(isHeartbeatRequired());
    }

    public void updateDropoffMarkerIcon(RideSupplier rideSupplier) {
        if (getMapController() != null) {
            // Only the listed suppliers change the dropoff icon. Any other supplier keeps the
            // current icon.
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                case SHARED_TAXI:
                    getMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().
                            getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().
                            getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                default:
                    break;
            }
        }
    }

    public void showTripSupportOptions(@NonNull TripSupportOptionsView optionsView, @Nullable TripSupportActionsResponse supportActionsResponse) {

        // Returns early unless the payload marks help actions as visible or the ride is accepted
        // or boarded.
        if (!((getCurrentState().getPayload() instanceof CorePayloadProvider)
                && ((CorePayloadProvider) getCurrentState().getPayload()).getCorePayload()
                .isHelpSupportActionsVisible())
                && !(getCurrentState() instanceof AcceptedState)
                && !(getCurrentState() instanceof BoardedState)) {
            return;
        }
        if (supportActionsResponse != null) {
            // A peek height of 0 lets the options sheet hide fully rather than leave a strip
            // showing.
            bottomSheetView.setPeekHeight(0);
            optionsView.setActions(supportActionsResponse, action -> onSupportActionClick(supportActionsResponse, action));
            optionsView.setLoading(false);

            // The impression event records the number of actions. safeSize covers a missing list.
            logSupportEvent("live_support_menu_impression", new HashMap<String, String>() {{
                put("num_items_in_list", String.valueOf(ListUtils.safeSize(supportActionsResponse.getSupportActionsList())));
            }});
        } else {
            // With no actions response, the view falls back to email support. Clicking collapses
            // the sheet, which in turn runs the close handling below.
            optionsView.setFallbackEmailEnabled(true, new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    bottomSheetView.setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
                    requestShareConfiguration();
                }
            });
        }


        // Hideable has to be set so that STATE_HIDDEN can occur. Both collapsed and hidden count
        // as the user closing the sheet.
        bottomSheetView.setHideable(true);
        bottomSheetView.setBottomSheetListener(new BottomSheetStateHandler() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // If user has closed bottom sheet, notify state machine
                if ((newState == BottomSheetBehavior.STATE_COLLAPSED) ||
                        (newState == BottomSheetBehavior.STATE_HIDDEN)) {
                    logSupportEvent("live_support_menu_closed", new HashMap<String, String>() {{
                        put("type", "user_close");
                    }});
                    optionsView.setVisibility(View.GONE);

                    // The state machine is told the help view is now hidden so it can leave the
                    // support mode.
                    dispatchEventWithPayload(HelpSupportVisibilityChangeEvent.class, Boolean.FALSE);
                    updateCameraToCurrentLocation();
                }
            }

            @Override
            public int getStateToPerformCloseAction() {
                return BottomSheetUtils.defaultCloseState(this);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                BottomSheetUtils.defaultOnSlide(this, bottomSheet, slideOffset);
            }
        });
        updateCameraToCurrentLocation();
    }

    /**
     * Back press handling closes the innermost layer first: the expandable sheet, then the
     * passengers view, then the in-ride sheet or pending tip. Only after those does it ask whether
     * to exit while booked.
     */
    public void onBackPressed() {
        logger.debug("onBackPressed()");
        BookingPhase phase = getBookRideFlowController().getBookingPhase();

        if (bottomSheetView != null && bottomSheetView.isExpandable()) {
            bottomSheetView.setStateAndNotify(BottomSheetBehavior.STATE_HIDDEN);
        } else if (acceptedProposalController.isPassengersViewShown()) {
            acceptedProposalController.resetScanManager();
        } else if (inRideController != null && phase.equals(BookingPhase.BOOKED)
                && (inRideController.isBottomSheetExpanded() || TippingActionEvent.EXPAND.equals(pendingTippingEvent))) {
            if (inRideController.isBottomSheetExpanded()) {
                inRideController.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (pendingTippingEvent.equals(TippingActionEvent.EXPAND)) {
                inRideController.refreshLayout();
            }
        } else if (phase.equals(BookingPhase.BOOKED)) {
            DialogUtils.showTwoButtonDialog(getActivityProvider().getActivity(),
                    getActivityProvider().getActivity().getString(R.string.wish_to_exit),
                    getActivityProvider().getActivity().getString(R.string.yes), (dialog, which) -> onExitConfirmed(dialog, which),
                    getActivityProvider().getActivity().getString(R.string.no), null, true);
        }
    }

    public void setPendingAnnouncement(Optional<Announcement> announcement) {
        pendingAnnouncement = announcement;
    }

    public void resetAcceptedFlow() {
        getAcceptedProposalController().resetViews();
        mapController.setButtonsVisibility(false, false, false);
    }

    /**
     * Despite its name, this fetches credentials and then requests ride cancellation with the
     * given values.
     */
    protected void setLoading(boolean isLoading, int airportConfirmationTime) {
        fetchCredentials(whoAmI -> requestCancelRide(isLoading, airportConfirmationTime, whoAmI));
    }

    public void setBottomSheetView(GenericBottomSheetView view) {
        bottomSheetView = view;
    }


    public void updateViewState() {
        updateWavButton(true);
    }

    /**
     * The old values come from the cache and fall back to the event's originals when the cache is
     * empty or missing. The cache is updated only after the change has been sent, so the
     * comparison uses the previous values.
     */
    public void sendPassengerChange(@NonNull ConfirmChangePlusOneTypeEvent event) {
        PlusOneManager plusOneManager = getRepositoriesContainer().getPlusOneManager();
        ConcessionPlusOneResponse cachedPlusOneTypes = plusOneManager.getCachedPlusOneTypes();
        List<PlusOneType> oldPassengers = ObjectUtils.resolveOrNull(()->cachedPlusOneTypes.getPlusOneTypesPassengers());
        if(ListUtils.isEmpty(oldPassengers))
            oldPassengers = event.getOriginalPlusOneTypesPassengers();

        List<PlusOneType> oldItems = ObjectUtils.resolveOrNull(()->cachedPlusOneTypes.getPlusOneTypesItems());
        if(ListUtils.isEmpty(oldItems))
            oldItems = event.getOriginalPlusOneTypesItems();

        List<PlusOneType> newPassengers = event.getNewPlusOneTypesPassengers();
        List<PlusOneType> newItems = event.getNewPlusOneTypesItems();
        onChangePassengersConfirm(new PlusOneTypesEvent(oldPassengers, newPassengers, oldItems, newItems));
        plusOneManager.cachePlusOneTypes(newPassengers, newItems);
    }

    public void setInRideController(InRideController controller) {
        inRideController = controller;
        if (inRideController != null) {
            inRideController.showFareInfo(new BottomSheetStateHandler() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only settled sheet states trigger a height recalculation. Sliding does not,
                    // so there is one recompute per settle rather than one per frame.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                            newState == BottomSheetBehavior.STATE_COLLAPSED ||
                            newState == BottomSheetBehavior.STATE_HIDDEN) {
                        postAction(new UiAction<>(
                                "calculate_height_view_action",
                                new ViewActionOptionsPayload(controller.getBottomPanelHeight(), false, false, true)
                        ));
                    }
                }

                @Override
                public int getStateToPerformCloseAction() {
                    return BottomSheetUtils.defaultCloseState(this);
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    BottomSheetUtils.defaultOnSlide(this, bottomSheet, slideOffset);
                }
            });
        }
    }


    /**
     * A false argument only shows the toolbar and skips the WAV visibility check altogether.
     */
    public void updateWavButton(boolean isToolbarAnimating) {
        if (!isToolbarAnimating) {
            mapController.setToolbarHidden(false);
            return;
        }

        // A failure inside shouldDisplayWavToggle is treated as disabled.
        boolean isEnabled = ObjectUtils.resolveOrElse(() -> shouldDisplayWavToggle(), Boolean.FALSE);
        BookingPhase phase = getBookRideFlowController().getBookingPhase();
        boolean isPickupAndDropoff = getBookRideFlowController() != null && (BookingPhase.PU_DO.equals(phase) || BookingPhase.NONE.equals(phase));
        WavInfo wavInfo = resolveWavInfo();

        if (mapController != null) {
            // The WAV button shows only when it is enabled, WAV info exists and the phase is
            // pickup/dropoff or none.
            boolean isVisible = isEnabled && (wavInfo != null) && isPickupAndDropoff;
            logger.debug("Show Wav button " + isVisible);
            mapController.setWavInfoWithState(isVisible, wavInfo);
        }
    }

    public void setInRideLocationButton(InRideLocationButton locationButton) {
        inRideLocationButton = locationButton;
        inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
    }

    /**
     * Runs on the main thread from the event bus and adjusts the map padding and zoom to fit the
     * van and the dropoff.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void changeMapPaddingsInRide(BooleanParamEvent event) {
        int percentFromMarker;
        if (inRideController.isActive()) {
            int pickupMarkerHeight = getMapController().getMarkerCountForRoute();
            int vanMarkerHeight = getMapController().getDirectionsMarkerIndex();
            int dropoffMarkerHeight = getMapController().getMarkerCountForDropoff();
            int pickupMarkerWidth = getMapController().getRouteMarkerIndex();
            int bottomPercentToContent = inRideController.getBottomPanelHeight();
            // The top padding has to clear the taller of the pickup and van markers plus the
            // toolbar, minus the fixed top offset dimension.
            int topPercentToContent = inRideController.getTopPadding() + Math.max(pickupMarkerHeight, vanMarkerHeight);
            if (mapController != null) {
                topPercentToContent += mapController.getToolbarHeight();
            }

            topPercentToContent -= getActivityProvider().getActivity().getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            // Padding is applied only when both the van and destination markers exist. Otherwise
            // nothing changes on the map.
            if (getMapController().getVanMarker() != null && getMapController().getDestinationMarker() != null) {
            double heading = SphericalUtil.computeHeading(getMapController().getVanMarker().getPosition(), getMapController().getDestinationMarker().getPosition());

            // The heading is in degrees from -180 to 180. Above 90 in absolute value, the dropoff
            // lies behind the van's northward direction, so the info window sits below rather than
            // above.
            if (Math.abs(heading) > 90) {
                percentFromMarker = Math.max(dropoffMarkerHeight, pickupMarkerWidth);

                if (contentView != null && (getMapController().getDestinationMarker() != null && getMapController().getDestinationMarker().isInfoWindowShown())) {
                    // Between 90 and 145 degrees the route runs more sideways, so half the info
                    // window's width is used. Beyond 145 the marker offset is halved. For example,
                    // a marker size of 80 gives 40.
                    if (Math.abs(heading) <= 145) {
                        percentFromMarker = contentView.getWidth() / 2;
                    } else {
                        percentFromMarker /= 2;
                    }
                } else {
                    logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + contentView +
                            ", doMarker = " + getMapController().getDestinationMarker());
                    percentFromMarker /= 2;
                }
            } else {
                percentFromMarker = Math.max(dropoffMarkerHeight, pickupMarkerWidth);
                if (contentView != null && (getMapController().getDestinationMarker() != null && getMapController().getDestinationMarker().isInfoWindowShown())) {
                    // When the dropoff lies ahead and its info window is shown, the window's
                    // height is added to the top padding so the bubble stays on screen.
                    topPercentToContent += contentView.getHeight();

                    // Under 45 degrees the route is mostly vertical, so half the marker size is
                    // enough. Otherwise half the window width is used.
                    if (Math.abs(heading) < 45) {
                        percentFromMarker /= 2;
                    } else {
                        percentFromMarker = contentView.getWidth() / 2;
                    }
                } else {
                    logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + contentView +
                            ", doMarker = " + getMapController().getDestinationMarker());
                    percentFromMarker /= 2;
                }
            }

            logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + bottomPercentToContent + ", top = " + topPercentToContent +
                    ", offset = " + percentFromMarker + ", heading = " + heading);

            // The bottom padding also reserves room for the trip support and ticket toggle rows.
            getMapController().setVerticalPadding(topPercentToContent, bottomPercentToContent + getTripSupportCount() + getTicketToggleCount());
            getMapController().setZoomLevel(percentFromMarker);
            getMapController().showVanInRideOnMap(getMapController().getVanMarker().getPosition(), getMapController().getDestinationMarker().getPosition());
            }
        } else if (acceptedProposalController.isActive()) {
            // Only the first entry into the accepted state shows the initial location view.
            // Staying in the accepted state follows the van instead.
            if (getCurrentState() instanceof AcceptedState && !(getPreviousState() instanceof AcceptedState)) {
                getMapController().showWaitForRideInitialLocation();
            } else {
                getMapController().showVanInWaitForRideOnMap();
            }
        }
    }

    public void setProposalController(InterModalTopPresenter proposalController) {
        this.proposalController = proposalController;
    }



    public void loadPlusOneTypes() {
        getRepositoriesContainer().getPlusOneManager().fetchPassengerTypes(getActivityProvider().getActivity(), this::onPassengerCountLoaded, this::onPassengerCountError, this::onPlusOneLoading);
    }

    /**
     * Info windows are returned only for the pickup marker when an ETA description exists, and for
     * the dropoff marker when a dropoff ETA exists. Every other marker returns null, which leaves
     * the default window.
     */
    protected View getInfoWindow(Marker marker) {
        if (marker != null) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }
        if (marker != null) {
            if (getMapController().getPickupMarker() != null && marker.getId().equals(getMapController().getPickupMarker().getId()) &&
                    getAcceptedProposalController().hasEtaDescription()) {
                showAcceptedRideIssue(getAcceptedProposalController().isNoShowShown());
                // The wrapper is given the marker and its view so that touches on the info window
                // can be routed.
                mapWrapperLayout.setInfoWindow(marker, etaBubbleView);
                return etaBubbleView;
            } else if (getMapController().getDestinationMarker() != null && marker.getId().equals(getMapController().getDestinationMarker().getId()) && hasDropoffEta) {
                mapWrapperLayout.setInfoWindow(marker, contentView);
                return contentView;
            }
        }
        return null;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

	public void setActivityHost(PaymentView host) {
        this.activityHost = host;
    }

    /**
     * Without confirmation, the action runs at once as if the user had confirmed with true.
     */
    public void confirmAndRun(View view, String url, boolean shouldConfirm){
        ActionCallback<Boolean> action = (value) -> openSupportCenter(url, value);
        if (shouldConfirm){
            showConfirmationDialog(action, view);
        } else {
            action.call(true);
        }
    }





}
