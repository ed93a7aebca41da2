/*
 * The in-ride bottom card: it inflates a layout with a rounded bottom area, a tipping view, a feed
 * view, a drawer arrow and a drawer header, and acts as a bottom-sheet state handler. Slide and
 * state changes from the sheet go to the feed, and state changes also switch the arrow's drawable
 * state and accessibility text. The height getters let the sheet's owner work out sizes from the
 * arrow, header, feed header and tipping header, and the setters toggle what the card shows.
 */
package via.rider.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hall.georgia.R;

import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.components.tipping.TippingView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;

public class InRideView2 extends LinearLayout implements BottomSheetStateHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(InRideView2.class);

    /**
     * Reuses the current params and changes them in place to full width and content height; the
     * cast expects a LinearLayout parent.
     */
    private LinearLayout.LayoutParams fullWidthParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        return params;
    }

    private void updateLayoutParams() {
        // The supplier reads the existing params, and a fresh MATCH_PARENT by WRAP_CONTENT
        // instance is passed as the fallback.
        setLayoutParams(ObjectUtils.resolveOrElse(this::fullWidthParams, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
    }

    private View bottomView;
    private InRideTaboolaFeed taboolaFeed;
    private AppCompatImageButton drawerArrow;
    private CustomTextView drawerHeader;
    private TippingView tippingView;

    public InRideView2(@NonNull Context context) {
        this(context, null);
    }

    public InRideView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InRideView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        inflate(context, R.layout.in_ride_bottom_card, this);
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // The card is clickable and focusable, so touches on it are consumed here rather than
        // reaching views beneath the sheet.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        bottomView = findViewById(R.id.bottomView);
        tippingView = findViewById(R.id.inRideTippingView);
        taboolaFeed = findViewById(R.id.twTaboolaFeedView);
        drawerArrow = findViewById(R.id.tvFeedBottomSheetArrow);
        drawerHeader = findViewById(R.id.tvFeedDrawerHeader);
        // Clips the bottom area to an outline with rounded top corners only.
        bottomView.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        bottomView.setClipToOutline(true);

        // Posted so the params are read later, after the parent has had a chance to assign layout
        // params to this view.
        post(this::updateLayoutParams);
    }

    private void setBottomSheetArrowState(int newState) {
        // Negative attributes in each state set mark that state as off, so exactly one of
        // collapsed, dragging and expanded is on. Other sheet states, such as settling or hidden,
        // leave the arrow unchanged.
        switch(newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                drawerArrow.setImageState(new int[]{-R.attr.state_collapsed,-R.attr.state_dragging,R.attr.state_expanded }, true);
                drawerArrow.setContentDescription(getContext().getString(R.string.talkback_expanded));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_collapse), drawerArrow);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                drawerArrow.setImageState(new int[]{R.attr.state_collapsed,-R.attr.state_dragging,-R.attr.state_expanded}, true);
                drawerArrow.setContentDescription(getContext().getString(R.string.talkback_collapsed));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_expand), drawerArrow);
                break;
            // Dragging updates only the description; the click action label from the last expanded
            // or collapsed state stays.
            case BottomSheetBehavior.STATE_DRAGGING:
                drawerArrow.setImageState(new int[]{-R.attr.state_collapsed,R.attr.state_dragging,-R.attr.state_expanded }, true);
                drawerArrow.setContentDescription(getContext().getString(R.string.talkback_drag));
                break;
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        taboolaFeed.onSlide(bottomSheet, slideOffset);
    }

    @Override
    public void onStateChanged(@NonNull final View bottomSheet, @BottomSheetBehavior.State int newState) {
        taboolaFeed.onStateChanged(bottomSheet, newState);
        setBottomSheetArrowState(newState);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }

    public int getDrawerArrowImageHeight() {
        int height;
        // UNSPECIFIED specs give the arrow's natural height, independent of the current layout
        // pass.
        drawerArrow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        height = drawerArrow.getMeasuredHeight();
        return height;
    }

    public int getDrawerHeaderHeight() {
        int height = 0;
        // A header that is GONE or INVISIBLE counts as zero height.
        if (drawerHeader.getVisibility() == View.VISIBLE) {
            drawerHeader.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height = drawerHeader.getMeasuredHeight();
        }
        return height;
    }

    public int getTaboolaHeaderHeight() {
        return taboolaFeed.getTaboolaHeaderHeight();
    }

    public int getTippingHeaderHeight() {
        return tippingView.getTippingHeaderHeight();
    }

    public void setTippingVisible(boolean visible) {
        tippingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDrawerHeader(@Nullable String title) {
        logger.debug("InRideView: set drawer header " + title);
        // A null or empty title hides the header, so it adds no height to getDrawerHeaderHeight.
        if (TextUtils.isEmpty(title)) {
            drawerHeader.setVisibility(GONE);
        } else {
            drawerHeader.setText(title);
            drawerHeader.setVisibility(VISIBLE);
        }
    }

    public void setArrowClickListener(View.OnClickListener onClickListener) {
        drawerArrow.setOnClickListener(onClickListener);
    }

    public void setCollapsedTaboolaViewTitle(@NonNull String title) {
        logger.debug("InRideView: setCollapsedTaboolaViewTitle " + title);
        taboolaFeed.setCollapsedTaboolaViewTitle(title);
    }

    public void setTaboolaPublisher(@Nullable String pageUrl) {
        logger.debug("InRideView: setTaboolaPublisher " + pageUrl);
        taboolaFeed.setTaboolaPublisher(pageUrl);
    }

    public TippingView getTippingView() {
        return tippingView;
    }

    public void setTaboolaVisible(boolean taboolaVisible) {
        logger.debug("InRideView: setTaboolaVisible " + taboolaVisible);

        int taboolaVisibility = taboolaFeed.getVisibility();
        int newVisibility = taboolaVisible ? View.VISIBLE : View.GONE;

        // Visibility is set only when it differs; a feed that is currently INVISIBLE is also
        // switched to GONE when hiding.
        if (taboolaVisibility != newVisibility) {
            taboolaFeed.setVisibility(newVisibility);
        }
    }
}
