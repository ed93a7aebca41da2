/*
 * Shows dropoff suggestions in a horizontal RecyclerView that slides in from the left, slides out
 * to the left, and has left and right arrow views whose visibility follows the scroll position.
 * initViews must run before any other method, since it finds the list and arrows, reads the screen
 * size, and installs a layout manager and scroll listener that recompute the arrows after each
 * layout or scroll. A shared animating flag, set while an enter or exit slide runs and cleared
 * when it ends or is cancelled, stops those recomputations mid-animation. Changes in the list's
 * visibility post SuggestionsLayoutChangedEvent, and a full dismissal posts HideSuggestionsEvent,
 * on the application event bus.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.adapters.DropoffSuggestionsAdapter;
import via.rider.components.DropoffSuggestionLayoutManager;
import via.rider.eventbus.event.HideSuggestionsEvent;
import via.rider.eventbus.event.SuggestionsLayoutChangedEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.BidiUtils;

/**
 * A DropoffSuggestionsView shows the dropoff suggestions in a horizontal list.
 */
public class DropoffSuggestionsView extends BaseAddressView{
    private static final ViaLogger logger = ViaLogger.getLogger(DropoffSuggestionsView.class);

    /**
     * Run by animateEnter when its slide either ends or is cancelled.
     */
    public interface AnimationCallback {
        void run();
    }


    private DropoffSuggestionsAdapter adapter;
    private DropoffSuggestionLayoutManager layoutManager;
    private RecyclerView suggestionsList;
    private LinearLayout leftArrow;
    private LinearLayout rightArrow;

    /**
     * Starts true, so layout and scroll callbacks leave the arrows alone until the first enter or
     * exit animation ends or is cancelled.
     */
    private boolean animating = true;


    public DropoffSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void scrollToStart() {

        suggestionsList.smoothScrollToPosition(0);
    }

    /**
     * The delay itself comes from dismissSuggestions, which posts this 200 ms after starting the
     * smooth scroll toward the last item.
     */
    private void animateOutAfterDelay() {
        animateOut();
    }

    private void onLeftArrowClick(View v) {
        suggestionsList.smoothScrollToPosition(0);
    }

    private void onRightArrowClick(View v) {

        // With no adapter set yet, a click does nothing.
        if (adapter != null) {
            suggestionsList.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void showSuggestions() {

        animateEnter(null);
    }

    private void rotateArrow(LinearLayout arrow) {

        // setRotation sets an absolute angle, so calling this again on each sizeForItemCount in
        // RTL does not add up the rotations. The icon is rotated 180 degrees inside a parent that
        // is itself rotated 180 degrees. It assumes the arrow's first child is a LinearLayout
        // whose first child is the icon.
        arrow.setRotation(180);
        LinearLayout innerLayout = (LinearLayout) arrow.getChildAt(0);
        View iconView = innerLayout.getChildAt(0);
        iconView.setRotation(180);
    }


    private void animateOut() {

        // Reset to opaque at x 0 so the exit always starts from the resting position, even if an
        // enter slide was cut short; the list then fades while moving one screen width to the
        // left.
        suggestionsList.setAlpha(1f);
        suggestionsList.setX(0);

        suggestionsList.animate()
                .alpha(0f)
                .x(-getResources().getDisplayMetrics().widthPixels)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // On cancel only the flag is cleared; the list stays visible and no
                        // HideSuggestionsEvent is posted.
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logger.debug("1CLICK_STEP2, Exit, End animation");
                        hideWithoutAnimation();
                        ViaRiderApplication.getInstance2().getEventBus().post(new HideSuggestionsEvent());
                        animating = false;
                    }
                }).start();
    }

    /**
     * Checks only the list's visibility, not this view's own.
     */
    public boolean isVisible() {

        return suggestionsList.getVisibility() == VISIBLE;
    }

    public void refreshSuggestions() {

        hideArrows();
        // Arrows hide at once; 160 ms later the enter slide starts on the main thread with no
        // callback.
        ActivityUtil.scheduleOnMainThread(this::showSuggestions, 160);
    }

    /**
     * Update the visibility of the arrow views depending on whether the list can be
     * scrolled to the left or right, using the first and last completely visible
     * item positions of the layout manager.
     */
    public void updateArrowVisibility() {

        if (suggestionsList.getVisibility() == GONE) {
            hideArrows();
            return;
        }

        int firstVisibleChild = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleChild = layoutManager.findLastCompletelyVisibleItemPosition();

        // Left arrow needs the first fully visible position above 1: with position 2 first it
        // shows, with 1 it stays hidden.
        boolean canScrollLeft = firstVisibleChild > 1;
        leftArrow.setVisibility(canScrollLeft ? VISIBLE : GONE);

        // Right arrow needs the last fully visible position below count minus 2: with 10 items, 7
        // shows it and 8 hides it.
        boolean canScrollRight =
                adapter != null && lastVisibleChild < adapter.getItemCount() - 2;
        rightArrow.setVisibility(canScrollRight ? VISIBLE : GONE);
    }

    /**
     * This method will calculate the height of the RecyclerView and the arrow areas from the
     * size of a single child item and set the arrows' visibility by the amount of items.
     *
     * @param count The count of suggestions to display.
     */
    public void sizeForItemCount(int count) {

        // Compute the height based on the layout for a single item
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.dropoff_suggestion_item, null);
        // A MeasureSpec of 0 is UNSPECIFIED, so the item, inflated without a parent, reports its
        // natural height.
        childView.measure(0, 0);
        int height = childView.getMeasuredHeight();

        int width = getContext().getResources().getDimensionPixelSize(R.dimen.dropoff_suggestion_item_width);

        // Set the RecyclerView height to the calculated height
        ViewGroup.LayoutParams listLayoutParams = suggestionsList.getLayoutParams();
        // The params object is changed in place; the new height is used on the next layout pass.
        listLayoutParams.height = height;

        // The arrow areas are as high as the item minus the shadow width.
        int shadowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dropoff_suggestion_shadow_width);

        View arrowAreaLeft = leftArrow.findViewById(R.id.llArrowArea);
        ViewGroup.LayoutParams leftAreaLayoutParams = arrowAreaLeft.getLayoutParams();
        // For example a 120 px item with an 8 px shadow gives 112 px arrow areas.
        leftAreaLayoutParams.height = height - shadowHeight;

        View arrowAreaRight = rightArrow.findViewById(R.id.llArrowArea);
        ViewGroup.LayoutParams rightAreaLayoutParams = arrowAreaRight.getLayoutParams();
        rightAreaLayoutParams.height = height - shadowHeight;

        // If the items will overflow the screen we set the right arrow to
        // show and hide the left arrow.
        if (width * count > getContext().getResources().getDisplayMetrics().widthPixels) {

            leftArrow.setVisibility(GONE);
            rightArrow.setVisibility(VISIBLE);
        } else {

            leftArrow.setVisibility(GONE);
            rightArrow.setVisibility(GONE);
        }

        // Arrows are mirrored for right-to-left layouts.
        if (BidiUtils.isRtlEnabled(getContext())) {
            rotateArrow(leftArrow);
            rotateArrow(rightArrow);
        }

        // Scroll to the last item
        suggestionsList.scrollToPosition(count - 1);

        // Posted after the heights change so listeners can re-measure.
        ViaRiderApplication.getInstance2().getEventBus().post(new SuggestionsLayoutChangedEvent());
    }

    public int getViewHeight() {
        // Uses the screen size read in initViews: exact width and at most the screen height,
        // returning only the list's measured height.
        int widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        int heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        suggestionsList.measure(widthMeasureSpec, heightMeasureSpec);

        return suggestionsList.getMeasuredHeight();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The default display's size is stored for getViewHeight.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;


        // findViews
        suggestionsList = (RecyclerView) findViewById(R.id.dropoffSuggestions);
        leftArrow = (LinearLayout) findViewById(R.id.llLeftArrowDropoff);
        rightArrow = (LinearLayout) findViewById(R.id.llRightArrowDropoff);


        // mScrollEnabled gates canScrollHorizontally, so disableInteraction stops drag scrolling
        // without touching the adapter; onLayoutChildren refreshes the arrows after each layout
        // unless a slide is running.
        layoutManager = new DropoffSuggestionLayoutManager(getContext()) {
            private boolean mScrollEnabled = true;

            @Override
            public void setHorizontalScrollEnabled(boolean enabled) {
                mScrollEnabled = enabled;
            }

            @Override
            public boolean canScrollHorizontally() {
                return super.canScrollHorizontally() && mScrollEnabled;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                if (!animating) {
                    updateArrowVisibility();
                }
            }
        };

        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        suggestionsList.setLayoutManager(layoutManager);

        // Refreshes the arrows on every scroll step, again skipped while animating.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!animating) {
                    updateArrowVisibility();
                }
            }
        };

        suggestionsList.addOnScrollListener(scrollListener);

        leftArrow.setOnClickListener(this::onLeftArrowClick);
        rightArrow.setOnClickListener(this::onRightArrowClick);
    }


    public void setDropoffSuggestionsAdapter(DropoffSuggestionsAdapter adapter) {
        // The stored adapter is what the arrow logic, clicks and dismissSuggestions read; it must
        // be non-null, since it is dereferenced just below.
        this.adapter = adapter;
        suggestionsList.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
    }

    public void setSuggestionsVisibility(int visibility) {
        suggestionsList.setVisibility(visibility);
        // Any visibility change, including GONE, is reported so listeners can re-layout.
        ViaRiderApplication.getInstance2().getEventBus().post(new SuggestionsLayoutChangedEvent());
    }

    public void animateEnter(AnimationCallback callback) {
        logger.debug("1CLICK_STEP2, Animate enter");
        // The list is placed one screen width to the left and fully transparent, then slides to x
        // 0 over 500 ms; 300 ms in, scrollToStart brings position 0 into view during the slide.
        animating = true;

        Handler handler = new Handler();
        handler.postDelayed(this::scrollToStart, 300);

        suggestionsList.setVisibility(VISIBLE);
        suggestionsList.setAlpha(0);
        suggestionsList.setX(-getResources().getDisplayMetrics().widthPixels);

        suggestionsList.animate()
                .alpha(1f)
                .x(0)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // A cancelled enter still runs the callback, but does not refresh the
                        // arrows or post the layout event.
                        animating = false;
                        logger.debug("1CLICK_STEP2, Cancel animation");
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logger.debug("1CLICK_STEP2, Enter, End animation");
                        animating = false;
                        // Arrow visibility is recomputed here because layout and scroll updates
                        // were skipped during the slide.
                        suggestionsList.setVisibility(VISIBLE);
                        updateArrowVisibility();
                        ViaRiderApplication.getInstance2().getEventBus().post(new SuggestionsLayoutChangedEvent());
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }).start();
    }

    public void disableInteraction() {

        // Requires an adapter to have been set, as it is dereferenced here.
        suggestionsList.setClickable(false);
        layoutManager.setHorizontalScrollEnabled(false);
        leftArrow.setClickable(false);
        rightArrow.setClickable(false);
        adapter.setClickEnabled(false);
    }

    public void enableInteraction() {

        suggestionsList.setClickable(true);
        layoutManager.setHorizontalScrollEnabled(true);
        leftArrow.setClickable(true);
        rightArrow.setClickable(true);
        adapter.setClickEnabled(true);
    }

    public void hideArrows() {

        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }

    /**
     * Dismiss the suggestions, animating if there are suggestions in the adapter.
     *
     * @return True if a dismiss animation was kicked off.
     */
    public boolean dismissSuggestions() {
        // With items, the list scrolls toward its last item, then 200 ms later animateOut slides
        // it away, and HideSuggestionsEvent is posted when that exit ends. With no adapter or no
        // items it hides and posts at once; the return value tells the caller which path ran.
        if (adapter != null && adapter.getItemCount() > 0) {
            animating = true;
            hideArrows();
            logger.debug("1CLICK_STEP2, Hide suggestions with animation");
            // Stops any enter slide still running; its cancel listener then runs the enter
            // callback.
            suggestionsList.animate().cancel();
            suggestionsList.smoothScrollToPosition(adapter.getItemCount() - 1);
            Handler handler = new Handler();
            handler.postDelayed(this::animateOutAfterDelay, 200);

            return true;
        } else {
            hideWithoutAnimation();
            ViaRiderApplication.getInstance2().getEventBus().post(new HideSuggestionsEvent());

            return false;
        }
    }

    public void hideWithoutAnimation() {
        hideArrows();
        logger.debug("1CLICK_STEP2, Hide suggestions without animation");
        // Any running slide is cancelled before the list is set to GONE.
        suggestionsList.animate().cancel();
        suggestionsList.setVisibility(GONE);
        ViaRiderApplication.getInstance2().getEventBus().post(new SuggestionsLayoutChangedEvent());
    }

    @Override
    protected int getLayoutResourceId() {
        // This layout must contain the ids looked up in initViews.
        return R.layout.dropoff_suggestions_view;
    }
}
