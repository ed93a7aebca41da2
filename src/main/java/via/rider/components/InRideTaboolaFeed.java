/*
 * Bottom sheet content that shows a TaboolaWidget news feed under a collapsed title; the title and
 * an expanded scroll view cross-fade as the sheet slides. A widget is built and fetched when a new
 * publisher is accepted, or rebuilt when the view turns visible, and the container is emptied when
 * the view hides. Feed item clicks are logged as analytics events that include the ride id when
 * one exists. As a BottomSheetStateHandler, it receives slide and state events from its host
 * sheet.
 */
package via.rider.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;
import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.cyratra.android.utils.SdkDetailsHelper;

import hall.georgia.R;

import java.util.HashMap;

import via.rider.RiderConsts;
import via.rider.callbacks.BottomSheetStateHandler;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.components.map.BaseAddressView;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;

public class InRideTaboolaFeed extends BaseAddressView implements BottomSheetStateHandler, TaboolaEventListener {
    private static final ViaLogger logger = ViaLogger.getLogger(InRideTaboolaFeed.class);

    private View topDivider;
    private CustomTextView collapsedTitle;
    private FrameLayout feedContainer;
    private ScrollView expandedView;
    private TaboolaWidget taboolaWidget;

    /**
     * The last accepted trimmed, non-empty publisher. It is null until one is set, and every newly
     * built widget uses it.
     */
    private String publisher;

    public InRideTaboolaFeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InRideTaboolaFeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.in_ride_taboola_feed;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        topDivider = findViewById(R.id.vFeedTopDivider);
        collapsedTitle = (CustomTextView) findViewById(R.id.tvFeedCollapsedTitle);
        feedContainer = (FrameLayout) findViewById(R.id.flNewsFeedContainer);
        expandedView = (ScrollView) findViewById(R.id.llFeedExpandedView);
    }

    /**
     * Configures the widget and starts its fetch. The caller must still add it to the container.
     */
    private TaboolaWidget createTaboolaWidget(String publisher) {
        logger.debug("TaboolaFeed: getTaboolaWidget : " + publisher);

        TaboolaWidget result = new TaboolaWidget(getContext());
        // The height is fixed to the display height because auto-resize is turned off below.
        result.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SdkDetailsHelper.getDisplayHeight(getContext())));
        // Lets the widget intercept scroll gestures.
        result.setInterceptScroll(true);

        return result.
                setAutoResizeHeight(false).
                setTaboolaEventListener(this).
                setPublisher(publisher).
                setMode("exchange-thumbs-feed-01").
                setPageUrl(getResources().getString(R.string.taboola_newsfeed_url)).
                setPlacement("InRideFeed-Android").
                setPageType("home").
                setTargetType("mix").
                setExtraProperties(new HashMap<String, String>() {{ put("useOnlineTemplate", "true"); }}).
                fetchContent();
    }

    private void addWidgetToContainer() {
        feedContainer.addView(taboolaWidget);
    }

    /**
     * Logs a newsfeed_interaction event with fixed ride_state and feed_type values. ride_id is
     * added only when the ride repository has one.
     */
    private void trackItemClick(String itemId, boolean organic) {
        Optional rideIdOpt = getRideRepository().getRideId();

        AnalyticsLogger.logCustomProperty("newsfeed_interaction", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("ride_state", "in-ride");
            put("feed_type", "taboola");

            if (rideIdOpt.isPresent()) {
                put("ride_id", String.valueOf(rideIdOpt.get()));
            }
        }});
    }

    // region public setters
    public int getTaboolaHeaderHeight() {
        // Measured unconstrained, so a height is available even before layout.
        collapsedTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return collapsedTitle.getMeasuredHeight();
    }

    /**
     * The first call creates the widget and attaches it. Later calls reuse the same widget and
     * refetch with the current publisher.
     */
    public void fetchTaboolaContent() {
        logger.debug("TaboolaFeed: fetchTaboolaContent");
        if (taboolaWidget == null) {
            taboolaWidget = createTaboolaWidget(publisher);
            addWidgetToContainer();
        } else taboolaWidget.setPublisher(publisher).fetchContent();
    }

    public void setCollapsedTaboolaViewTitle(@NonNull String title) {
        collapsedTitle.setText(title);
    }

    public void setTaboolaPublisher(@Nullable String publisher) {
        logger.debug("TaboolaFeed: setTaboolaPublisher : " + publisher);
        final String finalPublisher = ObjectUtils.resolveOrNull(() -> publisher.trim());

        // Blank or unchanged publishers are ignored, so repeated calls do not refetch. For
        // example, " abc " becomes "abc" and triggers a fetch, and a second "abc" does nothing.
        if (!TextUtils.isEmpty(finalPublisher) && !finalPublisher.equals(this.publisher)) {
            this.publisher = finalPublisher;

            fetchTaboolaContent();
        }
    }

    public void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }
    //endregion

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Cross-fade. At offset 0.3 the expanded view sits at 0.3 alpha and the title at fullAlpha
        // minus 0.3.
        collapsedTitle.setAlpha(RiderConsts.fullAlpha - slideOffset);
        expandedView.setAlpha(slideOffset);
    }

    @Override
    public void onStateChanged(View view, int state) {
        BottomSheetUtils.dispatchStateChanged(this, view, state);
    }

    @Override
    public boolean taboolaViewItemClickHandler(String landingUrl, boolean clickCaughtFromCustomWidget) {
        logger.debug("TaboolaFeed: click on " + landingUrl);
        // The landing URL is passed as the item id.
        trackItemClick(landingUrl, clickCaughtFromCustomWidget);
        return false;
    }

    @Override
    public void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int height) {
        // Only logged. The widget's height stays fixed because auto-resize is off.
        logger.debug("TaboolaFeed: resized to " + height);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }

    @Override
    public void setVisibility(int visibility) {
        logger.debug("TaboolaFeed: setVisibility : " + visibility);

        // A transition from not visible to visible discards the container's content and builds a
        // fresh widget. The widget is added after a post to the container's queue. A repeated
        // VISIBLE call does nothing here. Hiding empties the container.
        if (visibility == View.VISIBLE) {
            if (getVisibility() != VISIBLE) {
                logger.debug("TaboolaFeed: setVisibility, adding new feed");
                feedContainer.removeAllViews();
                taboolaWidget = createTaboolaWidget(publisher);
                feedContainer.post(this::addWidgetToContainer);
            }
        } else {
            feedContainer.removeAllViews();
        }
        super.setVisibility(visibility);
    }
}
