/*
 * Shows a list of support actions as rows that slide open while the sheet fades in, and slide shut
 * while it fades out when the container is tapped. populateOptions rebuilds the rows, measures
 * their natural height into contentHeight and then calls animateShow; animateHide scales that same
 * height, so it depends on an earlier populate. Each transition pairs an ObjectAnimator on this
 * view's alpha with a view Animation that drives the list's layout height. The animating flag is
 * set when a transition starts and cleared when its fade ends, so isOpen is false mid-transition
 * and taps on the container are ignored then.
 */
package via.rider.components.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hall.georgia.R;

import java.util.List;

import via.rider.RiderConsts;
import via.rider.components.SingleClickListener;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.interfaces.ActionCallback;

public class HistoryDetailsSupportBottomSheet extends RelativeLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsSupportBottomSheet.class);
    /**
     * Durations in milliseconds; the fade and the slide of each transition share the same value so
     * they run side by side.
     */
    private static final Long SHOW_DURATION = 300l;
    private static final Long HIDE_DURATION = 200l;
    /**
     * The list's unconstrained measured height from the last populateOptions; both slide
     * animations scale it.
     */
    private int contentHeight;
    private View container;
    private LinearLayout optionsList;
    private boolean animating;

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        RelativeLayout.inflate(context, R.layout.history_details_bottom_sheet, this);
        container = findViewById(R.id.llHistoryDetailsBottomSheetContainer);
        container.setOnClickListener(this::onContainerClick);
        optionsList = findViewById(R.id.llHistoryDetailsBottomSheetOptionsList);
    }

    /**
     * Only closes a fully open sheet, so a tap while hidden or during either animation does
     * nothing.
     */
    private void onContainerClick(View view) {
        if (isOpen()) {
            animateHide();
        }
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE && !animating;
    }

    public void clearOptions() {
        optionsList.removeAllViews();
    }

    /**
     * The height shrinks linearly from contentHeight to zero. For example, with contentHeight 400
     * at interpolatedTime 0.25 the list is 400 - 100 = 300 pixels tall. When the fade ends the
     * listener sets the sheet to GONE and clears animating.
     */
    public void animateHide() {
        animating = true;
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, View.ALPHA, RiderConsts.fullAlpha.floatValue(), RiderConsts.noAlpha.floatValue()).setDuration(HIDE_DURATION);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                animating = false;
            }
        });

        Animation slideAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the list is hidden instead of being left at zero height;
                // animateShow makes it visible again.
                if (interpolatedTime == 1) {
                    optionsList.setVisibility(GONE);
                } else {
                    optionsList.getLayoutParams().height = contentHeight - (int) (contentHeight * interpolatedTime);
                    optionsList.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        slideAnimation.setDuration(HIDE_DURATION);
        fade.start();
        optionsList.startAnimation(slideAnimation);
    }

    /**
     * Mirrors animateHide: alpha goes from none to full while the list grows from almost nothing
     * to its measured height.
     */
    public void animateShow() {
        animating = true;
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, View.ALPHA, RiderConsts.noAlpha.floatValue(), RiderConsts.fullAlpha.floatValue()).setDuration(SHOW_DURATION);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The sheet becomes visible only when the fade starts, at which point alpha is
                // already at its starting value of none.
                setVisibility(VISIBLE);
            }
        });

        // Starts the list visible but one pixel tall, so the slide grows it from nearly nothing.
        optionsList.getLayoutParams().height = 1;
        optionsList.setVisibility(VISIBLE);
        Animation slideAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with contentHeight 400 at interpolatedTime 0.5 the height is 200.
                // On the final frame the height switches to WRAP_CONTENT, so afterwards the list
                // sizes itself to its rows instead of staying fixed at the measured number.
                optionsList.getLayoutParams().height = interpolatedTime == 1 ?
                        LayoutParams.WRAP_CONTENT
                        : (int) (contentHeight * interpolatedTime);
                optionsList.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        slideAnimation.setDuration(SHOW_DURATION);
        fade.start();
        optionsList.startAnimation(slideAnimation);
    }

    /**
     * Each option becomes one row that carries the action's title and its action id as the tag,
     * with a divider on every row but the last. With three options, rows 0 and 1 get a divider and
     * row 2 does not. An empty list adds no rows but still runs animateShow.
     */
    public void populateOptions(List<SupportAction> options, ActionCallback<SupportAction> callback) {
        clearOptions();
        for (int index = 0; index < options.size(); index++) {
            HistoryDetailsElementView element = new HistoryDetailsElementView(getContext());
            SupportAction action = options.get(index);
            element.setTitle(action.getItemTitle());
            element.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // A null callback is allowed, and clicks on rows then do nothing.
                    if (callback != null) {
                        callback.call(action);
                    }
                }
            });
            element.setBottomDividerVisible(index < options.size() - 1);
            element.setTag(action.getActionId());

            optionsList.addView(element);
        }

        // An UNSPECIFIED spec lets the list report its full natural height, regardless of any
        // partial height left in its layout params from an earlier animation.
        optionsList.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        contentHeight = optionsList.getMeasuredHeight();

        animateShow();
    }
}
