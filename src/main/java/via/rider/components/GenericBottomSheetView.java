/*
 * Hosts one content view inside a bottom sheet driven by UserLockBottomSheetBehavior, along with a
 * touch-outside scrim, an optional close button, a blur strip and a sticky footer slot. showView
 * installs the content, sets the peek height and the start and target states, and attaches a
 * behavior callback. That callback routes every state and slide event through onStateChanged and
 * onSlide. Those methods update the scrim and blur, then forward the event first to the content
 * (when it implements BottomSheetStateHandler) and then to the external listener. When the sheet
 * settles in one of closeStates while hideable, the whole view hides and the callback is detached
 * until the next showView. init must run before any setter, because the setters dereference the
 * bound child views.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.StickyFooterProvider;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.interfaces.ActionCallback;

/**
 * A layout that represents the bottom sheet to be shown over the whole screen by the activity.
 * Its purpose is to represent bottom sheet states and properties like {@link #setDisableUserActions(boolean)}
 */
public class GenericBottomSheetView extends FrameLayout implements BottomSheetStateHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(GenericBottomSheetView.class);
    private LinearLayout sheetView;
    private FrameLayout stickyView;
    private View closeButton;
    private View touchOutsideView, blurView;
    private UserLockBottomSheetBehavior behavior;
    private View contentView;
    /**
     * Mirrors the behavior's hideable flag and also gates the auto-hide in onStateChanged. When it
     * is false, reaching a close state leaves this view visible.
     */
    private boolean hideable = true;
    private boolean touchOutsideEnabled = true;
    /**
     * Set only by setContentDimmed. While it is true, onSlide leaves the scrim's alpha and
     * visibility alone, so a dimmed scrim stays fully opaque. It is separate from
     * setDisableUserActions, which locks the behavior itself.
     */
    private boolean userActionsDisabled = false;
    /**
     * States that count as closed, used by onStateChanged, isCloseState and isExpandable. An empty
     * array makes no state a close state.
     */
    private int[] closeStates = new int[]{BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED};
    private BottomSheetStateHandler bottomSheetListener;
    private OnClickListener backClickListener;
    /**
     * The sticky-footer collapse animation started most recently. It serves as a token, so that
     * only the latest animation's end may hide the view.
     */
    private ValueAnimator heightAnimator;

    /**
     * Shared by the close button and the scrim. A scrim click goes to backClickListener when one
     * is set. Any other click closes the sheet through closeBottomSheet.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (backClickListener != null && v.getId() == R.id.bsTouchOutside) {
                backClickListener.onClick(v);
            } else {
                closeBottomSheet();
            }
        }
    };

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Needs the view to already carry layout params, as inflated children do. requestLayout makes
     * the new height apply on the next layout pass.
     */
    private void setViewHeight(@NonNull View view, @IntRange(from = 0) int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    /**
     * The footer container is shown only when a footer view is supplied. A null footer leaves it
     * hidden, as clearStickyView left it.
     */
    private void addStickyView(@NonNull View view) {
        if(view != null) {
            stickyView.addView(view);
            stickyView.setVisibility(VISIBLE);
        }
    }

    /**
     * Each animation frame sets the footer height through onHeightAnimated. For example, 120 runs
     * to 0 over 100 ms. The animator is stored before start() so the end listener's identity check
     * treats it as current.
     */
    private void animateHeight(@IntRange(from = 0) int startHeight, @IntRange(from = 0) int endHeight, @NonNull Animator.AnimatorListener listener) {
        ValueAnimator va = ValueAnimator.ofInt(startHeight, endHeight);
        va.addUpdateListener(this::onHeightAnimated);
        va.addListener(listener);
        va.setDuration(100);
        heightAnimator = va;
        va.start();
    }

    /**
     * Content that does not implement BottomSheetStateHandler, or null content, is skipped
     * silently.
     */
    private void notifyContentCallback(@NonNull ActionCallback<BottomSheetStateHandler> callback) {
        if (contentView != null && contentView instanceof BottomSheetStateHandler) {
            callback.call((BottomSheetStateHandler) contentView);
        }
    }

    /**
     * A plain linear membership test. An empty or unmatched list gives false.
     */
    private boolean containsState(int newState, int... states) {
        if (states.length > 0)
            for (int state : states) {
                if (newState == state) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Removes every sheet child after index 0, which drops the previous content view that showView
     * appended. It also empties and hides the footer. With only the first child present, the count
     * to remove is 0.
     */
    private void clearStickyView() {
        sheetView.removeViews(1, sheetView.getChildCount() - 1);
        stickyView.setVisibility(GONE);
        stickyView.removeAllViews();
    }

    /**
     * The cast requires the sheet's behavior, declared in the generic_bottom_sheet layout, to be
     * UserLockBottomSheetBehavior. Otherwise this throws ClassCastException.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.generic_bottom_sheet, this);
        sheetView = findViewById(R.id.bsDesignBottomSheet);
        stickyView = findViewById(R.id.flBottomStickyView);
        closeButton = findViewById(R.id.bsCloseBtn);
        touchOutsideView = findViewById(R.id.bsTouchOutside);
        behavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(sheetView);
        blurView = findViewById(R.id.viewBottomBlurView);

    }

    private void onHeightAnimated(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        setViewHeight(stickyView, value);
    }

    /**
     * Reports the sheet's current state to the content, not a new one.
     */
    private void notifyContentStateAction(BottomSheetStateHandler contentView) {
        contentView.onStateChanged(this, getState());
    }

    /**
     * Applies the state at once. It is "delayed" only because showView posts the call.
     */
    private void setStateDelayed(int state) {
        setStateAndNotify(state);
    }

    /**
     * Content first, then the external listener. The same order holds in notifyStateChange.
     */
    private void notifySlide(View bottomSheetView, float slideOffset) {
        notifyContentCallback(it -> it.onSlide(bottomSheetView, slideOffset));
        if (bottomSheetListener != null) {
            bottomSheetListener.onSlide(bottomSheetView, slideOffset);
        }
    }

    private void notifyStateChange(View bottomSheetView, int newState) {
        notifyContentCallback(it -> it.onStateChanged(bottomSheetView, newState));
        if (bottomSheetListener != null) {
            bottomSheetListener.onStateChanged(bottomSheetView, newState);
        }
    }

    /**
     * Pushes the current state to the content through notifyContentStateAction. It does nothing
     * when the content is not a BottomSheetStateHandler.
     */
    public GenericBottomSheetView notifyContentExpand() {
        notifyContentCallback(this::notifyContentStateAction);
        return this;
    }

    /**
     * Leaves the state unchanged and replays it through this view's own handlers. The slide offset
     * is fullAlpha when expanded and noAlpha otherwise, which syncs the scrim, blur and listeners.
     * If the current state is a close state and the sheet is hideable, the replay also hides the
     * view.
     */
    public GenericBottomSheetView toggleExpandedState() {
        onSlide(sheetView, getState() == BottomSheetBehavior.STATE_EXPANDED ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
        onStateChanged(sheetView, getState());
        return this;
    }

    /**
     * Keeps the varargs array as given and replaces the default hidden/collapsed pair.
     */
    public GenericBottomSheetView setCloseStates(int... states) {
        this.closeStates = states;
        return this;
    }

    /**
     * Passing null stops external notifications. Content notifications continue.
     */
    public GenericBottomSheetView setBottomSheetListener(@Nullable BottomSheetStateHandler listener) {
        this.bottomSheetListener = listener;
        return this;
    }

    /**
     * Only forwards the flag to the behavior. The scrim and userActionsDisabled are unaffected.
     */
    public GenericBottomSheetView setDisableUserActions(boolean disable) {
        logger.debug("GenericBottomSheet: setDisableUserActions = " + disable);
        if (behavior != null) {
            behavior.setUserActionsDisabled(disable);
        }

        return this;
    }

    /**
     * Sets both the behavior's flag and the local flag. The local flag is what decides auto-hiding
     * in onStateChanged.
     */
    public GenericBottomSheetView setHideable(boolean flag) {
        logger.debug("GenericBottomSheet: setHideable = " + flag);
        if (behavior != null) {
            behavior.setHideable(flag);
        }

        hideable = flag;

        return this;
    }

    /**
     * showView reattaches clickListener to the scrim at its end, so disabling clicks must happen
     * after showView.
     */
    public GenericBottomSheetView setTouchOutsideClickable(boolean flag) {
        touchOutsideView.setOnClickListener(flag ? clickListener : null);
        return this;
    }

    /**
     * -1 is allowed, matching BottomSheetBehavior.PEEK_HEIGHT_AUTO as documented on showView.
     */
    public GenericBottomSheetView setPeekHeight(@IntRange(from = -1) int peekHeight) {
        logger.debug("GenericBottomSheet: setPeekHeight = " + peekHeight);
        if (behavior != null)
            behavior.setPeekHeight(peekHeight);
        return this;
    }

    /**
     * Only sets the behavior's state. Listeners hear about it through the callback that showView
     * installs, and only while that callback is attached.
     */
    public GenericBottomSheetView setStateAndNotify(int state) {
        logger.debug("GenericBottomSheet: setStateAndNotify = " + state);
        if (behavior != null)
            behavior.setState(state);
        return this;
    }

    /**
     * The stored flag makes onSlide keep the scrim gone. Hiding also resets the scrim to the
     * no-alpha value.
     */
    public GenericBottomSheetView setTouchOutsideVisible(boolean flag) {
        this.touchOutsideEnabled = flag;
        touchOutsideView.setVisibility(flag ? VISIBLE : GONE);
        if (!flag) touchOutsideView.setAlpha(RiderConsts.noAlpha);
        return this;
    }

    public GenericBottomSheetView setTouchOutsideColor(@ColorRes int color) {
        touchOutsideView.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        return this;
    }

    /**
     * blurView's params must be RelativeLayout.LayoutParams, which holds while its parent is a
     * RelativeLayout. Only the side margins are set. Once the strip is visible, onSlide fades it
     * as the sheet moves.
     */
    public GenericBottomSheetView setBlurView(@IntRange(from = 0) int horizontalMargins,
            @IntRange(from = 0) int height,
            @DrawableRes int resId) {
        RelativeLayout.LayoutParams blurViewLayoutParams =
                (RelativeLayout.LayoutParams) blurView.getLayoutParams();

        blurViewLayoutParams.setMargins(horizontalMargins, 0, horizontalMargins, 0);
        blurViewLayoutParams.height = height;
        blurView.setLayoutParams(blurViewLayoutParams);

        blurView.setBackgroundResource(resId);
        blurView.setVisibility(VISIBLE);

        return this;
    }

    /**
     * Removing the listener together with hiding keeps a gone button from closing the sheet.
     */
    public GenericBottomSheetView setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
        closeButton.setOnClickListener(visible ? clickListener : null);
        return this;
    }

    /**
     * A preset for a persistent sheet. It is not hideable, so it never auto-hides. It has no blur,
     * no dimming, no close button and a peek height of 0, and the content keeps its own layout
     * params. It moves from collapsed to expanded without a replay.
     */
    public GenericBottomSheetView showContentView(@NonNull View contentView) {
        setHideable(false);
        hideBlurView();
        setCloseStates(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED);
        setContentDimmed(false);
        showView(contentView, null, 0, true, BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED, false);
        return this;
    }

    /**
     * Show bottom sheet view.
     *
     * @param contentView - new content
     * @param layoutParams - layout params to be applied to the new content
     * @param peekHeight - set peek height - can be {@link BottomSheetBehavior#PEEK_HEIGHT_AUTO}
     * @param showCloseButton - control the close button visibility
     * @param fromState - from state for the transition
     * @param toState - to state for the transition
     * @param animateToState - apply the current state right away
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView showView(@NonNull View contentView, @Nullable ViewGroup.LayoutParams layoutParams,
                                            @IntRange(from = -1) int peekHeight, boolean showCloseButton, int fromState, int toState, boolean animateToState) {

        logger.debug("GenericBottomSheet: showView(): peekHeight = " + peekHeight + "; " +
                "initialState = " + fromState + "; targetState = " + toState);

        // Stored first so the StickyFooterProvider check and later notifications see the new
        // content.
        this.contentView = contentView;
        // Clears any back handler left from earlier content. Callers that need one set it after
        // showView.
        setBackClickListener(null);
        setPeekHeight(peekHeight);
        // Snaps to fromState only when the sheet is not already at toState, so a sheet already at
        // the target is not pulled back.
        if (getState() != toState) {
            setStateAndNotify(fromState);
        }
        setCloseButtonVisible(showCloseButton);

        // Replaces any earlier callback. onStateChanged detaches it on auto-hide, so each showView
        // must reattach it.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                GenericBottomSheetView.this.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                GenericBottomSheetView.this.onSlide(bottomSheet, slideOffset);
            }
        });

        // Old content and footer go before the new content is appended after the fixed first
        // child.
        clearStickyView();
        if (layoutParams == null) {
            sheetView.addView(contentView);
        } else {
            sheetView.addView(contentView, layoutParams);
        }
        if (this.contentView instanceof StickyFooterProvider) {
            addStickyView(((StickyFooterProvider) this.contentView).getStickyFooterView());
        }
        // Cancels any pending footer collapse and restores the footer to its measured height (see
        // setVisibility).
        setVisibility(VISIBLE);
        //transition to a new state
        if (fromState != toState && getState() != toState) {
            // Posted, so the move runs after this call returns and the newly added content is
            // queued for layout first. Example: the sheet is hidden, fromState is collapsed and
            // toState is expanded. The line above has already set collapsed, and expanded is
            // applied here.
            sheetView.post(() -> setStateDelayed(toState));
        }
        // Overrides any earlier setTouchOutsideClickable(false).
        touchOutsideView.setOnClickListener(clickListener);

        if (animateToState) {
            toggleExpandedState();
        }
        return this;
    }

    /**
     * Flips only between collapsed and expanded. Hidden, dragging and settling are ignored.
     */
    public void toggleState() {
        if (getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            setStateAndNotify(BottomSheetBehavior.STATE_EXPANDED);
        } else if (getState() == BottomSheetBehavior.STATE_EXPANDED) {
            setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public GenericBottomSheetView setBackClickListener(@Nullable OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
        return this;
    }

    /**
     * Dimming shows the scrim at full alpha and stops onSlide from fading it. Undimming only
     * clears the flag, and the next slide event takes the scrim over again.
     */
    public GenericBottomSheetView setContentDimmed(boolean isDimmed) {
        if (isDimmed) {
            touchOutsideView.setAlpha(RiderConsts.fullAlpha);
            touchOutsideView.setVisibility(VISIBLE);
            setTouchOutsideVisible(true);
        }
        this.userActionsDisabled = isDimmed;
        return this;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        logger.debug("GenericBottomSheet: onBottomSheetStateChanged, newState = " + newState);
        // The final state is still forwarded below even when the view hides and detaches its
        // callback here.
        if (hideable && containsState(newState, closeStates)) {
            setVisibility(GONE);
            behavior.setBottomSheetCallback(null);
        }
        notifyStateChange(bottomSheet, newState);
    }

    public View getBottomSheetContentView() {
        return contentView;
    }

    // region getters
    public
    @IntRange(from = -1)
    int getPeekHeight() {
        logger.debug("GenericBottomSheet: getPeekHeight");
        // -1 stands in for no behavior.
        return behavior != null
                ? behavior.getPeekHeight()
                : -1;
    }

    /**
     * Adds the footer height to the peek height. For example, a peek of 200 with a 56-pixel footer
     * gives 256.
     */
    public
    @IntRange(from = -1)
    int getPeekHeightIncludingStickBottomView() {
        logger.debug("GenericBottomSheet: getPeekHeight");
        return getPeekHeight() + getStickyBottomViewHeight();
    }

    public int getState() {
        return behavior != null
                ? behavior.getState()
                : BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Measures unconstrained on each call, so the footer's natural height comes back even before
     * layout or mid-collapse. A missing or non-visible footer gives 0.
     */
    public int getStickyBottomViewHeight() {
        if(stickyView != null && stickyView.getVisibility() == VISIBLE) {
            stickyView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            return stickyView.getMeasuredHeight();
        }
        return 0;
    }

    public boolean isCloseState(int state) {
        return containsState(state, closeStates);
    }

    // endregion

    // region BottomSheet lifecycle
    public void closeBottomSheet() {
        // Content that implements BottomSheetStateHandler chooses the target state. Otherwise the
        // sheet collapses. If the result is in closeStates and the sheet is hideable,
        // onStateChanged then hides the view.
        logger.debug("GenericBottomSheet: closeBottomSheet");
        if (contentView != null && contentView instanceof BottomSheetStateHandler) {
            setStateAndNotify(((BottomSheetStateHandler) contentView).getStateToPerformCloseAction());
        } else {
            setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public GenericBottomSheetView hideBlurView() {
        blurView.setVisibility(GONE);
        return this;
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // The scrim's alpha follows the offset, and the scrim is gone at exactly 0 or when
        // touch-outside is disabled.
        if (!userActionsDisabled) {
            touchOutsideView.setAlpha(slideOffset);
            touchOutsideView.setVisibility(touchOutsideEnabled && slideOffset != 0 ? View.VISIBLE : View.GONE);
        }
        if (blurView.getVisibility() == VISIBLE) {
            // The blur fades as the sheet moves. An offset of 0.25 gives fullAlpha minus 0.25. abs
            // covers the negative offsets reported between hidden and collapsed.
            blurView.setAlpha(RiderConsts.fullAlpha - Math.abs(slideOffset));
        }
        notifySlide(bottomSheet, slideOffset);
    }

    public boolean isExpandable() {
        return !isCloseState(getState());
    }

    //endregion

    // region Overrides
    @Override
    public void setVisibility(int visibility) {
        // Becoming visible cancels any pending collapse. heightAnimator is cleared before
        // cancel(), which also fires onAnimationEnd, so the end listener sees a mismatch and does
        // not hide the view.
        if (visibility == View.VISIBLE && heightAnimator != null) {
            ValueAnimator running = heightAnimator;
            heightAnimator = null;
            running.cancel();
        }
        // The null check covers calls before init binds the footer. With footer content, showing
        // restores the measured height at once. Hiding first animates the footer to 0 and only
        // then hides the whole view.
        if (stickyView != null && stickyView.getChildCount() > 0) {
            stickyView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (visibility == View.VISIBLE) {
                setViewHeight(stickyView, stickyView.getMeasuredHeight());
                super.setVisibility(visibility);
            } else {
                animateHeight(stickyView.getMeasuredHeight(), 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the latest animation may hide the view. A superseded or cancelled
                        // animator is ignored.
                        if (animation == heightAnimator) {
                            heightAnimator = null;
                            GenericBottomSheetView.super.setVisibility(visibility);
                        }
                    }
                });
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }
    // endregion
}
