/*
 * Drives the in-ride overlay: a fare meter with a spinning progress image, a sharing panel,
 * trip-support and zoom buttons, an inter-modal banner, and a bottom sheet whose content is an
 * InRideView2 holding a tipping view and a newsfeed section. Two tri-state flags, isTippingEnabled
 * and isTaboolaEnabled, start null. Each is fixed by its first setter call and cleared only by
 * resetToInitialState. showBottomSheet opens the sheet once both flags are known and at least one
 * is true. Sheet slide and state callbacks land here, adjust local views and analytics, and are
 * relayed to bottomSheetStateListener and then to every sheetStateListeners entry.
 */
package via.rider.components.map;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.TipSelectionListener;
import via.rider.components.BoardedShareItemView;
import via.rider.components.CustomTextView;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.InRideView2;
import via.rider.components.SingleClickListener;
import via.rider.components.support.TripSupportButton;
import via.rider.locator.RepositoryProvider;
import via.rider.eventbus.event.BooleanParamEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.ride.TipOption;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.entity.social.ReferralSharingOption;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.social.SocialShare;
import via.rider.util.social.SocialShareFactory;

/**
 * Acts as the TipSelectionListener for its own tipping view and as the sheet's
 * BottomSheetStateHandler, so both kinds of event pass through this view before reaching outside
 * listeners.
 */
public class InRideView extends BaseAddressView implements TipSelectionListener, BottomSheetStateHandler {

    private static final ViaLogger LOG = ViaLogger.getLogger(InRideView.class);

    private View fareInfoButton;
    private CustomTextView currencyTextView;
    private CustomTextView fareTextView;
    private ImageView fareProgressBar;
    private ObjectAnimator fareAnimator;

    private View spreadLoveParent;
    private CustomTextView enjoyJourneyText;
    private CustomTextView spreadLoveMessageText;

    private InRideView2 inRideView2;
    private InRideLocationButton zoomModeButton;
    private TripSupportButton tripSupportButton;
    private ImageView inRideSupportButton;

    private GenericBottomSheetView bottomSheet;

    private TipSelectionListener tippingListener;

    private BottomSheetStateHandler bottomSheetStateListener;

    private InterModalTopView interModalTopView;

    private View personalMeterView;
    private View spreadLoveOptionsContainer;
    /**
     * Extra sheet listeners, notified on every slide and state change whatever the flags are;
     * there is no removal method, and a listener added twice is notified twice.
     */
    private List<BottomSheetStateHandler> sheetStateListeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Tri-state: null means undecided. The first setTippingVisible call fixes the value, later
     * calls keep it, and resetToInitialState sets it back to null.
     */
    private Boolean isTippingEnabled = null;
    /**
     * Same tri-state rule as isTippingEnabled, fixed by the first setTaboolaVisible call, which
     * setTaboolaConfig also makes.
     */
    private Boolean isTaboolaEnabled = null;

    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Treats the undecided null state as false.
     */
    private boolean isTippingEnabledValue() {
        return isTippingEnabled != null && isTippingEnabled;
    }

    /**
     * Ignores the reported height and recomputes the peek from the current flags, so a tipping
     * height change resizes the collapsed sheet; before both flags are set it applies 0.
     */
    private void onPeekHeightChanged(@IntRange(from = 0) Integer peekHeight) {
        bottomSheet.setPeekHeight(getBottomSheetPeekHeight());
    }

    private void showBottomSheet() {
        LOG.debug("InRideView: showBottomSheet, mIsTippingEnabled = " + isTippingEnabled + "; mIsTaboolaEnabled = " + isTaboolaEnabled);
        // Both flags must be non-null. This lets a caller set tipping and Taboola in either order:
        // the sheet opens on whichever call comes second. The visibility check stops a second
        // showView call while the sheet is already shown.
        if (isTippingEnabled != null
                && isTaboolaEnabled != null
                && (isTippingEnabled || isTaboolaEnabled)
                && bottomSheet.getVisibility() != View.VISIBLE) {

            // Even with both flags decided, a zero sum of header heights keeps the sheet closed;
            // any later setter call runs this check again.
            int peekHeight = getBottomSheetPeekHeight();
            if (peekHeight > 0) {
                LOG.debug("InRideView: showBottomSheet, peekHeight = " + peekHeight);
                // Shows only the sections whose flag is true, e.g. tipping true and newsfeed false
                // shows tipping alone.
                inRideView2.setTippingVisible(isTippingEnabled);
                inRideView2.setTaboolaVisible(isTaboolaEnabled);

                bottomSheet.setCloseButtonVisible(false);
                // The outside-touch layer is white and visible only with the newsfeed on; with
                // tipping alone it stays transparent and hidden.
                bottomSheet.setTouchOutsideColor(isTaboolaEnabled ? R.color.white : R.color.transparent);
                bottomSheet.setDisableUserActions(false);
                bottomSheet.setHideable(false);
                bottomSheet.setTouchOutsideVisible(isTaboolaEnabled);
                bottomSheet.setBottomSheetListener(this);
                bottomSheet.setContentDimmed(false);
                bottomSheet.hideBlurView();
                // Opens collapsed at the computed peek; the listener set above makes the sheet
                // report slides and state changes to this view.
                bottomSheet.showView(inRideView2, null, peekHeight, false, BottomSheetBehavior.STATE_COLLAPSED, 4, true);
            }
        }
    }

    /**
     * The cast requires the view to sit in a RelativeLayout; the value becomes its bottom margin
     * in pixels.
     */
    private void setBottomMargin(View view, int padding) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = padding;
        view.setLayoutParams(layoutParams);
    }

    @IntRange(from = 0)
    private int getBottomSheetPeekHeight() {
        int peekHeight = 0;

        if (isTippingEnabled != null && isTaboolaEnabled != null) {

            peekHeight = inRideView2.getDrawerHeaderHeight() + inRideView2.getDrawerArrowImageHeight();

            if (isTippingEnabled) {
                peekHeight += inRideView2.getTippingHeaderHeight();
            }

            if (isTaboolaEnabled) {
                peekHeight += inRideView2.getTaboolaHeaderHeight();
            }
        }

        return peekHeight;
    }

    /**
     * Measures immediately, without waiting for a layout pass, at the screen width minus twice
     * margin_left_ab_style (exact) and up to the screen height (at most). Example: a 1080 px
     * screen with a 32 px margin is measured 1016 px wide.
     */
    private int measureViewHeight(View view) {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        view.requestLayout();
        view.invalidate();

        int measureWith = View.MeasureSpec.makeMeasureSpec(size.x - 2 * getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style), View.MeasureSpec.EXACTLY);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST);
        view.measure(measureWith, measureHeight);
        return view.getMeasuredHeight();
    }


    public boolean isInterModalVisible() {
        return interModalTopView.getVisibility() == View.VISIBLE;
    }

    public boolean isPersonalMeterVisible() {
        return personalMeterView.getVisibility() == View.VISIBLE;
    }

    public boolean isSpreadLoveVisible() {
        return spreadLoveParent.getVisibility() == View.VISIBLE;
    }

    public boolean isTaboolaEnabledValue() {
        return isTaboolaEnabled != null && isTaboolaEnabled;
    }

    public boolean isTippingExpanded() {
        // False when InRideView2 returns no tipping view.
        return inRideView2.getTippingView() != null && inRideView2.getTippingView().isOptionsExpanded();
    }

    public boolean isTippingVisible() {
        return inRideView2.getTippingView().getVisibility() == VISIBLE;
    }

    public void setTippingMessage(@NonNull String message) {
        inRideView2.getTippingView().loadDriverPhoto(message);
    }

    public void showTippingError(@NonNull APIError error) {
        inRideView2.getTippingView().onErrorTipping(error);
    }

    public void setTippingDrawerHeight(@NonNull Integer maxHeight) {
        inRideView2.getTippingView().setCustomTipCents(maxHeight);
    }

    public void setSpreadLoveText(@NonNull String title, @NonNull String subTitle) {
        enjoyJourneyText.setText(title);
        spreadLoveMessageText.setText(subTitle);
    }

    public void setTippingProgress(int progress, boolean isAnimated) {
        inRideView2.getTippingView().setOptionAvailability(progress, isAnimated);
    }

    public void showFareProgress() {
        fareProgressBar.setVisibility(View.VISIBLE);
        // endless spinning of the fare progress image
        fareAnimator = ObjectAnimator.ofFloat(fareProgressBar, "rotation", 0.0f, -720.0f);
        // Two reverse turns every 3 s, linear and restarting forever, which is a steady 240
        // degrees per second until hideFareProgress cancels it.
        fareAnimator.setDuration(3000L);
        fareAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        fareAnimator.setRepeatMode(ObjectAnimator.RESTART);
        fareAnimator.setInterpolator(new LinearInterpolator());
        fareAnimator.start();
        // Greys out the currency and fare while the new value is pending.
        currencyTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_disabled_color));
        fareTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_disabled_color));
    }

    /**
     * Needs showFareProgress to have run first, because only that method creates fareAnimator; the
     * normal meter colour is then restored.
     */
    public void hideFareProgress() {
        fareProgressBar.setVisibility(View.GONE);
        fareAnimator.cancel();
        currencyTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_color));
        fareTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_color));
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The sheet content is built in code and attached to bottomSheet only when showBottomSheet
        // opens it.
        inRideView2 = new InRideView2(getContext());
        // bottomSheet is assigned a few lines below, before any click can arrive.
        inRideView2.setArrowClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                //click listener on the arrow image on top of the sheet
                bottomSheet.toggleState();
            }
        });

        bottomSheet = findViewById(R.id.bsInRideBottomSheet);

        spreadLoveParent = findViewById(R.id.llSpreadLoveParent);
        spreadLoveOptionsContainer = findViewById(R.id.llSpreadLoveOptionsContainer);
        enjoyJourneyText = findViewById(R.id.tvEnjoyJourney);
        spreadLoveMessageText = findViewById(R.id.tvSpreadLoveBoxMessage);
        // The sharing panel starts visible; resetToInitialState later re-shows only its options
        // container.
        setSpreadLoveVisibility(View.VISIBLE);
        zoomModeButton = findViewById(R.id.ivInRideLocation);
        inRideSupportButton = findViewById(R.id.ivInRideSupportCenterBtn);

        // The cast requires the hosting context to be an Activity.
        inRideView2.getTippingView().setParentActivity((Activity) getContext());
        inRideView2.getTippingView().setProgressBarEnabled(true);
        // Tip events come to this view and are relayed to tippingListener; height changes feed
        // onPeekHeightChanged.
        inRideView2.getTippingView().setTippingListener(this);
        inRideView2.getTippingView().setTippingViewHeightChangeListener(this::onPeekHeightChanged);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Cached in the inherited fields that getPersonalMeterHeight measures against.
        screenWidth = size.x;
        screenHeight = size.y;
        personalMeterView = findViewById(R.id.personalMeterView);
        fareTextView = findViewById(R.id.tvFare);
        fareInfoButton = findViewById(R.id.btnFareInfo);

        currencyTextView = findViewById(R.id.tvCurrency);
        fareProgressBar = findViewById(R.id.progressBarFare);

        tripSupportButton = findViewById(R.id.inRideSupportCenterBtn);
        interModalTopView = findViewById(R.id.in_ride_inter_modal_top_view);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.in_ride_view;
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }

    public void addSheetStateListener(@Nullable BottomSheetStateHandler listener) {
        // Null listeners are dropped so the loops in onSlide and onStateChanged never call through
        // null.
        if (listener != null) {
            sheetStateListeners.add(listener);
        }
    }

    public void clearTippingView() {
        inRideView2.getTippingView().clearSelection();
    }

    public void collapseTipping() {
        inRideView2.getTippingView().collapse();
    }

    public void expandTipping() {
        inRideView2.getTippingView().expand();
    }

    @DrawableRes
    protected int getExpandIconResource(RideSupplier rideSupplier) {
        // Shared-taxi rides get their own expand icon; a null supplier falls back to the default
        // one.
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                R.drawable.ic_expand_tipping_st :
                R.drawable.ic_expand_tipping;
    }

    public void hideInterModalTop() {
        interModalTopView.setVisibility(View.GONE);
    }

    public void hidePersonalMeter() {
        personalMeterView.setVisibility(View.GONE);
    }

    public void resetToInitialState() {
        LOG.debug("InRideView: resetToInitialState");
        // Clearing both flags first returns the sheet to its undecided state, so the next pair of
        // setTippingVisible and setTaboolaVisible calls decides again and can reopen it. It also
        // turns off the flag-gated branches of onSlide and onStateChanged during the reset.
        isTippingEnabled = null;
        isTaboolaEnabled = null;
        inRideView2.setTippingVisible(false);
        inRideView2.setTaboolaVisible(false);
        spreadLoveOptionsContainer.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.GONE);
        bottomSheet.setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
        // Detached so the hidden sheet no longer reports to this view until showBottomSheet sets
        // it again.
        bottomSheet.setBottomSheetListener(null);
        resetTippingView();
        clearTippingView();
        setTippingSubHeader("");
        setInRideZoomModeButtonVisibility(GONE);
        collapseTipping();
    }

    public void resetTippingView() {
        inRideView2.getTippingView().reset();
    }

    public void setBottomSheetState(int state) {
        LOG.debug("InRideView: setBottomSheetState : " + state);
        bottomSheet.setStateAndNotify(state);
    }

    /**
     * Holds a single listener: a new call replaces it and null detaches it. It receives slide and
     * state events only while the newsfeed flag is true.
     */
    public void setBottomSheetStateListener(@Nullable BottomSheetStateHandler listener) {
        bottomSheetStateListener = listener;
    }

    public void setCurrency(@NonNull String currencyCode) {
        currencyTextView.setText(currencyCode);
    }

    public void setDriverPhotoVisibility(int visibility) {
        inRideView2.getTippingView().setDriverImageVisibility(visibility);
    }

    public void setFareInfoButtonClickListener(@NonNull View.OnClickListener listener) {
        fareInfoButton.setOnClickListener(listener);
    }

    public void setInRideSupportButtonClickListener(View.OnClickListener listener) {
        inRideSupportButton.setOnClickListener(listener);
    }

    public void setInRideSupportButtonVisibility(int visibility) {
        inRideSupportButton.setVisibility(visibility);
    }

    public void setInRideZoomModeButtonVisibility(int visibility) {
        zoomModeButton.setVisibility(visibility);
    }

    public void setInterModalClickListener(@Nullable View.OnClickListener listener) {
        interModalTopView.setOnClickListener(listener);
    }

    public void setInterModalData(@Nullable InterModalData interModalData) {
        interModalTopView.setInterModalData(interModalData);
    }

    public void setPersonalMeter(@NonNull String text) {
        fareTextView.setText(text);
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        inRideView2.getTippingView().setRideSupplier(rideSupplier);
        // Supplier and its matching expand icon are updated together.
        inRideView2.getTippingView().setExpandIcon(getExpandIconResource(rideSupplier));
    }

    public void setSharingOptions(List<ReferralSharingOption> sharingOptions) {
        // setting referral buttons
        LinearLayout sharingItemsLayout = findViewById(R.id.llSharingItems);
        // Builds the share buttons only once: when the layout already has children, or the list is
        // null or empty, nothing changes, so a later call with different options is ignored.
        if (sharingItemsLayout.getChildCount() == 0 && !ListUtils.isEmpty(sharingOptions)) {
            for (ReferralSharingOption sharingOption : sharingOptions) {
                SocialShare socialShare = SocialShareFactory.createShare(sharingOption);
                // Options the factory returns no share for are skipped, leaving no gap in the row.
                if (socialShare != null) {
                    BoardedShareItemView sharingView = new BoardedShareItemView(getContext());
                    // Weight 1 for each button splits the row width evenly between them.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    sharingView.setLayoutParams(params);
                    // Requires the context to be a ViaRiderActivity.
                    sharingView.bind((ViaRiderActivity) getContext(), socialShare);
                    sharingItemsLayout.addView(sharingView);
                }
            }
        }
    }

    public void setSpreadLoveVisibility(int visibility) {
        // Outer panel and options container always change together here, unlike onStateChanged,
        // which toggles only the container.
        spreadLoveParent.setVisibility(visibility);
        spreadLoveOptionsContainer.setVisibility(visibility);
    }

    public void setTaboolaConfig(@Nullable TaboolaNewsfeedConfig taboolaNewsfeedConfig) {
        LOG.debug("InRideView: setTaboolaConfig");
        // Decides only once: after isTaboolaEnabled is set, later configs are ignored until
        // resetToInitialState.
        if (isTaboolaEnabled == null) {
            // Off when the config is missing or switched off, or when the trimmed publisher is
            // empty; TextUtils.isEmpty also counts null as empty.
            if (taboolaNewsfeedConfig == null ||
                    !taboolaNewsfeedConfig.isShowTaboolaNewsfeed() ||
                    TextUtils.isEmpty(ObjectUtils.resolveOrNull(() -> taboolaNewsfeedConfig.getTaboolaPublisher().trim()))) {
                setTaboolaVisible(false);
            } else {
                // Content is filled in before the flag is set, so it is already in place if
                // setTaboolaVisible opens the sheet.
                inRideView2.setTaboolaPublisher(taboolaNewsfeedConfig.getTaboolaPublisher());
                inRideView2.setCollapsedTaboolaViewTitle(taboolaNewsfeedConfig.getCallToAction());
                inRideView2.setDrawerHeader(taboolaNewsfeedConfig.getDrawerHeader());
                setTaboolaVisible(true);
            }
        }
    }

    public void setTaboolaVisible(boolean isVisible) {
        // The first call wins, but every call retries showBottomSheet. Example:
        // setTaboolaVisible(false) then setTippingVisible(true) opens the sheet, with tipping
        // only, on the second call.
        if (isTaboolaEnabled == null) {
            isTaboolaEnabled = isVisible;
        }
        showBottomSheet();
    }

    public void setTippingCurrency(String currency) {
        inRideView2.getTippingView().setTippingCurrency(currency);
    }

    public void setTippingHeader(@NonNull String header) {
        inRideView2.getTippingView().setHeaderText(header);
    }

    public void setTippingListener(TipSelectionListener listener) {
        // The tipping view always reports to this view; the given listener receives the relayed
        // setTipEnabled and onTipSelected calls, and null silences them.
        inRideView2.getTippingView().setTippingListener(this);
        tippingListener = listener;
    }

    public void setTippingOptions(List<TipOption> options) {
        inRideView2.getTippingView().setTippingOptions(options);
    }

    public void setTippingSubHeader(@NonNull String subHeader) {
        inRideView2.getTippingView().setSubHeaderTextAndNotifyHeightChange(subHeader);
    }

    public void setTippingVisible(boolean isVisible) {
        // Same first-call-wins rule as setTaboolaVisible; either order of the two calls opens the
        // sheet on the second one.
        if (isTippingEnabled == null) {
            isTippingEnabled = isVisible;
        }
        showBottomSheet();
    }

    public void setTripSupportButtonClickListener(View.OnClickListener listener) {
        tripSupportButton.setOnClickListener(listener);
    }

    public void setTripSupportButtonConfig(@Nullable TripSupport tripSupport) {
        // The ride manager's hide rule overrides any config; otherwise visibility is left as it is
        // and only the config is applied.
        if (RepositoryProvider.getInstance().getRideManager().shouldHideTripSupport()) {
            setTripSupportButtonVisibility(GONE);
        } else {
            tripSupportButton.setButtonConfig(tripSupport);
        }
    }

    public void setTripSupportButtonVisibility(int visibility) {
        tripSupportButton.setVisibility(visibility);
    }

    public void showInterModalTop(String interModalText) {
        interModalTopView.setVisibility(View.VISIBLE);
        ((TextView) interModalTopView.findViewById(R.id.tvInterModalTopTitle)).setText(interModalText);
    }

    public void showPersonalMeter() {
        personalMeterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTipEnabled(boolean enable) {
        if (tippingListener != null) {
            tippingListener.setTipEnabled(enable);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Newsfeed-only effects: the sharing panel fades as the sheet rises, e.g. offset 0.25
        // gives fullAlpha minus 0.25, while tipping options take the offset as their alpha.
        if (isTaboolaEnabledValue()) {
            spreadLoveParent.setAlpha(RiderConsts.fullAlpha - slideOffset);

            if (isTippingEnabledValue()) {
                inRideView2.getTippingView().setTippingOptionsAlpha(slideOffset);
            }

            if (bottomSheetStateListener != null) {
                bottomSheetStateListener.onSlide(bottomSheet, slideOffset);
            }
        }

        // Extra listeners get every slide, even when the newsfeed flag is off.
        if (!ListUtils.isEmpty(sheetStateListeners)) {
            for (BottomSheetStateHandler listener : sheetStateListeners) {
                listener.onSlide(bottomSheet, slideOffset);
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

        // Only the settled expanded and collapsed states post a false BooleanParamEvent and log a
        // drawer event; dragging and settling log nothing.
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            ViaRiderApplication.getInstance().getEventBus().post(new BooleanParamEvent(false));
            AnalyticsLogger.logCustomProperty("in_ride_drawer_interaction", MParticle.EventType.Navigation, new HashMap<String, String>() {{
                put("interaction_type", "swipe");
                put("drawer_state", newState == BottomSheetBehavior.STATE_EXPANDED ? "opened" : "closed");
            }});
        }

        if (isTaboolaEnabledValue()) {
            // The sharing options container is hidden only while the sheet is fully expanded.
            spreadLoveOptionsContainer.setVisibility(BottomSheetBehavior.STATE_EXPANDED == newState ? View.GONE : View.VISIBLE);
            if (bottomSheetStateListener != null) {
                bottomSheetStateListener.onStateChanged(bottomSheet, newState);
            }
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                Optional rideId = getRideRepository().getRideId();
                AnalyticsLogger.logCustomProperty("open_newsfeed", MParticle.EventType.Navigation, new HashMap<String, String>() {{
                    put("ride_state", "in-ride");
                    put("feed_type", "taboola");
                    // ride_id is logged only when the repository has one.
                    if (rideId.isPresent()) {
                        put("ride_id", String.valueOf(rideId.get()));
                    }
                }});
            }
        }

        if (!ListUtils.isEmpty(sheetStateListeners)) {
            for (BottomSheetStateHandler listener : sheetStateListeners) {
                listener.onStateChanged(bottomSheet, newState);
            }
        }
    }

    @Override
    public void onTipSelected(@Nullable Integer index, @Nullable Integer amount, @Nullable TipOption tipOption) {
        if (tippingListener != null) {
            tippingListener.onTipSelected(index, amount, tipOption);
        }
    }

    public int getBottomSheetState() {
        // Reports STATE_HIDDEN whenever the sheet view is not VISIBLE, whatever state its behavior
        // holds.
        return bottomSheet.getVisibility() == View.VISIBLE ? bottomSheet.getState() : BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Returns the space the sheet covers and, as a side effect, raises the zoom and trip-support
     * buttons by that amount.
     */
    public int getBottomViewHeight() {
        int padding = 0;

        // The full measured tipping height is used only when the sheet is expanded with tipping on
        // and the newsfeed explicitly off; every other case uses the peek height.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isTippingEnabledValue() && isTaboolaEnabled != null && !isTaboolaEnabled) {
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            View tippingView = inRideView2.getTippingView();
            tippingView.requestLayout();
            tippingView.invalidate();

            int measureWith = MeasureSpec.makeMeasureSpec(size.x - 2 * getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style), MeasureSpec.EXACTLY);
            int measureHeight = MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.AT_MOST);
            tippingView.measure(measureWith, measureHeight);

            // Example: tipping view 400, drawer header 40, arrow 20 gives 460 px.
            padding = tippingView.getMeasuredHeight() + inRideView2.getDrawerHeaderHeight() + inRideView2.getDrawerArrowImageHeight();
        } else {
            padding = getBottomSheetPeekHeight();
        }

        setBottomMargin(zoomModeButton, padding);
        setBottomMargin(tripSupportButton, padding);

        return padding;
    }

    public int getPersonalMeterHeight() {
        int personalMeterHeight = 0;

        // Returns 0 unless the meter is VISIBLE; otherwise it measures the meter at the cached
        // screen width and subtracts personal_meter_margin. Example: measured 150 with a margin of
        // 16 gives 134.
        if (personalMeterView.getVisibility() == View.VISIBLE) {

            personalMeterView.requestLayout();
            personalMeterView.invalidate();

            int margin = getResources().getDimensionPixelOffset(R.dimen.personal_meter_margin);
            int measureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
            personalMeterView.measure(measureWidth, measuredHeight);

            personalMeterHeight = personalMeterView.getMeasuredHeight() - margin;
        }
        return personalMeterHeight;
    }

    public int getSupportButtonHeight() {
        return tripSupportButton.getVisibleHeight(false);
    }

    public int getTopViewHeight() {
        // Both specs are 0, which is UNSPECIFIED, so the panel reports its natural height.
        spreadLoveParent.measure(0, 0);
        float y = 0;
        // A negative Y, meaning the panel is shifted above the top, reduces the height by that
        // amount, e.g. Y of -30 with a measured 200 gives 170.
        if (spreadLoveParent.getY() < 0) {
            y += spreadLoveParent.getY();
        }
        int height = (int) y + spreadLoveParent.getMeasuredHeight();
        if (isInterModalVisible()) {
            // Adds the inter-modal banner's height only while it is visible.
            height += measureViewHeight(interModalTopView);
        }
        return height;
    }
}
