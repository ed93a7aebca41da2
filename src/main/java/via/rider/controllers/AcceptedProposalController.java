/*
 * Drives the wait-for-ride drawer once a proposal is accepted: it fills an AcceptedProposalView
 * from ride data, shows or hides it, and turns drawer and scan actions into event-bus posts and
 * analytics logs. drawAcceptedRideInfo is the main entry and ends in showView (or in the
 * reassigning animation), while hideView clears the per-ride fields and pads the map for the
 * hidden drawer. Bottom-sheet callbacks reach onStateChanged, which cancels the optional
 * auto-collapse timer started by showView and logs expanded or collapsed changes. The QR boarding
 * flow wires the scan, manual-entry, retry and contact-support listeners to private handlers.
 * Those handlers either compare the code on the device or post it for server validation.
 */
package via.rider.controllers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mparticle.MParticle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hall.georgia.R;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.trip.TripDetailsBannerImpressionAnalyticsLog;
import via.rider.components.BarcodeAnalyzer;
import via.rider.components.CustomButton;
import via.rider.components.SingleClickListener;
import via.rider.components.map.AcceptedProposalTopView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.ConfirmationRequester;
import via.rider.callbacks.walking.AcceptProposalListener;
import via.rider.callbacks.walking.VoidCallback;
import via.rider.eventbus.event.BoardingPassClickEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.TextFlagEvent;
import via.rider.eventbus.event.VisibilityEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.DriverState;
import via.rider.frontend.entity.ride.DriverStateType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.tracking.AnalyticsDeduplicator;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlusOneManager;
import via.rider.managers.HeartBeatManager;
import via.rider.refactoring.activity.AddressSelectionCallbacks;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.PermissionUtils;
import via.rider.util.PersonNameFormatter;

/**
 * The controller of the wait_for_ride window.
 */
public class AcceptedProposalController extends BaseViewController<AcceptedProposalView> implements AcceptProposalListener, BottomSheetStateHandler {
    protected static final ViaLogger LOG = ViaLogger.getLogger(AcceptedProposalController.class);

    /**
     * Last pickup ETA text. drawAcceptedRideInfo compares it with the incoming text to decide
     * whether to re-announce it to accessibility services.
     */
    protected String etaDescription;
    /**
     * Set on each non-reassigning draw to whether the ride data carries a non-empty driver image
     * link.
     */
    private boolean hasDriverImage = false;
    protected RideSupplier rideSupplier;
    /**
     * Guards the no-show impression log so it fires once per stretch in which secondsToNoShow
     * stays at 0. It is cleared as soon as a draw reports anything else.
     */
    private boolean noShowShown = false;
    /**
     * Value reported as interaction_type in the drawer log. autoCollapseDrawer sets it to
     * "automatic", and onStateChanged resets it to "swipe" after each logged change.
     */
    private String interactionType ="swipe";
    /**
     * Passenger count from the last draw, 0 when absent. hideView resets it to 0.
     */
    private int passengerCount;
    protected Activity activity;
    /**
     * Optional companion view that is kept hidden whenever the drawer is shown or hidden. It stays
     * null when the two-argument constructor is used, and every use checks for that.
     */
    private View sheetView;

    /**
     * Ride id used only in the image-failure analytics. The scan logs read the id from
     * RideRepository instead.
     */
    private Long rideId;

    /**
     * Debounces the call-driver tap. It is set on the first tap and cleared only by
     * onDriverPopupShown, so further taps post nothing until then.
     */
    private boolean callDriverClicked;

    /**
     * True once the scan popup has been opened in the current shown period. It makes
     * onScanPopupRequested open the popup only once.
     */
    private boolean scanPopupShown = false;

    private Double bottomSheetOffset;

    private LatLng lastLocation;

    /**
     * Pending auto-collapse timer. It is null when none is scheduled.
     */
    private Disposable autoHideTimer;

    private ABTestingRepository abTestingRepository;

    /**
     * Wall-clock millis of the last ETA announcement. It starts at 0, so the first draw always
     * announces.
     */
    private long lastAnnounceTime;

    /**
     * Delegates to the two-argument constructor first, so the view is wired before the companion
     * sheet view is stored.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView acceptedProposalView, View sheetView, Activity activity) {
        this(acceptedProposalView, activity);
        this.sheetView = sheetView;
    }

    /**
     * Registers this controller as the view's bottom-sheet state callback; that interface brings
     * in onStateChanged and onSlide. The A/B repository is built once here and read by showView.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view, Activity activity) {
        super(view);
        abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        view.setBottomSheetStateCallback(this);
        this.activity = activity;
    }

    /**
     * Safe to call with no timer pending. Nulling the field lets showView schedule a new timer.
     */
    private void cancelAutoHideTimer() {
        LOG.debug("WFR_BottomSheet: dispose bottom sheet autohide timer");
        if (autoHideTimer != null) autoHideTimer.dispose();
        autoHideTimer  = null;
    }

    /**
     * Marks the next state change as automatic, so the drawer interaction log reports it.
     * onStateChanged then resets the type to "swipe".
     */
    private void autoCollapseDrawer() throws Exception {
        interactionType = "automatic";
        getView().setLockedBottomSheetState(4, false);
    }

    /**
     * The state setup and timer run only on the transition from hidden to visible, so repeated
     * draws while visible do not restart the auto-collapse countdown. The ride info, sheet hiding,
     * boarding-pass listener and map padding are refreshed on every call.
     */
    @Override
    public void showView() {
        if (!isViewVisible()) {
            LOG.debug("WFR_BottomSheet: autohide timer");
            // The starting drawer state depends on whether the driver image is currently visible
            // in the view.
            int currentState = getView().isDriverImageVisible() ? 4 : 3;
            ViaRiderApplication.getInstance().getEventBus().post(new VisibilityEvent(true));
            // Any earlier timer is disposed before a new one may be scheduled, so at most one
            // auto-collapse is pending.
            cancelAutoHideTimer();
            getView().setInitialBottomSheetState(currentState);
            getView().setLockedBottomSheetState(currentState, false);
            // Only with the collapse_cancel_ride_drawer flag on does the drawer collapse by
            // itself. The delay in seconds comes from drawer_auto_collapse_time_in_sec, or
            // RiderConsts.minDelay by default, and the collapse runs on the main thread. A user
            // swipe first reaches onStateChanged, which disposes the timer.
            if (abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false)) {
                autoHideTimer = Completable.timer(abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec", RiderConsts.minDelay), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::autoCollapseDrawer);
            }
        }
        // The base class's showView runs after the first-show setup above, whether or not the
        // drawer was already visible.
        super.showView();
        getView().showRideInfo();
        hideSheetView();
        getView().setBoardingPassClickListener(boardingPassClickListener);
        // Padding is sized from the visible drawer's bottom and top view heights so map content is
        // not hidden behind them.
        postMapPadding(true);
    }

    @Override
    public void onAcceptProposalError(APIError error) {

    }

    public CustomButton getBoardRideButton() {
        return getView().getBoardRideButton();
    }

    public CustomButton getCancelRideButton() {
        return getView().getCancelRideButton();
    }

    public String getEtaDescription() {
        return etaDescription;
    }

    /**
     * hideView runs first, which clears scanPopupShown. Closing the scan popup afterwards leaves
     * that flag false.
     */
    public void resetDrawer() {
        hideView();
        hideCallDriverButton();
        getView().updateDriverState(false, false);
        setScanPopupVisible(false);
    }

    /**
     * Re-arms the call-driver button after the supplier popup appears.
     */
    public void onDriverPopupShown() {
        LOG.debug("onDriverPopupShown");
        callDriverClicked = false;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    /**
     * Pauses the camera scan and logs a camera_scan_qr_failed event with result "retry".
     */
    public void showManualCodeEntry() {
        getView().setScanPaused(true);
        logScanFailed();
    }

    public void hideManualCodeEntry() {
        getView().resetTopView();
    }

    /**
     * The supplier is always stored. Everything else needs both rideInfo and its pickup to be
     * non-null; otherwise the drawer is left as it was. A reassigning driver state shows only the
     * reassigning animation. Otherwise the van, driver, image, scan and no-show parts are
     * refreshed and showView is called.
     */
    public void drawAcceptedRideInfo(RideInfo rideInfo, RideSupplier rideSupplier, Long rideId, boolean showCallDriverButton, boolean qrScanVisible,
                                     Boolean isSperfMode, @Nullable  Integer qrCodeNumber, ConfirmationRequester confirmationRequester) {
        LOG.debug("Accepted_proposal: drawAcceptedRideInfo()");
        getView().setRideSupplier(rideSupplier);
        this.rideSupplier = rideSupplier;
        if (rideInfo != null && rideInfo.getPickup() != null) {
            this.rideId = rideId;
            getView().setCancelButtonText(rideInfo.getCancelRideButtonText());
            getView().setBoardButtonTextOrHide(rideInfo.getBoardRideButtonText());
            // A missing passenger count resolves to 0.
            passengerCount = ObjectUtils.resolve(rideInfo::getPassengers).orElse(0);
            // Shared taxi rides never use this mode, even when the caller passes true. The top
            // view enables it only when more than one passenger is allowed.
            boolean spreferMode = isSperfMode != null && isSperfMode && rideSupplier != RideSupplier.SHARED_TAXI;
            getView().setTopViewInfo(passengerCount, featureToggleRepository.getMaxAllowedPassengersCount(),
                    featureToggleRepository.getMaxAllowedPassengersCount() > 1 && spreferMode);

            // The ETA is announced when none was stored, when its text changed, or when over 30000
            // ms passed since the last announcement. Example: the same text 20 s later is not
            // announced, but 31 s later it is.
            long announceDiff = System.currentTimeMillis() - lastAnnounceTime;
            if (TextUtils.isEmpty(etaDescription)
                    || (!TextUtils.isEmpty(etaDescription) && !etaDescription.equals(rideInfo.getPickup().getEtaDescription()))
                    || announceDiff > 30000L) {
                getView().announceForAccessibility(rideInfo.getPickup().getEtaDescription());
                lastAnnounceTime = System.currentTimeMillis();
            }
            // Stored after the comparison above so the next draw compares against this draw's
            // text.
            this.etaDescription = rideInfo.getPickup().getEtaDescription();

            if (rideInfo.getPickup().getLocation() != null) {
                getView().setPickupAddress(rideInfo.getPickup().getLocation().getDescription());
            }

            if (!TextUtils.isEmpty(rideInfo.getHeader())) {
                getView().setTitle(rideInfo.getHeader());
            }

            DriverState driverState =  rideInfo.getDriverState();
            // The reassigning branch calls the base showView directly. It therefore skips this
            // class's VisibilityEvent, auto-collapse timer and map padding.
            if (driverState != null && DriverStateType.reassigning.equals(driverState.getDriverStateType())) {
                showReassigningState(driverState.getTitle(), driverState.getSubTitle());
            } else {

                // Scan listeners are attached only when a QR code number exists. The camera result
                // listener passes isEasyEntry true and the manual result listener passes false, so
                // both reach onScannedCode with the expected code.
                if (qrCodeNumber != null) {
                    getView().setScanClickListener(view -> {
                        onScanClicked(confirmationRequester,view);
                    });

                    getView().setScanCloseClickListener(this::onScanCloseClicked);
                    getView().setScanTryAgainClickListener(createScanTryAgainListener());
                    getView().setScanResultListener(createScanResultListener(qrCodeNumber, true));
                    getView().setManualQrResultListener(createScanResultListener(qrCodeNumber, false));
                    getView().setEnterQRCodeManuallyClickListener(createManualCodeClickListener(qrCodeNumber));
                    getView().setQRScanContactSupportClickListener(createContactSupportClickListener());
                }

                // The scan view is shown exactly when a QR code number was supplied. Its title
                // greets the passenger, whose name may be null.
                getView().setScanViewVisibility(qrCodeNumber != null);
                getView().setScanViewTitle(getContext().getString(R.string.welcome, getPassengerDisplayName()));

                getView().setVanCodeText(rideInfo.getVanInfo().getPlateNumberStr(), rideInfo.getVanInfo().getPlateNumber());

                if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanDescriptionSecond())) {
                    getView().setViaCleVisibility(View.GONE);
                } else {
                    getView().setViaCleText(rideInfo.getVanInfo().getVanDescriptionSecond());
                    getView().setViaCleVisibility(View.VISIBLE);
                }

                String plateNumber = rideInfo.getVanInfo().getPlateNumber();
                String vanModel = null;
                if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanModel())) {
                    getView().setVanIdentifierVisibility(View.GONE);
                } else {
                    vanModel = rideInfo.getVanInfo().getVanModel();
                    getView().setVanIdentifier(vanModel);
                    getView().setVanIdentifierVisibility(View.VISIBLE);
                }

                String vanIconContentDescription = "";
                if (!TextUtils.isEmpty(vanModel)) {
                    vanIconContentDescription = vanIconContentDescription + getResources().getString(
                            R.string.talkback_wait_for_ride_vehicle_model, vanModel);
                }
                if (!TextUtils.isEmpty(plateNumber)) {
                    vanIconContentDescription = vanIconContentDescription + " " + getResources().getString(
                            R.string.talkback_wait_for_ride_via_number, plateNumber);
                }
                if(!TextUtils.isEmpty(vanIconContentDescription)) {
                    getView().setVanIconContentDescription(vanIconContentDescription);
                }

                //driver name
                String driverFirstName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getFirstName());
                String driverLastName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getLastName());

                boolean driverNameExists;
                // With both names the resource is formatted with the first name and the last
                // name's first character, so first "Sam" and last "Park" gives the first name and
                // 'P'. With one name that name is shown alone, and with neither the name is
                // cleared and a warning logged.
                if(!TextUtils.isEmpty(driverFirstName) && !TextUtils.isEmpty(driverLastName)) {
                    getView().setDriverName(getResources().getString(R.string.accepted_proposal_driver_name, driverFirstName, driverLastName.charAt(0)));
                    driverNameExists = false;
                } else if (!TextUtils.isEmpty(driverFirstName)) {
                    getView().setDriverName(driverFirstName);
                    driverNameExists = false;
                } else if (!TextUtils.isEmpty(driverLastName)) {
                    getView().setDriverName(driverLastName);
                    driverNameExists = false;
                } else {
                    LOG.warning("DriverInfo is received but driver name is missing");
                    getView().setDriverName(null);
                    driverNameExists = true;
                }

                //load images
                boolean vanLink = !TextUtils.isEmpty(rideInfo.getVanInfo().getPhotoUrl());
                // The link is read through resolveOrNull so a missing driver info gives no image
                // rather than stopping the draw.
                hasDriverImage = !TextUtils.isEmpty(ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getImageLink()));
                // Images are not requested once the hosting activity is destroyed. A null activity
                // counts as not destroyed.
                boolean canLoadImages = !isActivityDestroyed();
                boolean driverLink;

                if (hasDriverImage && canLoadImages) {
                    // On failure the listener logs image_rendering_failure with is_driver_img and
                    // the ride id. Both callbacks return false, so Glide goes on with its default
                    // handling of the target.
                    getView().loadDriverImageWithListener(rideInfo.getDriverInfo().getImageLink(), new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AnalyticsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
                                put("is_driver_img", "True");
                                put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                            }});
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                    driverLink = false;
                } else {
                    getView().resetDriverImage();
                    driverLink = true;
                }
                // The van photo is loaded only when a photo URL exists and the activity is alive.
                // Otherwise the view refreshes its van icons from what it already has.
                if (vanLink && canLoadImages) getView().loadVanIcons(rideInfo.getVanInfo().getPhotoUrl(), new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AnalyticsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
                            put("is_van_img", "True");
                            put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                        }});
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                else
                    getView().updateVanIcons();

                boolean needsAttention;
                LOG.debug("CHECK_NO_SHOW, Accepted_proposal: drawAcceptedRideInfo(), secondsToNoShow: " + rideInfo.getSecondsToNoShow());
                updateCallDriverVisibility(showCallDriverButton);
                // The no-show state applies only when secondsToNoShow is exactly 0. Null or any
                // other value clears it.
                needsAttention = rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow() == 0;
                getView().updateDriverState(needsAttention, showCallDriverButton);

                if (!needsAttention) {
                    noShowShown = false;
                }
                // Example: draws with 0, 0, 5 and 0 log the impression on the first and the last
                // draw. The 5 clears noShowShown, and the repeated 0 does not log again.
                if (needsAttention && !noShowShown) {
                    noShowShown = true;
                    AnalyticsLogger.logCustomProperty("no_show_notification_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                        put("ride_id", rideId + "");
                        put("rider_id", rideInfo.getRiderId() + "");
                        put("driver_id", rideInfo.getDriverId() + "");
                    }});
                }

                getView().updateDriverInfoLayout(featureToggleRepository.showDriverInfoInWaitForRide() && (!driverNameExists || !driverLink) && !qrScanVisible);
                getView().setBoardingPassVisible(qrScanVisible);
                getView().invalidate();//force invalidation of the drawer
                // The drawer is shown only after all of its content has been set, so the
                // first-show state logic sees the updated driver image visibility.
                showView();
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        LOG.debug("WFR_BottomSheet: bottom sheet state changed to " + newState);
        // Any state change, whether swipe or automatic, disposes a pending auto-collapse.
        cancelAutoHideTimer();
        // Only the expanded and collapsed states are logged and cause a padding update. Expanded is
        // reported as "opened" and collapsed as "closed".
        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
            postMapPadding(isViewVisible());
            AnalyticsLogger.logCustomProperty("wait_for_ride_drawer_interaction", MParticle.EventType.Navigation,
                    new HashMap<String, String>() {{
                        put("interaction_type", interactionType);
                        put("drawer_state", newState == BottomSheetBehavior.STATE_EXPANDED ? "opened" : "closed");
                    }});
            // Reset only after a logged change, so an automatic collapse is reported once and
            // later changes count as swipes.
            interactionType = "swipe";
        }
    }

    /**
     * Clears the cached plus-one types and empties the top view.
     */
    public void resetScanManager() {
        PlusOneManager.getInstance().cachePlusOneTypes(null, null);
        getView().clearTopView();
    }

    /**
     * In sperf mode the cached plus-one types are cleared before the progress is updated.
     */
    public void updatePassengerCount(int passengerCount, boolean isSperfMode) {
        if (isSperfMode) PlusOneManager.getInstance().cachePlusOneTypes(null, null);
        getView().setTopViewProgress(passengerCount);
    }

    /**
     * A null response is ignored. The banner is updated only while the drawer is visible, but the
     * intermodal data is stored on the view in every case.
     */
    public void handleHeartBeat(@Nullable HeartBeatResponse heartBeatResponse) {
        if (heartBeatResponse != null) {
            InterModalData interModalData = heartBeatResponse.getInterModalData();
            String proposalUuid = ObjectUtils.resolveOrNull(() -> interModalData.getProposalUUID());
            if (isViewVisible()) {
                // The banner title needs a non-empty title and a non-empty proposal UUID. The
                // impression log is passed the UUID as its key, so the same proposal is not logged
                // repeatedly.
                if (interModalData != null && !TextUtils.isEmpty(interModalData.getTitle()) && !TextUtils.isEmpty(proposalUuid)) {
                    getView().setInterModalTitle(interModalData.getTitle());
                    AnalyticsDeduplicator.INSTANCE.trackIfChanged(new TripDetailsBannerImpressionAnalyticsLog(proposalUuid), proposalUuid);
                } else {
                    getView().hideInterModal();
                }
            }
            getView().setInterModalData(interModalData);
        }
    }

    public void setBottomSheetStateThen(int addExtraBottomPadding, @NonNull BottomSheetStateHandler bottomSheetStateHandler) {
        getView().setBottomSheetStateThen(addExtraBottomPadding, bottomSheetStateHandler);
    }

    public void hideCallDriverButton() {
        getView().setCallDriverBtnVisibility(View.INVISIBLE);
    }

    public void setPassengerIconEnabled(boolean enabled) {
        getView().setCanUpdatePassengersIcon(enabled);
    }

    public void onDrawerTitleChanged(String title) {
    }

    @Override
    public void onAcceptProposalResponse(AcceptProposalResponse response) {
        LOG.debug("Accepted_proposal: onAcceptProposalResponse()");
        // Keeps the supplier in step with the accept response until the next draw overrides it.
        this.rideSupplier = response.getRideSupplier();
    }

    public void setEtaDescription(String etaDescription) {
        this.etaDescription = etaDescription;
    }

    public boolean hasDriverImage() {
        return hasDriverImage;
    }

    public void setInterModalListener(@Nullable View.OnClickListener listener) {
        getView().setInterModalClickListener(listener);
    }

    public boolean isPassengersViewShown() {
        return getView().isTopViewState(AcceptedProposalTopView.ViewState.PASSENGERS);
    }

    /**
     * Opens the panel without a confirm state or retry callback. Easy entry uses the camera
     * scanner and the other path uses manual entry.
     */
    public void showScanPanel(boolean isEasyEntry, boolean isAutomatic) {
        applyScanPanel(isEasyEntry, false, null, isAutomatic);
    }

    public boolean isNoShowShown() {
        return this.noShowShown;
    }

    /**
     * Shows the panel in its confirm state and logs a successful result. The retry callback closes
     * the scan popup one second after it runs.
     */
    public void showScanPanelFromDrawer(boolean isEasyEntry) {
        applyScanPanel(isEasyEntry, true, this::scheduleScanPopupHide, false);
        logScanResult(true, isEasyEntry);
    }

    public boolean isBottomSheetExpanded() {
        return getView().isDriverImageVisible();
    }

    public boolean isBottomSheetCollapsed() {
        return getView().isScanVisible();
    }

    public boolean hasEtaDescription() {
        return !TextUtils.isEmpty(etaDescription);
    }

    /**
     * Posts a SupplierEvent with the current supplier only on the first tap since the last
     * onDriverPopupShown.
     */
    private void onCallDriverClicked(View v) {
        LOG.debug("Call driver");
        if(!callDriverClicked) {
            callDriverClicked = true;
            ViaRiderApplication.getInstance().getEventBus().post(new SupplierEvent(rideSupplier));
        }
    }

    /**
     * Opens manual entry for the expected code and logs camera_scan_manual_code.
     */
    private void onManualCodeClicked(Integer qrCodeNumber, View v) {
        getView().showQrEnterManually(qrCodeNumber);
        AnalyticsLogger.logCustomProperty("camera_scan_manual_code",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(getRideIdString()));
                }});
    }

    /**
     * Always closes the scan popup. Routing and logging happen only when the activity implements
     * AddressSelectionCallbacks: it sets the "qr_code" address text when help center or contact-us
     * is enabled, and clears the address otherwise.
     */
    private void onContactSupportClicked(View v) {
        setScanPopupVisible(false);
        if (activity instanceof AddressSelectionCallbacks) {
            RiderConfigurationRepository riderConfigurationRepository = RiderConfigurationRepository.getInstance(activity);
            if (riderConfigurationRepository.isHelpCenterEnabled() || riderConfigurationRepository.isContactUsEnabled()) {
                ((AddressSelectionCallbacks) activity).setAddressText(null, "qr_code", true);
            } else {
                ((AddressSelectionCallbacks) activity).onAddressCleared();
            }

            AnalyticsLogger.logCustomProperty("camera_scan_contact_support",
                    MParticle.EventType.Transaction,
                    new HashMap<String, String>() {{
                        put("ride_id", String.valueOf(getRideIdString()));
                    }});
        }
    }

    /**
     * Reads the server-validation switch from the app configuration map.
     */
    private Boolean isQrServerValidationEnabled() {
        RiderConfigurationRepository riderConfigurationRepository = RiderConfigurationRepository.getInstance(getContext());
        return riderConfigurationRepository.getAppConfigurationMap().isQRServerValidation();
    }

    private void hideScanPopup() {
        setScanPopupVisible(false);
    }

    /**
     * Used as the panel's retry callback. It posts a TextFlagEvent with no code only after a local
     * match.
     */
    private void retryScanIfSuccess(boolean isSuccess, boolean isEasyEntry) {
        if (isSuccess) {
            postScanResultEvent(isEasyEntry);
        }
    }

    /**
     * With server validation, the raw code is posted unless the ride is already boarded. Otherwise
     * the text is parsed and compared with the expected number: "1234" against 1234 succeeds, and
     * "0999" also matches 999 after parsing. Unparseable or null text shows the failure panel and
     * logs nothing.
     */
    private void onScannedCode(boolean isEasyEntry, Integer qrCodeNumber,
                               String qrCode) {
        try {
            // A failed configuration lookup resolves to false, which falls back to the local
            // comparison.
            Boolean isQrServerValidationEnabled = ObjectUtils.resolveOrElse(this::isQrServerValidationEnabled, false);
            if (isQrServerValidationEnabled) {
                postScanEventIfNotBoarded(qrCode, isEasyEntry);
            } else {
                boolean isSuccess = Integer.parseInt(qrCode) == qrCodeNumber;
                applyScanPanel(isEasyEntry, isSuccess, () -> retryScanIfSuccess(isSuccess, isEasyEntry), false);
                logScanResult(isSuccess, isEasyEntry);
            }
        } catch (NumberFormatException nfe) {
            // Reached only for unparseable text. It shows the panel without confirm and without a
            // retry callback.
            applyScanPanel(isEasyEntry, false, null, false);
        }
    }

    /**
     * Logs an "open" toggle. The first tap ever, tracked by a persisted PermissionUtils flag, goes
     * through the confirmation requester before the popup opens. Later taps open the popup at
     * once.
     */
    private void onScanClicked(ConfirmationRequester confirmationRequester, View v) {
        logScanToggle(true, true);
        if ( ! PermissionUtils.isCameraDialogShownBeforeBoarding() ) {
            PermissionUtils.setCameraDialogShownBeforeBoarding(true);
            confirmationRequester.requestConfirmation(isConfirmed -> onPermissionResult(isConfirmed));
        } else {
            setScanPopupVisible(true);
        }
    }

    private void onPermissionResult(Boolean isConfirmed) {
        setScanPopupVisible(true);
    }

    private void onScanTryAgainClicked(View v) {
        showManualCodeEntry();
    }

    private void onScanCloseClicked(View v) {
        logScanToggle(false, true);
        setScanPopupVisible(false);
    }

    /**
     * Uses the ride status held by HeartBeatManager, so a code scanned after boarding posts
     * nothing.
     */
    private void postScanEventIfNotBoarded(String qrCode, boolean isEasyEntry) {
        RideStatus rideStatus = HeartBeatManager.getInstance().getRideStatus();
        if (RideStatus.BOARDED != rideStatus) {
            ViaRiderApplication.getInstance().getEventBus().post(new TextFlagEvent(qrCode, isEasyEntry));
        }
    }

    private View.OnClickListener createCallDriverClickListener() {
        return this::onCallDriverClicked;
    }

    private View.OnClickListener createContactSupportClickListener() {
        return this::onContactSupportClicked;
    }

    private View.OnClickListener createManualCodeClickListener(Integer qrCodeNumber) {
        return v -> onManualCodeClicked(qrCodeNumber, v);
    }

    /**
     * The expected number and entry mode are captured at draw time, so a later draw installs fresh
     * listeners with its own code.
     */
    private BarcodeAnalyzer.BarcodeListener createScanResultListener(Integer qrCodeNumber, boolean isEasyEntry) {
        return qrCode -> onScannedCode(isEasyEntry, qrCodeNumber, qrCode);
    }

    private View.OnClickListener createScanTryAgainListener() {
        return this::onScanTryAgainClicked;
    }

    /**
     * Reads the id from RideRepository rather than the rideId field. It returns null when no ride
     * id is stored.
     */
    private String getRideIdString() {
        Optional<Long> rideOptionalId = new RideRepository(getContext()).getRideId();
        return rideOptionalId.isPresent() ? String.valueOf(rideOptionalId.get()) : null;
    }

    /**
     * Builds the name from the account's rider profile through the configured name formatter. It
     * returns null with a warning when no profile name resolves.
     */
    @Nullable
    private String getPassengerDisplayName() {
        PersonName personName = ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getAppSettings().getAccountResponse().getRiderAccount().getRiderProfile().getName());
        String passengerName;
        if (personName != null) {
            RiderConfigurationRepository configurationRepository = RiderConfigurationRepository.getInstance(getContext());
            passengerName = PersonNameFormatter.formatUserName(getContext(), configurationRepository, personName);
        } else {
            LOG.warning("No user name was found, returning null");
            passengerName = null;
        }
        return passengerName;
    }

    private void hideSheetView() {
        if (this.sheetView != null) this.sheetView.setVisibility(View.GONE);
    }

    /**
     * Shown: bottom and top padding come from the drawer's view heights. Hidden: bottom padding is
     * 0 and top padding is the map_marker_padding_top dimension.
     */
    private void postMapPadding(boolean restoreTopPadding) {
        postEvent(new MapPaddingEvent(
                restoreTopPadding ? getView().getBottomViewHeight() : 0,
                restoreTopPadding ? getView().getTopViewHeight() : getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top),
                restoreTopPadding));
    }

    private boolean isActivityDestroyed() {
        return activity != null ? activity.isDestroyed() : false;
    }

    /**
     * A SingleClickListener, so the boarding pass click is handled through onSingleClick only and
     * posts a BoardingPassClickEvent.
     */
    private View.OnClickListener boardingPassClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            ViaRiderApplication.getInstance().getEventBus().post(new BoardingPassClickEvent());
        }
    };

    /**
     * Easy entry uses the camera scanner. Manual entry also needs the activity.
     */
    private void applyScanPanel(boolean isEasyEntry, boolean showConfirm, VoidCallback retryScan, boolean isAutomatic) {
        if (isEasyEntry) {
            getView().startScanner(showConfirm, retryScan, isAutomatic);
        } else {
            getView().startManualScan(showConfirm, activity, retryScan, isAutomatic);
        }
    }

    /**
     * Acts only when the requested visibility differs from the current one. It then installs or
     * removes the click listener and refreshes the map padding, so repeated draws cause no extra
     * padding events.
     */
    private void updateCallDriverVisibility(boolean showCallDriver) {
        if (getView().isCallDriverShown() != showCallDriver) {
            LOG.debug("CHECK_NO_SHOW, showCallDriverLayout: " + showCallDriver);
            getView().setCallDriverClickListener(showCallDriver ? createCallDriverClickListener() : null);
            postMapPadding(true);
        }
    }

    /**
     * Uses the base showView so the first-show drawer setup in this class's showView does not run.
     */
    private void showReassigningState(String title, String subtitle) {
        super.showView();
        getView().showReassigningAnimation(title, subtitle);
    }

    private void logScanFailed() {
        AnalyticsLogger.logCustomProperty("camera_scan_qr_failed",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", getRideIdString());
                    put("result", "retry");
                }});
    }

    /**
     * fromDrawer true with isEasyEntry true gives "open", fromDrawer true with isEasyEntry false
     * gives "auto", and fromDrawer false always gives "close".
     */
    private void logScanToggle(boolean fromDrawer, boolean isEasyEntry) {
        String action = fromDrawer ? isEasyEntry ? "open" : "auto" : "close";
        AnalyticsLogger.logCustomProperty("camera_scan_qr_toggle",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(getRideIdString()));
                    put("action", action);
                }});
    }

    /**
     * A null code in the event signals a locally verified scan, as opposed to the code posted for
     * server validation.
     */
    private void postScanResultEvent(boolean isEasyEntry) {
        ViaRiderApplication.getInstance().getEventBus().post(new TextFlagEvent(null, isEasyEntry));
    }

    /**
     * Logs "Success" or "error", with source qr_scan for the camera and manual_code for manual
     * entry.
     */
    private void logScanResult(boolean isSuccess, boolean isEasyEntry) {
        AnalyticsLogger.logCustomProperty("camera_scan_qr_result",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("ride_id", getRideIdString());
                    put("result", isSuccess ? "Success" : "error");
                    put("source", isEasyEntry ? "qr_scan" : "manual_code");
                }});
    }

    /**
     * Hiding does not clear scanPopupShown; only hideView resets it. This makes
     * onScanPopupRequested open the popup once per shown period.
     */
    public void setScanPopupVisible(boolean visible) {
        getView().setShowScanPopup(visible);
        if (visible) {
            scanPopupShown = true;
        }
    }

    /**
     * Every request is logged, but the popup opens only if it has not already opened in this shown
     * period.
     */
    public void onScanPopupRequested(boolean fromDrawer) {
        logScanToggle(true, fromDrawer);
        if(!scanPopupShown)setScanPopupVisible(true);
    }

    /**
     * The no-argument Handler posts to the current thread's looper, so this must run on a thread
     * that has one. It hides the popup after 1000 ms.
     */
    private void scheduleScanPopupHide() {
        new Handler().postDelayed(this::hideScanPopup,
                TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Close-state and slide handling are delegated to BottomSheetUtils with this controller as the
     * handler.
     */
    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }

    @Override
    public void onSlide(View bottomSheet, float v) {
        BottomSheetUtils.dispatchSlide(this, bottomSheet, v);
    }

    /**
     * Resets all per-ride state and pads the map for the hidden drawer, so the next showView
     * starts fresh.
     */
    @Override
    public void hideView() {
        getView().resetVanFlipper();
        getView().hideKeyboardDelayed();
        super.hideView();
        // Disposing the timer here stops an auto-collapse from firing against a drawer that is no
        // longer shown.
        cancelAutoHideTimer();
        ViaRiderApplication.getInstance().getEventBus().post(new VisibilityEvent(false));
        if (sheetView != null) sheetView.setVisibility(View.GONE);
        lastLocation = null;
        bottomSheetOffset = null;
        passengerCount = 0;
        getView().resetAll();
        // Padding switches to the hidden-drawer values: bottom 0 and the marker top offset.
        postMapPadding(false);
        // Cleared last so the next shown period can open the scan popup again.
        scanPopupShown = false;
    }

    /**
     * Makes the call-driver button visible again after it was hidden.
     */
    public void stopCallDriverLoading() {
        getView().setCallDriverBtnVisibility(View.VISIBLE);
    }

    public boolean isPlusOneTypesAvailable() {
        return featureToggleRepository.isPlusOneTypesEnabled();
    }

    public void showBoardedFlow(boolean showGoodBye) {
        hideView();
    }

    /**
     * The boarding pass is shown only while the rider is not boarded.
     */
    public void setBoarded(boolean isBoarded) {
        getView().setBoardingPassVisible(!isBoarded);
    }

    public boolean isRideActive() {
        return isViewVisible();
    }

    /**
     * Reopens the manual-entry panel only when asked to, with afterShoot passed on as the
     * automatic flag.
     */
    public void retryBoarding(boolean afterShoot, boolean showScanPanel) {
        if (showScanPanel) {
            showScanPanel(false, afterShoot);
        }
    }

    public void onCancelRide() {
        hideView();
    }

    /**
     * Enables or disables the board button taken from the view.
     */
    public void setBookingTriggerEnabled(boolean enabled) {
        getBoardRideButton().setEnabled(enabled);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        getView().setBoardingPassClickListener(listener);
    }

    public void setPassengerCountChanged(boolean isChanged) {
        setPassengerIconEnabled(isChanged);
    }

    public void resetViews() {
        getView().resetAll();
    }
}
