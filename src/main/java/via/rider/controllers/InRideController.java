/*
 * Runs the in-ride screen by turning heartbeat, tipping and share-configuration results into calls
 * on InRideView and on the separate header view. onHeartBeatResponse stores the latest heartbeat
 * and the ride supplier, rider, ride and driver ids. For a boarded ride it refreshes the ride
 * details, applies the newsfeed config and asks for tipping through postTippingEvent.
 * onTippingLoaded and onError10 then show or hide tipping and re-run updateRideDetails with that
 * stored heartbeat. Tip taps from the view wait 500 ms in a Handler before a RangeEvent is posted.
 * Each new personal-meter value restarts a one-minute timer that shows fare progress if no newer
 * value arrives.
 */
package via.rider.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.analytics.logs.trip.TripDetailsBannerImpressionAnalyticsLog;
import via.rider.components.SingleClickListener;
import via.rider.components.map.InRideView;
import via.rider.eventbus.event.ActiveFlagEvent;
import via.rider.eventbus.event.ApiErrorEvent;
import via.rider.eventbus.event.BooleanParamEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.eventbus.event.InRideEnteredEvent;
import via.rider.eventbus.event.RangeEvent;
import via.rider.eventbus.event.TripSupportEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.PersonalMeter;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.ride.TipOption;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.entity.social.ReferralSharingOption;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.InRideHeaderView;
import via.rider.callbacks.ShareConfigurationCallback;
import via.rider.callbacks.TipSelectionListener;
import via.rider.callbacks.TippingCallback;
import via.rider.callbacks.walking.EnjoyTheRideStringsListener;
import via.rider.callbacks.walking.HeartBeatListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.ShareConfigurationManager;
import via.rider.repository.TippingOptOutRepository;
import via.rider.tracking.AnalyticsDeduplicator;
import via.rider.util.DialogUtils;

/**
 * Receives heartbeat, enjoy-the-ride strings and tipping callbacks through the three listener
 * interfaces it implements. Several of its fields are written in one callback and read in another,
 * so the order of those callbacks matters.
 */
public class InRideController extends BaseViewController<InRideView> implements EnjoyTheRideStringsListener, HeartBeatListener, TippingCallback {

    protected static final ViaLogger logger = ViaLogger.getLogger(InRideController.class);

    /**
     * Replaced on each restart. A running timer is cancelled first, so at most one timer started
     * here is counting at a time.
     */
    private CountDownTimer fareTimer;
    /**
     * Set true when a timer starts. Set false when it finishes or when it is cancelled so a new
     * one can start.
     */
    private boolean fareTimerRunning = false;

    /**
     * Returned by isEnabled. onHeartBeatResponse sets it to false while the ride is BOARDED and to
     * true otherwise, so a value set through setBottomSheetEnabled lasts only until the next
     * heartbeat.
     */
    private boolean bottomSheetEnabled = true;
    /**
     * Copied from the heartbeat's tipSubmitResult and cleared at the end of onHeartBeatResponse.
     * It is therefore only true for code that runs inside that call, such as updateRideDetails and
     * the cancelled-ride branch.
     */
    private boolean tippingSubmitted;
    /**
     * The last meter string shown. A different value restarts the fare timer; a repeat of the same
     * value does not.
     */
    private String lastMeter;
    /**
     * Set when a user's tip selection is delivered. When the next preselected tipping response
     * arrives, this flag stops the progress from being reset to the server's index; that branch
     * then clears it.
     */
    private boolean tippingFromUser = false;

    protected RideSupplier rideSupplier;

    private TippingResponse tippingResponse;

    /**
     * Taken from the current ride details on each heartbeat and sent as a string in both tipping
     * analytics events. If no heartbeat has set it, the string is "null".
     */
    private Long rideId;
    /**
     * Set from the ride info of each heartbeat and passed in the DurationEvent when the fare info
     * button is tapped.
     */
    private Long riderId;
    /**
     * The driver for whom tipping was last requested. hideView sets it to Long.MIN_VALUE, so after
     * the screen is hidden the next boarded heartbeat always counts as a new driver.
     */
    private Long driverId;

    private HeartBeatResponse heartBeatResponse;

    /**
     * Header view shown alongside the in-ride view. The constructor makes it the bottom sheet
     * state listener, hideView resets it, and applyTaboolaConfig styles it.
     */
    private InRideHeaderView inRidePresenterView;

    /**
     * Handles only what == 4 messages, which onTipSelected builds. The bundle may carry an index,
     * a cent amount or both. If neither is present the message is dropped. Otherwise the selection
     * is posted as a RangeEvent and logged. Example: a bundle holding only custom_cents_amount 500
     * gives chosenIndex null and customCents 500, which posts RangeEvent(null, 500).
     */
    private Handler tippingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4) {
                if (msg.getData() != null) {
                    // A missing key becomes null rather than Integer.MIN_VALUE, so RangeEvent gets
                    // null for the part of the selection that was not made.
                    Integer chosenIndex =
                            msg.getData().containsKey("chosen_index") ? msg.getData().getInt("chosen_index", Integer.MIN_VALUE) : null;
                    Integer customCents =
                            msg.getData().containsKey("custom_cents_amount") ? msg.getData().getInt("custom_cents_amount", Integer.MIN_VALUE) : null;
                    // If neither value is usable, the message is consumed with no event and no
                    // analytics.
                    if ((chosenIndex == null || chosenIndex == Integer.MIN_VALUE) &&
                            (customCents == null || customCents == Integer.MIN_VALUE)) {
                        return true;
                    }
                    tippingFromUser = true;
                    postTippingEvent(chosenIndex, customCents);

                    // An effectively final copy, so the anonymous map initializer below can read
                    // it.
                    final Integer selectedIndex = chosenIndex;

                    // The anonymous HashMap subclass fills its entries in an instance initializer.
                    // ride_status is always the BOARDED ordinal, and drawer_state follows the
                    // view's Taboola flag.
                    AnalyticsLogger.logCustomProperty(
                            "tipping_view_option_tap",
                            MParticle.EventType.Other,
                            new HashMap<String, String>() {{
                                put("ride_id", String.valueOf(rideId));
                                put("selected_index", String.valueOf(selectedIndex));
                                put("value", msg.getData().getString("text", ""));
                                put("ride_status", String.valueOf(RideStatus.BOARDED.ordinal()));
                                put("drawer_state",
                                        getView().isTaboolaEnabledValue() ? "opened" : "closed");
                            }});
                }
            }
            return true;
        }
    });

    /**
     * Requires both views to be non-null. It wires the bottom sheet to the header view, installs
     * the button listeners, and installs the tip listener that feeds tippingHandler.
     */
    public InRideController(@NonNull InRideView presenterView, @NonNull InRideHeaderView inRidePresenterView) {
        super(presenterView);

        this.inRidePresenterView = inRidePresenterView;
        presenterView.setBottomSheetStateListener(inRidePresenterView);

        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        setupButtonListeners();

        // Tip selections from the view do not go straight to an event; they are queued on
        // tippingHandler.
        getView().setTippingListener(new TipSelectionListener() {

            @Override
            public void setTipEnabled(boolean enabled) {
                // Always posts BooleanParamEvent(true), whatever value is passed in.
                postEvent(new BooleanParamEvent(true));
            }

            @Override
            public void onTipSelected(@Nullable Integer chosenIndex, @Nullable Integer rangeCents, @Nullable TipOption tipOption) {
                // Clearing the queue first means even a selection with both values null cancels a
                // delivery that was still waiting.
                tippingHandler.removeCallbacksAndMessages(null);

                String subText = tipOption == null ? "" : tipOption.getSubtext();

                // The subheader changes at once; only the event and the analytics wait for the
                // delay.
                getView().setTippingSubHeader(subText);
                if (chosenIndex != null || rangeCents != null) {
                    // Deliver the selection after a 500 ms delay, replacing any pending one
                    tippingHandler.removeCallbacksAndMessages(null);
                    Bundle bundle = new Bundle();
                    if (chosenIndex != null) {
                        bundle.putInt("chosen_index", chosenIndex);
                    }
                    if (rangeCents != null) {
                        bundle.putInt("custom_cents_amount", rangeCents);
                    }
                    bundle.putString("text", tipOption.getTitle());

                    Message message = Message.obtain();
                    message.what = 4;
                    message.setData(bundle);

                    // Rapid taps collapse into one event. Example: taps at 0 ms and 300 ms remove
                    // the first message, and only the second is delivered, at 800 ms.
                    tippingHandler.sendMessageDelayed(message, 500);
                }
            }
        });
    }

    /**
     * Builds a new repository on each call, so the opt-out state is read fresh every time.
     */
    private boolean isTippingOptedOut() {
        return (new TippingOptOutRepository(getContext())).isTippingOptedOut();
    }

    /**
     * Called for each boarded heartbeat and after each tipping load or tipping error. The share
     * configuration reload and the supplier update run even when the details are null. On the
     * first update with ride info, it also shows the view, applies intermodal data and posts
     * InRideEnteredEvent.
     */
    private void updateRideDetails(RideDetails rideDetails) {

        if (tippingSubmitted) {
            getView().setInRideZoomModeButtonVisibility(View.VISIBLE);
        }

        getView().setRideSupplier(rideSupplier);
        // Starts a share-configuration request on every call. The result arrives later through the
        // callback in loadShareConfigurations.
        loadShareConfigurations();

        if (rideDetails != null && rideDetails.getRideInfo() != null) {

            // Only the change from hidden to visible does this one-time entry work. Later updates
            // skip it.
            if (!isViewVisible()) {
                showView();
                if (heartBeatResponse != null) {
                    handleInterModalData(heartBeatResponse);
                }
                postEvent(new InRideEnteredEvent());
            }

            // Posted on every update that has ride info, including the first.
            postEvent(new BooleanParamEvent(false));

            PersonalMeter personalMeter;
            // The personal meter is shown only for SHARED_TAXI rides that carry one. Every other
            // case hides it through showRideInfo.
            if (rideSupplier == RideSupplier.SHARED_TAXI && rideDetails.getRideInfo().getPersonalMeter() != null) {
                personalMeter = rideDetails.getRideInfo().getPersonalMeter();
                updatePersonalMeter(personalMeter);
            } else {
                showRideInfo();
            }
        }
    }

    /**
     * Logs the tipping impression. default_tip_index becomes the string "null" when the chosen
     * index is null. displayed_options is the list's string form, for example titles A and B give
     * "[A, B]".
     */
    private void logTippingImpression() {
        AnalyticsLogger.logCustomProperty(
                "tipping_view_impression",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("ride_status", String.valueOf(RideStatus.BOARDED.ordinal()));
                    put("expanded", getView().isTippingExpanded() ? "True" : "False");
                    put("ride_id", String.valueOf(rideId));
                    put("ride_phase", "inride_screen");
                    if (tippingResponse != null && tippingResponse.getTippingObjects() != null) {
                        put("default_tip_index", String.valueOf(tippingResponse.getChosenIndex()));
                        if (!tippingResponse.getTippingObjects().isEmpty()) {
                            List<String> options = new ArrayList<String>();
                            for (TipOption tippingObject : tippingResponse.getTippingObjects()) {
                                options.add(tippingObject.getTitle());
                            }

                            put("displayed_options", String.valueOf(options));
                        }
                    }
                }});
    }

    /**
     * Sets up the fare info, in-ride support and trip support buttons. Both support buttons check
     * connectivity and show a connection error dialog when offline.
     */
    private void setupButtonListeners() {
        //Fare Info Button
        getView().setFareInfoButtonClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The button is disabled for 1000 ms and then re-enabled on the main thread, so
                // repeated taps cannot post several DurationEvents.
                v.setClickable(false);
                ActivityUtil.scheduleOnMainThread(() -> v.setClickable(true), 1000);
                postEvent(new DurationEvent(riderId));
            }
        });

        //Support Button
        getView().setInRideSupportButtonClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (ConnectivityUtils.isConnected(getView().getContext())) {
                    getContext().startActivity(SupportCenterActivity.createInRideIntent(getContext()));
                } else {
                    // The cast needs the view's context to be an Activity for the dialog.
                    DialogUtils.showConnectionError((Activity) getView().getContext());
                }
            }
        });

        getView().setTripSupportButtonClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (ConnectivityUtils.isConnected(getView().getContext())) {
                    postEvent(new TripSupportEvent());
                } else {
                    DialogUtils.showConnectionError((Activity) getView().getContext());
                }
            }
        });
    }

    private void applySharingOptions(List<ReferralSharingOption> sharingOptions) {
        getView().setSharingOptions(sharingOptions);
    }

    /**
     * Cancels any running timer and starts a fresh 60 s countdown that ticks every second and does
     * nothing on each tick. When it finishes, fare progress is shown. So the progress appears 60 s
     * after the last change to the meter value.
     */
    private void startFareTimer() {
        if (fareTimerRunning) {
            if (fareTimer != null) {
                logger.debug("FARE_TIMER, cancel");
                fareTimer.cancel();
            }
            fareTimerRunning = false;
        }

        fareTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing
            }

            @Override
            public void onFinish() {
                logger.debug("FARE_TIMER, showFareProgress");
                fareTimerRunning = false;
                getView().showFareProgress();
            }
        };
        fareTimerRunning = true;
        logger.debug("FARE_TIMER, start");
        fareTimer.start();
    }

    @Override
    public boolean isEnabled() {
        // Reports whether the bottom sheet is enabled, as set by heartbeats or by
        // setBottomSheetEnabled.
        return bottomSheetEnabled;
    }

    @Override
    protected boolean isEventBusRegistrationEnabled() {
        // Turns on event-bus registration, which the @Subscribe method onTippingError at the end
        // of the class relies on.
        return true;
    }

    /**
     * Resets the header and hides the keyboard while the view is still visible. It then hides the
     * view, announces the inactive state, forgets the driver so tipping is requested again later,
     * and drops any queued tip selection so none is posted after leaving.
     */
    @Override
    public void hideView() {
        inRidePresenterView.resetInRideHeader();
        if (isViewVisible()) {
            KeyboardUtils.hideKeyboard(getView().getContext());
        }
        getView().setTripSupportButtonVisibility(View.GONE);
        super.hideView();
        ViaRiderApplication.getInstance().getEventBus().post(new ActiveFlagEvent(false));
        driverId = Long.MIN_VALUE;
        getView().resetToInitialState();
        tippingHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showView() {
        // The view is shown before the active flag is posted and the trip support button is
        // configured from the manager's last heartbeat.
        super.showView();
        ViaRiderApplication.getInstance().getEventBus().post(new ActiveFlagEvent(true));
        TripSupport tripSupport = ObjectUtils.resolveOrNull(() -> HeartBeatManager.getInstance().getLastResponse().getTripSupport());
        getView().setTripSupportButtonConfig(tripSupport);
    }

    /**
     * Only registers the handler as a sheet state listener on the view. It does not change the
     * sheet's state.
     */
    public void showFareInfo(BottomSheetStateHandler bottomSheetStateHandler) {
        getView().addSheetStateListener(bottomSheetStateHandler);
    }

    public boolean isBottomSheetExpanded() {
        // Returns false whenever the view is hidden, whatever state the sheet is in.
        return isViewVisible() && getView().getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void refreshLayout() {
        getView().expandTipping();
    }

    /**
     * The sum of three view heights. Example: 400 + 80 + 56 gives 536.
     */
    public int getBottomPanelHeight() {
        int viewHeight = getView().getBottomViewHeight();
        int personalMeterHeight = getView().getPersonalMeterHeight();
        int supportButtonHeight = getView().getSupportButtonHeight();

        return viewHeight + personalMeterHeight + supportButtonHeight;
    }

    public int getTopPadding() {
        int topViewHeight = getView().getTopViewHeight();
        logger.debug("IN_RIDE, topPadding = " + topViewHeight);

        return topViewHeight;
    }

    @Override
    public void onEnjoyTheRideStringsError(APIError error) {
        //Ignore
    }

    @Override
    public void onHeartBeatError(APIError error) {
        //Ignore
    }

    /**
     * Tipping error callback. It hides and clears the tipping view only when the view already
     * reports tipping as not visible. Then, like a successful load, it re-renders the ride details
     * from the stored heartbeat.
     */
    @Override
    public void onError10(APIError error) {
        logger.debug("Tipping error: " + error);

        if (getView().isTippingVisible() == false) {
            setTippingVisibility(false);
            getView().clearTippingView();
        }

        //update ride stats when api call ends with error
        if (heartBeatResponse != null) {
            updateRideDetails(heartBeatResponse.getCurrentRideDetails());
        }
    }

    /**
     * Does nothing for a null response. The top banner is updated only while the view is visible,
     * but the data is always passed to the view.
     */
    public void handleInterModalData(@Nullable HeartBeatResponse heartBeatResponse) {
        if (heartBeatResponse != null) {
            InterModalData interModalData = heartBeatResponse.getInterModalData();
            String proposalUUID = ObjectUtils.resolveOrNull(() -> interModalData.getProposalUUID());

            if (isViewVisible()) {
                // The banner needs both a non-empty title and a non-empty proposal UUID.
                if (interModalData == null || TextUtils.isEmpty(interModalData.getTitle()) || TextUtils.isEmpty(proposalUUID)) {
                    getView().hideInterModalTop();
                } else {
                    getView().showInterModalTop(interModalData.getTitle());
                    // The impression is tracked through the deduplicator keyed by the proposal
                    // UUID.
                    AnalyticsDeduplicator.INSTANCE.trackIfChanged(new TripDetailsBannerImpressionAnalyticsLog(proposalUUID), proposalUUID);
                }
            }

            getView().setInterModalData(interModalData);
        }
    }

    public void showRideInfo() {
        // Hides the personal meter. updateRideDetails uses this for any ride that is not a shared
        // taxi with a meter.
        getView().hidePersonalMeter();
    }

    /**
     * Stores the response and hides tipping when the response is null or the user opted out.
     * Otherwise it fills currency, options, subheader, progress and header, then shows tipping. In
     * every case it then re-renders the ride details from the stored heartbeat.
     */
    @Override
    public void onTippingLoaded(TippingResponse tippingResponse) {
        logger.debug("Tipping response: " + tippingResponse);
        this.tippingResponse = tippingResponse;
        if (tippingResponse == null || isTippingOptedOut()) {
            setTippingVisibility(false);
        } else {
            if (!getView().isTippingVisible()) {
                // The impression is logged only when tipping moves from hidden to shown, not on
                // every refresh.
                logTippingImpression();
            }
            String currency = TextUtils.isEmpty(tippingResponse.getCurrency()) ?
                    getResources().getString(R.string.custom_tip_default_currency) : tippingResponse.getCurrency();
            getView().setTippingCurrency(currency);
            getView().setRideSupplier(rideSupplier);

            List<TipOption> tipOptions = tippingResponse.getTippingObjects();
            if (tippingResponse.getManualTippingObject() != null) {
                // The manual option is appended to the response's own list, after the preset
                // options. The size check below therefore counts it.
                tipOptions.add(tippingResponse.getManualTippingObject());
            }

            // Example: three presets plus the manual option give size 4. A preselected index of 2
            // shows the third preset's subtext; an index of 4 is skipped.
            if (tippingResponse.isPreSelected() && tippingResponse.getChosenIndex() != null &&
                    tippingResponse.getChosenIndex().intValue() < tipOptions.size()) {
                getView().setTippingSubHeader(tipOptions.get(tippingResponse.getChosenIndex()).getSubtext());
            }

            getView().setTippingOptions(tipOptions);

            if (tippingResponse.isPreSelected() && tippingResponse.getChosenIndex() != null) {
                getView().setTippingDrawerHeight(tippingResponse.getChosenIndex());
                // A selection the user just made is not overwritten by the server's chosen index.
                if (!tippingFromUser) {
                    getView().setTippingProgress(tippingResponse.getChosenIndex(), false);
                }

                // Cleared only in this preselected branch. On the reset branch the flag keeps its
                // value until a later preselected response.
                tippingFromUser = false;
            } else {
                getView().resetTippingView();
            }

            getView().setTippingHeader(tippingResponse.getTitle());

            setTippingVisibility(true);
        }

        //update ride stats
        if (heartBeatResponse != null) {
            updateRideDetails(heartBeatResponse.getCurrentRideDetails());
        }
    }

    /**
     * onHeartBeatResponse calls this with two nulls when it finds a new driver or tipping not
     * visible. The tip handler calls it with the user's selection.
     */
    protected void postTippingEvent(@Nullable Integer chosenIndex, @Nullable Integer rangeCents) {
        postEvent(new RangeEvent(chosenIndex, rangeCents));
    }

    public void setBottomSheetState(int state) {
        getView().setBottomSheetState(state);
    }

    public void setBottomSheetEnabled(boolean enabled) {
        this.bottomSheetEnabled = enabled;
    }

    @Override
    public void onEnjoyTheRideStringsResponse(GetEnjoyTheRideScreenStringsResponse response) {
        getView().setSpreadLoveText(response.getSpreadTheLoveBoxHeader(), response.getSpreadTheLoveBoxSubHeader());
    }

    public void setInterModalClickListener(@Nullable View.OnClickListener listener) {
        getView().setInterModalClickListener(listener);
    }

    /**
     * A null config is passed to the view and leaves the header untouched.
     */
    public void applyTaboolaConfig(@Nullable TaboolaNewsfeedConfig taboolaNewsfeedConfig) {
        getView().setTaboolaConfig(taboolaNewsfeedConfig);
        if (taboolaNewsfeedConfig != null) {
            inRidePresenterView.setInRideHeaderText(taboolaNewsfeedConfig.getDropoffHeader());
            inRidePresenterView.setInRideSubHeaderText(taboolaNewsfeedConfig.getDropoffSubHeader());
            boolean isApproachingDropoff = taboolaNewsfeedConfig.isApproachingDropoff();
            // When approaching dropoff, the header uses an accent background with white text and
            // menu icon, bold header text and a hidden DO icon. Otherwise it uses a white
            // background with the other colours and fonts.
            inRidePresenterView.setInRideViewBackgroundColor(isApproachingDropoff ? R.color.colorAccent : R.color.white);
            inRidePresenterView.setInRideDoIconVisibility(isApproachingDropoff ? View.GONE : View.VISIBLE);
            inRidePresenterView.setInRideMenuIconColor(isApproachingDropoff ? R.color.white : R.color.colorPrimary);
            inRidePresenterView.setInRideHeaderTextColor(isApproachingDropoff ? R.color.white : R.color.colorAccent);
            inRidePresenterView.setInRideHeaderTextFont(isApproachingDropoff ? R.string.typeface_bold : R.string.typeface_medium);
            inRidePresenterView.setInRideSubHeaderTextColor(isApproachingDropoff ? R.color.white : R.color.main_dark_color);
            inRidePresenterView.setInRideSubHeaderTextFont(isApproachingDropoff ? R.string.typeface_regular : R.string.typeface_light);
        }
    }

    protected void setTippingVisibility(boolean isVisible) {
        getView().setTippingVisible(isVisible);
    }

    /**
     * Stores the heartbeat, its supplier and its ids, and sets bottom sheet enablement. A pending
     * SEARCHING_FOR_DRIVER or NO_AVAILABLE_DRIVER status skips all ride handling. BOARDED renders
     * the ride and tipping, and NO_SHOW, CANCELLED and PICKUP_MISSED hide the screen only after a
     * tip submit. tippingSubmitted is always cleared at the end.
     */
    @Override
    public void onHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean tipSubmitResult) {
        this.heartBeatResponse = heartBeatResponse;
        this.tippingSubmitted = tipSubmitResult;
        RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();

        if (currentRideDetails != null && currentRideDetails.getRideStatus() == RideStatus.BOARDED) {
            bottomSheetEnabled = false;
        } else {
            bottomSheetEnabled = true;
        }

        RideInfo rideInfo = null;
        rideSupplier = this.heartBeatResponse.getRideSupplier();

        if (currentRideDetails != null) {
            rideId = currentRideDetails.getRideId();
            if (currentRideDetails.getRideInfo() != null) {
                rideInfo = currentRideDetails.getRideInfo();
                riderId = rideInfo.getRiderId();
            }
        }

        // The trip support button is configured before the pending-status check, so it updates
        // even when the ride handling below is skipped.
        getView().setTripSupportButtonConfig(heartBeatResponse.getTripSupport());

        if (this.heartBeatResponse.getPendingRideStatus() != null &&
                (this.heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER) ||
                        this.heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))) {
        } else {

            if (heartBeatResponse != null &&
                    currentRideDetails != null && currentRideDetails.getRideStatus() != null) {
                switch (currentRideDetails.getRideStatus()) {
                    case BOARDED:
                        updateRideDetails(currentRideDetails);
                        applyTaboolaConfig(heartBeatResponse.getTaboolaNewsfeedConfig());
                        // Tipping needs the ride info to allow it and the user not to have opted
                        // out. Otherwise tipping is hidden.
                        if (rideInfo != null && rideInfo.isShowTipping() && !isTippingOptedOut()) {

                            // Example: the first heartbeat with driver 42 stores 42 and requests
                            // tipping. A later heartbeat with driver 42 while tipping is visible
                            // requests nothing.
                            if (rideInfo.getDriverId() != null &&
                                    rideInfo.getDriverId().equals(driverId) &&
                                    getView().isTippingVisible()) {
                                //already showing tipping
                            } else {
                                this.driverId = rideInfo.getDriverId();
                                postTippingEvent(null, null);
                            }

                            if (rideInfo.getDriverInfo() != null &&
                                    !TextUtils.isEmpty(rideInfo.getDriverInfo().getImageLink())) {
                                // The driver's image link is passed to the view's tipping message,
                                // and the driver photo is shown. Without a link the photo is
                                // hidden.
                                getView().setTippingMessage(rideInfo.getDriverInfo().getImageLink());
                                getView().setDriverPhotoVisibility(View.VISIBLE);
                            } else {
                                getView().setDriverPhotoVisibility(View.GONE);
                            }
                        } else {
                            setTippingVisibility(false);
                        }
                        // The in-ride support button is hidden on every boarded heartbeat.
                        getView().setInRideSupportButtonVisibility(View.GONE);
                        break;
                    case NO_SHOW:
                    case CANCELLED:
                    case PICKUP_MISSED:
                        // These end states hide the screen only when this heartbeat reports a tip
                        // submit. Without one, nothing changes.
                        if (tippingSubmitted) {
                            getView().clearTippingView();
                            getView().setTippingSubHeader("");
                            hideView();
                        }
                        break;
                }
            } else {
                // Runs only when there are no ride details or no ride status.
                getView().setTippingSubHeader("");
            }
        }

        // The submit flag never outlives the heartbeat that carried it.
        tippingSubmitted = false;
    }

    /**
     * Shows the meter if it is hidden, then sets the value and currency. A changed value restarts
     * the fare timer and hides fare progress. Example: "12.40" followed by "12.40" restarts
     * nothing. A following "12.90" restarts the 60 s timer, and progress returns if "12.90" is
     * still shown 60 s later.
     */
    public void updatePersonalMeter(PersonalMeter pm) {

        if (!getView().isPersonalMeterVisible()) {
            getView().showPersonalMeter();
        }

        String meter = pm.getMeter();

        getView().setPersonalMeter(meter);
        getView().setCurrency(pm.getCurrency());
        // An empty lastMeter, as on the first call, always counts as a change.
        if (TextUtils.isEmpty(lastMeter) || !lastMeter.equals(meter)) {
            logger.debug("FARE_TIMER, new value, start");
            lastMeter = meter;

            startFareTimer();
            getView().hideFareProgress();
        }
    }

    /**
     * Returns without a request when no credentials are present. The callback shows
     * spread-the-love only for a non-empty sharing list and hides it for an empty list or an
     * error.
     */
    private void loadShareConfigurations() {
        if (!getCredentials().isPresent()) {
            return;
        }

        // The view's context is cast to ViaRiderActivity for the manager call.
        new ShareConfigurationManager().getShareConfigurations((ViaRiderActivity) getView().getContext(), getCredentials().get(), false, new ShareConfigurationCallback() {
            @Override
            public void onShareConfigurationLoaded(GetShareConfigurationsResponse shareConfigurationResponse) {
                List<ReferralSharingOption> sharingOptions = shareConfigurationResponse.getInRideSharingOptions();
                applySharingOptions(sharingOptions);
                // The options are applied to the view before the visibility check, even when the
                // list is empty.
                if (!ListUtils.isEmpty(sharingOptions)) {
                    logger.info("Sharing Manager is ready. Show spread the love view");
                    if(!getView().isSpreadLoveVisible()) {
                        getView().setSpreadLoveVisibility(View.VISIBLE);
                    }
                } else {
                    getView().setSpreadLoveVisibility(View.GONE);
                }
            }

            @Override
            public void onShareConfigurationError(Throwable error) {
                getView().setSpreadLoveVisibility(View.GONE);
                logger.info("Error getting share config. Move BMR to bottom");
            }
        });
    }

    /**
     * Runs on the main thread for each ApiErrorEvent the bus delivers and shows that error in the
     * tipping view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingError(@NonNull ApiErrorEvent event) {
        getView().showTippingError(event.getError());
    }

}
