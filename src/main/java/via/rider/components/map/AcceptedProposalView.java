/*
 * Builds a map overlay view with a rounded bottom sheet: vehicle and driver details shown in two
 * swappable scenes, cancel and board buttons, a QR scan or manual-entry popup, and a top strip
 * that can animate into a no-show state. Setup runs from initViews, which finds every child view
 * and installs the sheet behavior, so all other methods assume it has already run. Whenever
 * content that changes height is shown or hidden, the peek height is measured again from the scene
 * layout, the state button and the QR flipper. updateDriverInfoLayout chooses the driver-info
 * variant that later driver setters write to. getDimensions reports the top and bottom heights to
 * whoever lays out the map around this view.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.List;

import hall.georgia.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.walking.VoidCallback;
import via.rider.components.BarcodeAnalyzer;
import via.rider.components.CallDriverView;
import via.rider.components.CustomButton;
import via.rider.components.DriverInfoView;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.QrEnterManuallyView;
import via.rider.components.QrScanView;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.vaninfo.VanInfoHolder;
import via.rider.eventbus.event.SelectedFlagEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.PlatformConfigManager;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;

@SuppressWarnings("deprecation")
public class AcceptedProposalView extends BaseAddressView implements DimensionsProvider {
    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalView.class);

    private View cancelRideContainer;
    private View bottomSheetStateButton;
    private AppCompatImageButton bottomSheetArrow;
    private CustomButton cancelRideButton;
    private CustomButton boardRideButton;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private AcceptedProposalTopView topView;
    private ViewFlipper vanInfoFlipper;
    private View rideInfoContainer;
    private View driverStateContainer;
    private TextView driverStateTitle;
    private TextView driverStateSubTitle;
    private View boardingPass;
    private View horizontalDivider;
    private View divider;

    /**
     * Driver details come in a vertical and a horizontal variant, and at most one of them is shown
     * by updateDriverInfoLayout.
     */
    private DriverInfoView verticalDriverInfo;
    private DriverInfoView horizontalDriverInfo;
    /**
     * The variant that driver setters such as setDriverName, setCallDriverBtnVisibility and
     * loadDriverImageWithListener write to. It starts as the vertical one and is switched only by
     * updateDriverInfoLayout, so those setters should be called after that switch.
     */
    private DriverInfoView activeDriverInfo;

    private InterModalTopView interModalTopView;
    private FrameLayout scanLayout;
    private LinearLayout bottomSheetLayout;
    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both scenes are built over sceneLayout, and every van setter writes to both so that
     * whichever scene is entered shows the same data.
     */
    private VanInfoHolder.VanInfoDefaultHolder primaryScene;

    private VanInfoHolder.VanInfoPopupHolder secondaryScene;

    private FrameLayout sceneLayout;

    private ViewFlipper qrFlipper;

    private QrScanView qrScanView;
    private QrEnterManuallyView qrEnterManuallyView;

    private LottieAnimationView reassigningAnimation;
    private ImageView reassigningPin;

    private RideSupplier rideSupplier;
    private BottomSheetStateHandler stateListener;

    /**
     * Set when the no-show layout has been applied, so that a repeated noShow=true only replays
     * the top-view animation instead of swapping the driver info again.
     */
    private boolean noShowActive = false;
    /**
     * Read once, in the task posted by setupBottomSheet. A change through
     * setInitialBottomSheetState has effect only if it comes before that posted task runs.
     */
    private int initialBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;

    /**
     * This callback is installed only by setBottomSheetStateThen, once its target state has been
     * reached. Unlike the callback from setupBottomSheet, it also closes the scan popup whenever
     * the sheet collapses.
     */
    private BottomSheetBehavior.BottomSheetCallback defaultSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                logger.debug("WFR_BottomSheet: new state = " + newState);
                setBottomSheetArrowState(newState);
                notifyBottomSheetStateChanged(newState);
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        setShowScanPopup(false);
                        break;
                    }
                }
            }
    };

    @Override
    protected void initViews() {
        // Entering the primary scene first makes the default vehicle layout the content of
        // sceneLayout before anything is measured for the peek height.
        super.initViews();

        sceneLayout = findViewById(R.id.flDriverSceneLayout);
        primaryScene = new VanInfoHolder.VanInfoDefaultHolder(sceneLayout);
        secondaryScene = new VanInfoHolder.VanInfoPopupHolder(sceneLayout);
        primaryScene.getScene().enter();

        topView = findViewById(R.id.topView);
        interModalTopView = findViewById(R.id.accepted_proposal_inter_modal_top_view);
        bottomSheetLayout = findViewById(R.id.llAcceptedProposalBottomSheet);
        bottomSheetStateButton = findViewById(R.id.flBottomSheetStateButton);
        bottomSheetArrow = findViewById(R.id.ivBottomSheetStateArrow);
        verticalDriverInfo = findViewById(R.id.verticalDriverInfo);
        horizontalDriverInfo = findViewById(R.id.horizontalDriverInfo);
        cancelRideContainer = findViewById(R.id.cancelRideBtnContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        boardRideButton = findViewById(R.id.btnBoardRide);
        vanInfoFlipper = findViewById(R.id.vfVanInfo);
        rideInfoContainer = findViewById(R.id.clRideInfoContainer);
        driverStateContainer = findViewById(R.id.rlDriverStateContainer);
        driverStateTitle = findViewById(R.id.tvDriverStateTitle);
        driverStateSubTitle = findViewById(R.id.tvDriverStateSubTitle);
        reassigningPin = findViewById(R.id.ivReassigningAnimationPin);
        reassigningAnimation = findViewById(R.id.reassigningAnimationView);
        boardingPass = findViewById(R.id.ivBoardingPass);
        divider = findViewById(R.id.divider);
        scanLayout = findViewById(R.id.flScanLayout);
        horizontalDivider = findViewById(R.id.horizontalDivider);
        qrFlipper = findViewById(R.id.vfQRScanOrEnterManually);
        qrScanView = findViewById(R.id.qrScanView);
        qrEnterManuallyView = findViewById(R.id.qrEnterManuallyView);
        activeDriverInfo = verticalDriverInfo;

        // Rounds only the top corners and clips the children to that outline, so content cannot
        // draw over the rounded edge.
        bottomSheetLayout.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        bottomSheetLayout.setClipToOutline(true);

        // TextView.setLetterSpacing exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelRideButton.setLetterSpacing(0.04f);
            boardRideButton.setLetterSpacing(0.04f);
        }

        // Shows the ride info child with a transparent background. This does nothing if that child
        // is already displayed.
        flipToChild(vanInfoFlipper, rideInfoContainer, R.color.transparent);
        setupBottomSheet();
    }

    private void setupBottomSheet() {
        // The cast needs the sheet's layout behavior to be a UserLockBottomSheetBehavior, because
        // locking is read and written through it.
        bottomSheetBehavior = (UserLockBottomSheetBehavior)BottomSheetBehavior.from(bottomSheetLayout);

        // The peek height is needed before the first state is applied, so it is measured here from
        // the children found in initViews.
        updatePeekHeightDefault();

        // The first installed callback only syncs the arrow and forwards the state. It does not
        // hide the scan popup on collapse; that comes only with defaultSheetCallback.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                logger.debug("WFR_BottomSheet: new state = " + newState);
                setBottomSheetArrowState(newState);
                notifyBottomSheetStateChanged(newState);

            }
        });

        // Posting runs the initial state after the current layout pass, once the sheet has a size.
        // It also gives callers a window to call setInitialBottomSheetState first.
        bottomSheetLayout.post(this::applyInitialBottomSheetState);

        bottomSheetArrow.setOnClickListener(this::onBottomSheetArrowClick);
    }

    /**
     * The state is set before the lock is applied, so a lock request cannot stop the move to the
     * requested state.
     */
    public void setLockedBottomSheetState(int state, boolean lock) {
        logger.debug("WFR_BottomSheet: lock new bottom sheet; state = " + state + " lock = " + lock);

        setBottomSheetState(state);
        lockBottomSheet(lock);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.accepted_proposal_layout;
    }

    /**
     * True only when each button either has empty text or is GONE. A button with text that is
     * INVISIBLE still counts as an action button.
     */
    private boolean hasNoActionButtons() {
        return (TextUtils.isEmpty(cancelRideButton.getText()) || cancelRideButton.getVisibility() == View.GONE) &&
                (TextUtils.isEmpty(boardRideButton.getText()) || boardRideButton.getVisibility() == View.GONE);
    }

    /**
     * The container is removed when no button would show. The state button is also hidden if the
     * horizontal driver info is gone, because then the sheet has nothing to expand to.
     */
    private void updateCancelRideVisibility() {
        boolean hasNoActionButtons = hasNoActionButtons();

        cancelRideContainer.setVisibility(hasNoActionButtons ? View.GONE : View.VISIBLE);

        if (hasNoActionButtons && horizontalDriverInfo.getVisibility() == View.GONE) {
            setBottomSheetStateButtonVisibility(GONE);
        }
    }

    public void setBoardingPassVisible(boolean visible) {
        boardingPass.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateDividerVisibility();
    }

    public void setBoardingPassClickListener(@Nullable OnClickListener listener) {
        boardingPass.setOnClickListener(listener);
    }

    /**
     * Any caller's requested visibility is forced to GONE while there are no action buttons and no
     * horizontal driver info. This keeps a later VISIBLE from bringing back an arrow that has
     * nothing to reveal.
     */
    private void setBottomSheetStateButtonVisibility(int visibility) {
        if (hasNoActionButtons() && horizontalDriverInfo.getVisibility() == View.GONE) {
            visibility = GONE;
        }
        bottomSheetStateButton.setVisibility(visibility);
    }

    private void applyInitialBottomSheetState() {
        setLockedBottomSheetState(initialBottomSheetState, false);
    }

    public void setInitialBottomSheetState(int initialState) {
        logger.debug("WFR_BottomSheet: setInitialBottomSheetState; state = " + initialState);
        this.initialBottomSheetState = initialState;
    }

    /**
     * Toggles only between collapsed and expanded. Clicks are ignored while the sheet is locked or
     * while it is dragging or settling.
     */
    private void onBottomSheetArrowClick(View view) {
        if (!bottomSheetBehavior.isLocked()) {
            if (getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Negative attributes in the state set mark those states as off, so each case turns exactly
     * one of the three arrow drawable states on. Only expanded and collapsed also change the
     * TalkBack click action, and other states leave the arrow untouched.
     */
    private void setBottomSheetArrowState(int state) {
        switch (state) {
            case BottomSheetBehavior.STATE_DRAGGING: {
                bottomSheetArrow.setImageState(new int[] {-R.attr.state_collapsed, R.attr.state_dragging,
                        -R.attr.state_expanded}, true);
                bottomSheetArrow.setContentDescription(getContext().getString(R.string.talkback_drag_ride_actions));
                break;
            }
            case BottomSheetBehavior.STATE_EXPANDED: {
                bottomSheetArrow.setImageState(new int[] {-R.attr.state_collapsed, -R.attr.state_dragging,
                        R.attr.state_expanded}, true);
                bottomSheetArrow.setContentDescription(getContext().getString(R.string.talkback_expanded));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_collapse_ride_actions), bottomSheetArrow);

                break;
            }
            case BottomSheetBehavior.STATE_COLLAPSED: {
                bottomSheetArrow.setImageState(new int[] {R.attr.state_collapsed, -R.attr.state_dragging,
                        -R.attr.state_expanded}, true);
                bottomSheetArrow.setContentDescription(getContext().getString(R.string.talkback_collapsed));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_expand_ride_actions), bottomSheetArrow);
                break;
            }
        }
    }

    private int getBottomSheetState() {
        return bottomSheetBehavior.getState();
    }

    /**
     * The arrow is updated right away instead of waiting for the callback, which fires only if the
     * behavior actually changes state.
     */
    public void setBottomSheetState(int state) {
        logger.debug("WFR_BottomSheet: set bottom sheet state = " + state);
        bottomSheetBehavior.setState(state);
        setBottomSheetArrowState(state);
    }

    public void setBottomSheetStateCallback(@Nullable BottomSheetStateHandler bottomSheetStateHandler) {
        this.stateListener = bottomSheetStateHandler;
    }

    /**
     * The listener gets the sheet layout itself, not the view passed to the behavior's callback.
     */
    private void notifyBottomSheetStateChanged(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(bottomSheetLayout, state);
        }
    }

    /**
     * Runs handler once the sheet reaches state. If it is already there, handler is called
     * synchronously with the sheet layout. Otherwise a temporary callback forwards every slide to
     * handler and calls handler only when the target state arrives, then swaps in
     * defaultSheetCallback. The default logic runs on every state change, including the one that
     * reaches the target.
     */
    public void setBottomSheetStateThen(int state, @NonNull BottomSheetStateHandler handler) {
        if (bottomSheetBehavior.getState() != state) {
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (state == newState) {
                        handler.onStateChanged(bottomSheet, newState);
                        bottomSheetBehavior.setBottomSheetCallback(defaultSheetCallback);
                    }
                    // Runs after the possible swap, so arrow sync and listener notification still
                    // happen for this state change.
                    defaultSheetCallback.onStateChanged(bottomSheet, newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    handler.onSlide(bottomSheet, slideOffset);
                    defaultSheetCallback.onSlide(bottomSheet, slideOffset);
                }
            });
            setBottomSheetState(state);
        } else {
            handler.onStateChanged(bottomSheetLayout, state);
        }
    }

    /**
     * The state button is changed only while the QR flipper is gone. The scan popup keeps that
     * button hidden, and unlocking should not bring it back.
     */
    public void lockBottomSheet(boolean lock) {
        logger.debug("WFR_BottomSheet: lock current bottom sheet state; lock = " + lock);

        bottomSheetBehavior.setLocked(lock);

        if (qrFlipper.getVisibility() == View.GONE) {
            setBottomSheetStateButtonVisibility(lock ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adds measured heights of the visible parts. The driver info counts only when the horizontal
     * variant is visible and the ride-info child is displayed, and both driver info and cancel
     * buttons count only when expanded. Example: scene 200, button 40, cancel 60, driver info 80
     * plus 16 padding gives 200+40+60+96 = 396 when expanded and 240 when collapsed.
     */
    public int getBottomViewHeight() {
        int driverInfoHeight = 0;
        if (horizontalDriverInfo.getVisibility() == View.VISIBLE && !isVanFlipped()) {
            driverInfoHeight = measureViewHeight(horizontalDriverInfo) + getResources().getDimensionPixelSize(R.dimen.proposal_driver_info_padding);
        }

        int cancelRideHeight = 0;
        if (cancelRideContainer.getVisibility() == View.VISIBLE) {
            cancelRideHeight = measureViewHeight(cancelRideContainer);
        }

        int buttonHeight = 0;
        if (bottomSheetStateButton.getVisibility() == View.VISIBLE) {
            buttonHeight = measureViewHeight(bottomSheetStateButton);
        }

        int rideDetailsHeight = measureViewHeight(sceneLayout);

        if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            cancelRideHeight += driverInfoHeight;
            return rideDetailsHeight + buttonHeight + cancelRideHeight;
        }

        return rideDetailsHeight + buttonHeight;
    }

    /**
     * Measures off-screen against the display size, not the parent, so the result does not depend
     * on the current layout pass. Example: a 1080 px wide display with a 16 px side margin
     * measures at exactly 1048 px wide, with height at most the display height.
     */
    private int measureViewHeight(View view) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        view.requestLayout();
        view.invalidate();
        view.measure(MeasureSpec.makeMeasureSpec(size.x - 2 * getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.AT_MOST));

        return view.getMeasuredHeight();
    }

    /**
     * Peek height is the scene height plus the visible state button plus a share of the QR
     * flipper's height. Example: enterPercentage 0.5 with a 600 px flipper adds 300 px, and 1 adds
     * the whole flipper.
     */
    private void updatePeekHeight(float enterPercentage) {
        int height = 0;

        if (qrFlipper.getVisibility() == View.VISIBLE) {
            int childHeight = (int) (measureViewHeight(qrFlipper) * enterPercentage);
            height = childHeight;
        }

        int buttonHeight = 0;
        if (bottomSheetStateButton.getVisibility() == View.VISIBLE) {
            buttonHeight = measureViewHeight(bottomSheetStateButton);
        }
        bottomSheetBehavior.setPeekHeight(measureViewHeight(sceneLayout) + buttonHeight + height);
    }

    private void updatePeekHeightDefault() {
        updatePeekHeight(1f);
    }

    public void setScanClickListener(@Nullable OnClickListener listener) {
        scanLayout.setOnClickListener(listener);
    }

    /**
     * Passes the current rideSupplier field, which stays null until setRideSupplier is called.
     */
    public void setTopViewInfo(int noneWalking, int walking, Boolean showNoneWalking) {
        topView.updatePassengerCount(noneWalking, walking, rideSupplier, showNoneWalking);
    }

    /**
     * Binds only the currently active driver-info variant. After updateDriverInfoLayout switches
     * variants, this has to be called again.
     */
    public void setCallDriverClickListener(@Nullable OnClickListener listener) {
        activeDriverInfo.getCallDriverView().setOnClickListener(listener);
        topView.setCallDriverClickListener(listener);
    }

    /**
     * The plate text is written to both scenes. TalkBack reads the plate number instead of the van
     * code, and the peek height is measured again because the new text may change the scene
     * height.
     */
    public void setVanCodeText(@NonNull String vanCodeText, @NonNull String vanPlateNumber) {
        primaryScene.getPlateNumberText().setText(vanCodeText, TextView.BufferType.SPANNABLE);
        secondaryScene.getPlateNumberText().setText(vanCodeText, TextView.BufferType.SPANNABLE);
        primaryScene.getPlateNumberText().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number), vanPlateNumber));
        secondaryScene.getPlateNumberText().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number), vanPlateNumber));

        updatePeekHeightDefault();
    }

    public void setInterModalData(@Nullable InterModalData interModalData) {
        interModalTopView.setInterModalData(interModalData);
    }

    private void applyDriverImageMargin(ImageView driverImage) {
        ConstraintLayout.LayoutParams imageLp = (ConstraintLayout.LayoutParams)driverImage.getLayoutParams();

        int margin = getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin);
        imageLp.setMarginEnd(margin);
        driverImage.setLayoutParams(imageLp);
    }

    private void resetDriverImageMargin(ImageView driverImage) {
        ConstraintLayout.LayoutParams imageLp = (ConstraintLayout.LayoutParams)driverImage.getLayoutParams();
        imageLp.setMarginEnd(0);

        driverImage.setLayoutParams(imageLp);
    }

    /**
     * With the scan entry or boarding pass showing, the horizontal variant is used and the plate
     * number's end is constrained to the divider's start. Otherwise the vertical variant is used.
     * bothTextsVisible only decides whether the chosen variant is shown. The horizontal divider
     * becomes INVISIBLE rather than GONE so that it keeps its space.
     */
    public void updateDriverInfoLayout(boolean bothTextsVisible) {
        if (isScanLayoutVisible() || boardingPass.getVisibility() == View.VISIBLE) {
            verticalDriverInfo.setVisibility(View.GONE);
            horizontalDriverInfo.setVisibility(bothTextsVisible ? View.VISIBLE : View.GONE);
            horizontalDivider.setVisibility(bothTextsVisible ? View.VISIBLE : View.INVISIBLE);

            ConstraintSet constraintSet = new ConstraintSet();
            // The constraint set is cloned from the current layout so that only the plate-number
            // end constraint changes when it is applied back.
            constraintSet.clone((ConstraintLayout) findViewById(R.id.clDriverInfo));

            constraintSet.connect(primaryScene.getPlateNumberText().getId(), ConstraintSet.END, divider.getId(), ConstraintSet.START, 0);

            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.clDriverInfo));

            activeDriverInfo = horizontalDriverInfo;
        } else {
            verticalDriverInfo.setVisibility(bothTextsVisible ? View.VISIBLE : View.GONE);
            horizontalDriverInfo.setVisibility(View.GONE);
            horizontalDivider.setVisibility(View.GONE);

            activeDriverInfo = verticalDriverInfo;
        }
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void setVanIdentifierVisibility(int viaCleVisibility) {
        primaryScene.getIdentifierText().setVisibility(viaCleVisibility);
        secondaryScene.getIdentifierText().setVisibility(viaCleVisibility);
    }

    public void setVanIconContentDescription(String talkback) {
        primaryScene.getPhotoView().setContentDescription(talkback);
        secondaryScene.getPhotoView().setContentDescription(talkback);
    }

    public void setVanIdentifier(@Nullable String vanIdentifier) {
        primaryScene.getIdentifierText().setText(vanIdentifier);
        secondaryScene.getIdentifierText().setText(vanIdentifier);
    }

    public void setViaCleText(@Nullable String viaCleText) {
        primaryScene.getCleText().setText(viaCleText);
        secondaryScene.getCleText().setText(viaCleText);
    }

    public void setViaCleVisibility(int viaCleVisibility) {
        primaryScene.getCleText().setVisibility(viaCleVisibility);
        secondaryScene.getCleText().setVisibility(viaCleVisibility);
    }

    public boolean isScanLayoutVisible() {
        return scanLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The hidden state is INVISIBLE, so the scan entry still takes space in the layout. The
     * divider is then recomputed from the new visibility.
     */
    public void setScanViewVisibility(boolean scanViewVisibility) {
        scanLayout.setVisibility(scanViewVisibility ? View.VISIBLE : View.INVISIBLE);
        updateDividerVisibility();
    }

    public void updateVanIcons() {
        primaryScene.getPhotoView().setImageResource(getVehicleIcon(rideSupplier));
        secondaryScene.getPhotoView().setImageResource(getVehicleIcon(rideSupplier));
    }

    /**
     * Update divider visibility.
     * Called after the visibility of {@link #boardingPass} or {@link #scanLayout} was changed to correctly handle
     * <u>divider</u> visibility.
     */
    private void updateDividerVisibility() {
        // The divider shows when either the boarding pass or the scan entry is visible, whatever
        // order they were set in.
        boolean showDivider = (boardingPass.getVisibility() == View.VISIBLE) || (scanLayout.getVisibility() == View.VISIBLE);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches only when the child belongs to the flipper (index 0 or more) and is not already
     * displayed. A color of -1 leaves the flipper background as it is.
     */
    private void flipToChild(ViewFlipper flipper, View child, int backgroundColorResId) {
        int currentChildIndex = flipper.getDisplayedChild();
        int targetChildIndex = flipper.indexOfChild(child);

        logger.debug("ProposalFlipper: current = " + currentChildIndex + "; target = " + targetChildIndex);

        if (targetChildIndex != currentChildIndex && targetChildIndex >= 0) {
            if (backgroundColorResId != -1) {
                flipper.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorResId));
            }
            flipper.setDisplayedChild(targetChildIndex);
        }
    }

    private void flipTo(ViewFlipper flipper, View child) {
        flipToChild(flipper, child, -1);
    }

    /**
     * The keyboard is hidden before returning to the camera view, because the manual-entry view
     * may still have focus.
     */
    private void onManualBackClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), view);
        flipTo(qrFlipper, qrScanView);
    }

    /**
     * Returns early if the popup is already showing either child. Otherwise it moves to the
     * secondary scene, and only after that transition ends does it show the flipper, so the scan
     * view slides in over the smaller scene. The camera stays disabled here. refreshState(false)
     * runs once the 300 ms slide-in ends.
     */
    private void showScanView() {
        boolean isShowing = qrFlipper.getVisibility() == View.VISIBLE;

        if (isShowing && (qrScanView.getVisibility() == View.VISIBLE || qrEnterManuallyView.getVisibility() == View.VISIBLE)) return;

        // Posts true when the popup opens; both hide paths post false.
        ViaRiderApplication.getInstance().getEventBus().post(new SelectedFlagEvent(true));

        TransitionSet transition = new AutoTransition();
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                setBottomSheetStateButtonVisibility(View.GONE);

                qrFlipper.setVisibility(View.VISIBLE);
                flipTo(qrFlipper, qrScanView);
                qrScanView.setVisibility(View.VISIBLE);
                qrScanView.setCameraEnabled(false);

                // The peek height is measured once when the flipper becomes visible and again
                // after the animation ends, when the scan view has its final position and state.
                updatePeekHeightDefault();

                qrScanView.animate().translationY(0).alpha(RiderConsts.fullAlpha).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        qrScanView.refreshState(false);

                        updatePeekHeightDefault();
                    }
                });
            }
        });

        TransitionManager.go(secondaryScene.getScene(), transition);
    }

    private void hideManualKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
    }

    private void hideScanView() {
        // Slides the scan view down by its height minus the bottom content height. Example: 900 px
        // scan view and 396 px bottom content give a 504 px drop while it fades out over 300 ms.
        final int deltaY = qrScanView.getHeight() - getBottomViewHeight();

        updatePeekHeightDefault();

        qrScanView.setCameraEnabled(false);
        qrScanView.animate()
                .translationY(deltaY)
                .alpha(RiderConsts.noAlpha)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {

                    private void hideKeyboard() {
                        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Only after the slide-out are the flipper and scan view removed, the
                        // state button allowed back, and the primary scene entered, so the sheet
                        // does not jump during the animation.
                        qrFlipper.setVisibility(View.GONE);
                        qrScanView.setVisibility(View.GONE);
                        setBottomSheetStateButtonVisibility(View.VISIBLE);

                        VanInfoSceneTransition transition = new VanInfoSceneTransition();
                        TransitionManager.go(primaryScene.getScene(), transition);

                        updatePeekHeightDefault();

                        ViaRiderApplication.getInstance().getEventBus().post(new SelectedFlagEvent(false));
                        // The keyboard is hidden after the system long animation time, giving the
                        // scene transition time to run first.
                        qrEnterManuallyView.postDelayed(() -> hideKeyboard(), getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
                    }
                });
    }

    public void setShowScanPopup(boolean show) {
        if (show) {
            showScanView();
        } else {
            hideScanView();
        }
    }

    /**
     * Reaches the same end state as hideScanView but without the slide-out animation or the
     * delayed keyboard hide, for resets where nothing should animate.
     */
    public void hideScanViewInstant() {
        final int deltaY = qrScanView.getHeight() - getBottomViewHeight();

        updatePeekHeightDefault();

        qrScanView.setCameraEnabled(false);
        qrScanView.setTranslationY(deltaY);
        qrScanView.setAlpha(RiderConsts.noAlpha);

        qrFlipper.setVisibility(View.GONE);
        qrScanView.setVisibility(View.GONE);
        setBottomSheetStateButtonVisibility(View.VISIBLE);

        VanInfoSceneTransition transition = new VanInfoSceneTransition();
        TransitionManager.go(primaryScene.getScene(), transition);

        updatePeekHeightDefault();

        ViaRiderApplication.getInstance().getEventBus().post(new SelectedFlagEvent(false));
    }

    public boolean isDriverImageVisible() {
        return activeDriverInfo.getDriverImageView().getVisibility() == View.VISIBLE;
    }

    public boolean isCallDriverShown() {
        return activeDriverInfo.getCallDriverView().getVisibility() == View.VISIBLE || topView.isCallDriverVisible();
    }

    /**
     * The null check lets this be called before initViews has assigned the flipper.
     */
    public boolean isScanVisible() {
        return getVisibility() == View.VISIBLE
                && qrFlipper != null && qrFlipper.getVisibility() == View.VISIBLE;
    }


    /**
     * Alpha is set back to full because the no-show swap animation fades this button to zero. The
     * TalkBack text depends on whether the supplier is a shared taxi.
     */
    public void setCallDriverBtnVisibility(int visibility) {
        activeDriverInfo.getCallDriverView().setContentDescription(getContext().getString(rideSupplier == RideSupplier.SHARED_TAXI
                ? R.string.talkback_wait_for_ride_ask_to_call
                : R.string.talkback_wait_for_ride_call));

        activeDriverInfo.getCallDriverView().setAlpha(RiderConsts.fullAlpha);
        activeDriverInfo.getCallDriverView().setVisibility(visibility);
    }

    /**
     * An empty or null name hides the name view and leaves the previous image content description
     * in place.
     */
    public void setDriverName(String driverName) {
        if (!TextUtils.isEmpty(driverName)) {
            activeDriverInfo.getDriverNameTextView().setVisibility(View.VISIBLE);
            activeDriverInfo.getDriverNameTextView().setText(driverName);
            activeDriverInfo.getDriverImageView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_driver_name), driverName));
        } else {
            activeDriverInfo.getDriverNameTextView().setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the top view is in its default or no-show state. The first noShow
     * animates the swap if this view is visible and applies it directly if not. noShow=false
     * clears the flag and restores the call button and image margin. A repeated noShow only
     * replays the top view's no-show animation.
     */
    public void updateDriverState(boolean noShow, boolean isShowing) {
        if (topView.isDefaultOrNoShowState()) {
            if (noShow && !noShowActive) {
                noShowActive = true;

                if (getVisibility() == View.VISIBLE) {
                    animateDriverInfoSwap(isShowing, activeDriverInfo.getDriverImageView(), activeDriverInfo.getCallDriverView());
                } else {
                    setNoShowState(isShowing);
                }
            } else if (!noShow) {
                noShowActive = false;
                topView.resetToDefaultState();

                setCallDriverBtnVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
                if (isShowing) {
                    applyDriverImageMargin(activeDriverInfo.getDriverImageView());
                } else {
                    resetDriverImageMargin(activeDriverInfo.getDriverImageView());
                }
            } else {
                topView.animateNoShow(isShowing);
            }
        }
    }

    private void setNoShowState(boolean isShowing) {
        topView.setNoShowState(isShowing);

        setCallDriverBtnVisibility(View.INVISIBLE);
        activeDriverInfo.getDriverImageView().setTranslationX(0f);
        resetDriverImageMargin(activeDriverInfo.getDriverImageView());
    }

    /**
     * The top-view animators and color animators run together for 300 ms. When showing, a second
     * 300 ms set follows that fades the call button, slides the driver image by the margin
     * dimension and moves the call button, and that set also carries its own 300 ms start delay.
     * When hiding, only the first set plays.
     */
    private void animateDriverInfoSwap(boolean isShowing, ImageView driverImage, CallDriverView callDriverView) {
        AnimatorSet topViewAnimatorSet = topView.createVisibilityAnimator(isShowing);

        float startDriverIconXTranslation = driverImage.getX();
        float endDriverIconXTranslation = getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin);
        ObjectAnimator driverImageTranslationAnimator = ObjectAnimator.ofFloat(driverImage, View.TRANSLATION_X, startDriverIconXTranslation, startDriverIconXTranslation + endDriverIconXTranslation);

        ValueAnimator callDriverTranslateAnimator = topView.getCallDriverTranslationAnimator();

        ValueAnimator colorBackgroundAnimator = topView.getBackgroundColorAnimator();
        ValueAnimator colorDescriptionAnimator = topView.getDescriptionColorAnimator();
        ValueAnimator colorDividerAnimator = topView.getDividerColorAnimator();

        AnimatorSet topViewAnimatorPlusAnimatorSet = new AnimatorSet();
        topViewAnimatorPlusAnimatorSet.playTogether(topViewAnimatorSet,
                colorBackgroundAnimator, colorDescriptionAnimator, colorDividerAnimator);
        topViewAnimatorPlusAnimatorSet.setDuration(300L);

        AnimatorSet callBtnFadeOutAnimatorSet = new AnimatorSet();
        ObjectAnimator callerBtnFadeOut = ObjectAnimator.ofFloat(callDriverView, View.ALPHA, RiderConsts.fullAlpha, RiderConsts.noAlpha);
        callBtnFadeOutAnimatorSet.playTogether(callerBtnFadeOut, driverImageTranslationAnimator, callDriverTranslateAnimator);
        callBtnFadeOutAnimatorSet.setStartDelay(300L);
        callBtnFadeOutAnimatorSet.setDuration(300L);

        AnimatorSet animatorSet = new AnimatorSet();
        if (isShowing) {
            animatorSet.playSequentially(topViewAnimatorPlusAnimatorSet, callBtnFadeOutAnimatorSet);
        } else {
            animatorSet.play(topViewAnimatorPlusAnimatorSet);
        }
        // Both cancel and end put the image back at its start X and apply setNoShowState, so the
        // final layout is the same however the animation stops.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                driverImage.setX(startDriverIconXTranslation);
                setNoShowState(isShowing);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                driverImage.setX(startDriverIconXTranslation);
                setNoShowState(isShowing);
            }
        });
        animatorSet.start();
    }

    public void setInterModalClickListener(@Nullable OnClickListener listener) {
        interModalTopView.setOnClickListener(listener);
    }

    public void setInterModalTitle(@NonNull String interModalTitle) {
        interModalTopView.setVisibility(View.VISIBLE);
        TextView interModalTopTitle = interModalTopView.findViewById(R.id.tvInterModalTopTitle);
        interModalTopTitle.setText(getContext().getString(R.string.your_trip_to, interModalTitle));
    }

    public CustomButton getCancelRideButton() {
        return cancelRideButton;
    }

    public CustomButton getBoardRideButton() {
        return boardRideButton;
    }

    /**
     * Empty text keeps whatever text the cancel button had before, but visibility is still
     * re-evaluated.
     */
    public void setCancelButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            cancelRideButton.setText(text);
        }
        updateCancelRideVisibility();
    }

    /**
     * Empty text hides the board button and the view with the divider id. Otherwise the button is
     * shown and the cancel text color is changed to go next to it. Either way the cancel container
     * and state button are re-evaluated.
     */
    public void setBoardButtonTextOrHide(String text) {
        if (TextUtils.isEmpty(text)) {
            boardRideButton.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            boardRideButton.setText(text);
            boardRideButton.setVisibility(View.VISIBLE);
            cancelRideButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.proposal_distance_color, null));
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        updateCancelRideVisibility();
    }

    /**
     * Flips to the driver-state child on white, sets the pin icon, and tints every Lottie layer
     * under the given key path with the primary color using SRC_ATOP before playing. showRideInfo
     * stops the animation and flips back.
     */
    @SuppressLint("RestrictedApi")
    public void showReassigningAnimation(String title, String subTitle) {
        flipToChild(vanInfoFlipper, driverStateContainer, R.color.white);

        reassigningPin.setImageResource(PlatformConfigManager.SetPickupDropoffHelper.getReassigningIconResId());
        reassigningAnimation.addValueCallback(new KeyPath("Clue Radar", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(
                new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)));
        reassigningAnimation.playAnimation();

        driverStateTitle.setText(title);
        driverStateSubTitle.setText(subTitle);
    }



    public boolean isInterModalVisible() {
        return interModalTopView.getVisibility() == View.VISIBLE;
    }

    public void hideInterModal() {
        interModalTopView.setVisibility(View.GONE);
    }

    public void loadVanIcons(@NonNull String driverImageUrl, com.bumptech.glide.request.RequestListener<Drawable> listener) {
        loadDriverImage(driverImageUrl, primaryScene.getPhotoView(), getVehicleIcon(rideSupplier), listener);
        loadDriverImage(driverImageUrl, secondaryScene.getPhotoView(), getVehicleIcon(rideSupplier), listener);
    }

    public void loadDriverImageWithListener(@NonNull String driverImageUrl, com.bumptech.glide.request.RequestListener<Drawable> listener) {
        loadDriverImage(driverImageUrl, activeDriverInfo.getDriverImageView(), R.drawable.default_driver_icon, listener);
    }

    /**
     * A null supplier falls through to the van icon, so the null check covers callers that ignore
     * the annotation.
     */
    @DrawableRes
    protected int getVehicleIcon(@NonNull RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ? R.drawable.default_taxi_icon : R.drawable.default_van_icon;
    }
    /**
     * Loads only while the context is an Activity that is not finishing. Otherwise the call does
     * nothing and the listener is never called. The request uses the application instance,
     * center-crops without a fade, and uses defaultImage as both the placeholder and the error
     * image.
     */
    private void loadDriverImage(@Nullable String driverImageUrl, ImageView driverImageView, @DrawableRes int defaultImage, com.bumptech.glide.request.RequestListener<Drawable> listener) {
        if (getContext() instanceof Activity && ((!((Activity)getContext()).isFinishing()))) {
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = ((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)com.bumptech.glide.Glide.with(ViaRiderApplication.getInstance())
                    .load(driverImageUrl).placeholder(defaultImage)).centerCrop()).dontAnimate());
            requestBuilder.listener(listener);
            ((com.bumptech.glide.RequestBuilder)requestBuilder.error(defaultImage)).into(driverImageView);
        }
    }

    public boolean isTopViewState(AcceptedProposalTopView.ViewState viewState) {
        return topView.isState(viewState);
    }

    /**
     * When this view is not visible, both dimensions are reported with height 0, so the map should
     * reserve no space for it. Both entries use the top view class as their key.
     */
    @Override
    @Nullable
    public List<Dimension> getDimensions() {
        if (getVisibility() == View.VISIBLE) {
            int topViewHeight = getTopViewHeight();
            int bottomViewHeight = getBottomViewHeight();

            logger.debug("AcceptedProposalView getDimensions top height: " + topViewHeight + "; bottom height: " + bottomViewHeight);

            return Arrays.asList(new Dimension(AcceptedProposalTopView.class, DimensionType.TOP, topViewHeight, getMeasuredWidth()),
                    new Dimension(AcceptedProposalTopView.class, DimensionType.BOTTOM, bottomViewHeight, getMeasuredWidth()));
        }

        return Arrays.asList(new Dimension(AcceptedProposalTopView.class, DimensionType.TOP, 0, getMeasuredWidth()),
                new Dimension(AcceptedProposalTopView.class, DimensionType.BOTTOM, 0, getMeasuredWidth()));
    }

    /**
     * The inter-modal strip's height is added only while it is visible.
     */
    public int getTopViewHeight() {
        int topHeight = measureViewHeight(topView);
        if (isInterModalVisible()) {
            topHeight += measureViewHeight(interModalTopView);
        }
        return topHeight;
    }

    /**
     * Forwarded only when the top view exists and is visible. The null check covers calls made
     * before initViews.
     */
    public void onTopViewShown() {
        if (topView != null && topView.getVisibility() == View.VISIBLE) {
            topView.onShown();
        }
    }

    public void onTopViewHidden() {
        if (topView != null && topView.getVisibility() == View.VISIBLE) {
            topView.onHidden();
        }
    }

    /**
     * After resetVanFlipper, index 1 is the driver-state child, so this is true while the
     * reassigning state is displayed.
     */
    public boolean isVanFlipped() {
        return vanInfoFlipper.getDisplayedChild() == 1;
    }

    /**
     * Disables the camera and gives the manual-entry view the scan view's measured height, so the
     * flipper keeps the same height when it switches children. The back click is rebound on each
     * call and leads back to the scan view.
     */
    public void showQrEnterManually(Integer qrScanCode) {
        qrScanView.setCameraEnabled(false);

        int height = measureViewHeight(qrScanView);
        ViewGroup.LayoutParams layoutParams = qrEnterManuallyView.getLayoutParams();
        layoutParams.height = height;

        qrEnterManuallyView.setLayoutParams(layoutParams);

        qrEnterManuallyView.setQRVerificationCode(qrScanCode);

        flipTo(qrFlipper, qrEnterManuallyView);
        qrEnterManuallyView.resetView();
        qrEnterManuallyView.setOnBackClickListener(this::onManualBackClick);
        KeyboardUtils.showKeyboard(getContext());
    }

    public void hideKeyboardDelayed() {
        qrEnterManuallyView.postDelayed(() -> hideManualKeyboard(), getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    public void startManualScan(boolean scanCode, Activity activity, VoidCallback callback, boolean qrEnterMethodTogleapilevel1121) {
        qrEnterManuallyView.showResult(scanCode, activity, callback, qrEnterMethodTogleapilevel1121);
    }

    public void setManualQrResultListener(@Nullable BarcodeAnalyzer.BarcodeListener listener) {
        qrEnterManuallyView.setQrScanResultListener(listener);
    }

    public void setEnterQRCodeManuallyClickListener(View.OnClickListener listener) {
        qrScanView.setEnterQRCodeManuallyClickListener(listener);
    }

    public void setQRScanContactSupportClickListener(View.OnClickListener onClickListener) {
        qrScanView.setQRScanContactSupportClickListener(onClickListener);
    }

    /**
     * Brings the view back to its default content: default driver image, vehicle icons for the
     * current supplier, ride info, default top view, a collapsed sheet, and the scan popup removed
     * without animation.
     */
    public void resetAll() {
        resetDriverImage();
        updateVanIcons();
        showRideInfo();
        topView.transitionToState(AcceptedProposalTopView.ViewState.DEFAULT);

        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        hideScanViewInstant();
    }

    public void clearTopView() {
        topView.resetPassengerCount();
    }

    public void setTopViewProgress(int progress) {
        topView.setInitialPassengerCount(progress);
    }

    public void resetTopView() {
        topView.resetPassengerCount();
    }

    public void resetDriverImage() {
        activeDriverInfo.getDriverImageView().setImageResource(R.drawable.default_driver_icon);
    }

    /**
     * Rebuilds the flipper so the ride info is always child 0 and the driver state child 1, which
     * isVanFlipped depends on. Turning off the first-view animation makes showing child 0 instant.
     */
    public void resetVanFlipper() {
        final ViewFlipper v = vanInfoFlipper;
        v.stopFlipping();
        v.removeAllViews();
        v.addView(rideInfoContainer);
        v.addView(driverStateContainer);

        v.setAnimateFirstView(false);
        v.setDisplayedChild(0);
    }

    /**
     * The Lottie animation is cancelled before flipping back, so the radar animation does not keep
     * running while its child is hidden.
     */
    public void showRideInfo() {
        if (reassigningAnimation.isAnimating()) {
            reassigningAnimation.cancelAnimation();
        }
        flipToChild(vanInfoFlipper, rideInfoContainer, R.color.white);
    }

    public void setCanUpdatePassengersIcon(boolean canUpdatePassengersIcon) {
        topView.setCanUpdatePassengersIcon(canUpdatePassengersIcon);
    }

    public void setPickupAddress(@NonNull String formattedAddress) {
        topView.setPickupAddress(formattedAddress);
    }

    public void setTitle(String title) {
        topView.setTitle(title);
    }

    public void setScanCloseClickListener(View.OnClickListener oClickListener) {
        qrScanView.setOnCloseClickListener(oClickListener);
    }

    public void setScanTryAgainClickListener(View.OnClickListener oClickListener) {
        qrScanView.setOnTryAgainClickListener(oClickListener);
    }

    public void setScanViewTitle(String scanViewTitle) {
        qrScanView.setTitle(scanViewTitle);
    }

    public void setScanResultListener(@Nullable BarcodeAnalyzer.BarcodeListener listener) {
        qrScanView.setQrScanResultListener(listener);
    }

    public void startScanner(boolean scanCode, VoidCallback callback, boolean qrEnterMethodTogleapilevel1121) {
        qrScanView.showScanResult(scanCode, callback, qrEnterMethodTogleapilevel1121);
    }

    public void setScanPaused(boolean paused) {
        qrScanView.refreshState(paused);
    }
}
