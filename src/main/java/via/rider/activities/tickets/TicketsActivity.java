/*
 * Shows the rider's tickets in a swipeable pager and reloads them through a view model each time
 * the screen resumes. The observer is created first, so the view model's live data is observed
 * with a ready observer. That observer sends loading, success and error states to the progress
 * view, the pager or empty state, or an error dialog that closes the screen when dismissed. Left
 * and right arrow buttons page back and forth, swap roles in RTL layouts, and have their
 * visibility recomputed on every page change. Analytics events record each load result and each
 * arrow click.
 */
package via.rider.activities.tickets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.duolingo.open.rtlviewpager.RtlViewPager;

import hall.georgia.R;

import via.rider.activities.ToolbarActivity;
import via.rider.adapters.tickets.TicketPagerAdapter;
import via.rider.analytics.logs.tickets.TicketActionClickAnalyticsEvent;
import via.rider.analytics.logs.tickets.TicketLoadResultAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.statusmapB.TicketsViewModel;
import via.rider.tracking.MParticleTracker;
import via.rider.util.BidiUtils;

public class TicketsActivity extends ToolbarActivity {
    private TicketsViewModel viewModel;
    private RtlViewPager ticketsPager;

    /**
     * Created in initObserver and registered in initViewModel, so it must be assigned before the
     * view model is set up.
     */
    private Observer<Resource<GetTicketsResponse>> resultObserver;

    public static Intent createIntent(Context context) {
        return new Intent(context, TicketsActivity.class);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tickets;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.TICKETS_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViewModel registers resultObserver, which would still be null if
        // initObserver ran later. The pager lookup can come last because LiveData only delivers
        // values once the activity is started, which is after onCreate.
        initObserver();

        initViewModel();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the list every time the screen comes
        // back to the foreground.
        viewModel.fetchTickets(getCredentialsOrNull(), getCityId(), getClientInfo(), getCredentialsOrNull().getId());
    }

    /**
     * A null status is ignored. SUCCESS with null data changes nothing, so the progress view stays
     * as it was. ERROR logs a "fail" load event before showing the error dialog.
     */
    private void handleResource(Resource<GetTicketsResponse> resource) {
        if (resource.getStatus() != null) {
            switch (resource.getStatus()) {
                case LOADING:
                    showProgress();
                    break;
                case SUCCESS:
                    if (resource.getData() != null) {
                        hideEmptyState();
                        showTickets(resource.getData());
                        hideProgress();
                    }
                    break;
                case ERROR:
                    MParticleTracker.getInstance().trackAnalyticsLog(new TicketLoadResultAnalyticsEvent(
                            "side_menu", "fail", "null"));
                    hideProgress();
                    showErrorDialog(resource.getError(), this::onErrorDismissed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaves the screen when the error dialog is dismissed, since there is nothing to show without
     * tickets.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        onBackPressed();
    }

    private void initObserver() {
        resultObserver = this::handleResource;
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(TicketsViewModel.class);
        // Observing with this activity as lifecycle owner stops updates once the activity is
        // destroyed.
        viewModel.getTicketsLiveData().observe(this, resultObserver);
    }

    private void setupPager(final GetTicketsResponse getTicketsResponse) {
        // Each successful load builds a fresh adapter from the whole response.
        TicketPagerAdapter adapter = new TicketPagerAdapter(getSupportFragmentManager(), getTicketsResponse);
        ticketsPager.setAdapter(adapter);
        ticketsPager.invalidate();
        ticketsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                onPageChanged(i, getTicketsResponse);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // onPageSelected only reports later selections, so the first page's buttons and
        // description are set directly here.
        onPageChanged(0, getTicketsResponse);
    }

    private void onPageChanged(int i, GetTicketsResponse getTicketsResponse) {
        updateNavigationButtons(i, getTicketsResponse.getTicketsList().size());
        // Passes the one-based position and the total, so index 0 of 3 tickets becomes 1 and 3.
        findViewById(R.id.ticketsViewPager).setContentDescription(getResources().getString(R.string.talkback_tickets_of, i + 1,
                getTicketsResponse.getTicketsList().size()));

    }


    private void setLeftButtonVisible(boolean visible) {

        if (visible) {
            findViewById(R.id.ticketLeftButton).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
            findViewById(R.id.ticketLeftButton).setVisibility(View.INVISIBLE);
        }
    }

    private void setRightButtonVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.ticketRightButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ticketRightButton).setVisibility(View.INVISIBLE);
        }
    }

    // In RTL layouts the left and right buttons swap roles.
    private void updateNavigationButtons(int i, int pageSize) {
        // Example, LTR with pageSize 3: at i = 0 the left button hides and the right button shows.
        // At i = 2 the left button shows and the right button hides. In RTL the same rules apply
        // with the buttons swapped.
        if (i == 0) {
            if (BidiUtils.isRtlEnabled(this)) {
                setRightButtonVisible(false);
            } else {
                setLeftButtonVisible(false);
            }
        } else {
            if (BidiUtils.isRtlEnabled(this)) {
                setRightButtonVisible(true);
            } else {
                setLeftButtonVisible(true);
            }
        }

        // This check runs after the first-page check, so with a single page (i = 0 = pageSize - 1)
        // both buttons end up hidden.
        if (i == pageSize - 1) {
            if (BidiUtils.isRtlEnabled(this)) {
                setLeftButtonVisible(false);
            } else {
                setRightButtonVisible(false);
            }
        } else {
            if (BidiUtils.isRtlEnabled(this)) {
                setLeftButtonVisible(true);
            } else {
                setRightButtonVisible(true);
            }
        }
    }

    private void initViews() {
        ticketsPager = findViewById(R.id.ticketsViewPager);
    }

    private void onLeftButtonClick(View view) {
        moveLeft();
    }

    private void onRightButtonClick(View view) {
        moveRight();
    }

    /**
     * In RTL the left button moves forward, which matches the "next" content description given to
     * it in showTickets.
     */
    private void moveLeft() {
        if (BidiUtils.isRtlEnabled(this)) {
            goNext();
        } else {
            goBack();
        }
    }

    private void moveRight() {
        if (BidiUtils.isRtlEnabled(this)) {
            goBack();
        } else {
            goNext();
        }
    }

    private void goBack() {
        // Each click also logs a "back" or "next" event. At the ends the arrow is invisible, so it
        // cannot be tapped.
        ticketsPager.setCurrentItem(ticketsPager.getCurrentItem() - 1);
        MParticleTracker.getInstance().trackAnalyticsLog(new TicketActionClickAnalyticsEvent("back"));
    }

    private void goNext() {
        ticketsPager.setCurrentItem(ticketsPager.getCurrentItem() + 1);
        MParticleTracker.getInstance().trackAnalyticsLog(new TicketActionClickAnalyticsEvent("next"));
    }


    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    private void showProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void hideEmptyState() {
        findViewById(R.id.noTicketsView).setVisibility(View.GONE);
    }

    private void hideTickets() {
        findViewById(R.id.ticketsView).setVisibility(View.GONE);
    }

    /**
     * Hides the tickets and progress first, so only the empty state stays visible.
     */
    private void showEmptyState(String message) {
        hideTickets();
        hideProgress();
        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.activity_tickets_error_message);
        }
        ((CustomTextView) findViewById(R.id.emptyViewMessage)).setText(message);
        // The message is read once through the content description of noTicketsView instead.
        findViewById(R.id.emptyViewMessage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.noTicketsView).setContentDescription(message);
        findViewById(R.id.noTicketsView).setVisibility(View.VISIBLE);
    }

    private void showTickets(GetTicketsResponse getTicketsResponse) {
        // Boolean.TRUE is passed as the fallback value, so the fallback case takes the empty-state
        // branch.
        if (ObjectUtils.<Boolean>resolveOrElse(() -> getTicketsResponse.getTicketsList().isEmpty(), Boolean.TRUE)) {

            // An empty list is still logged as a successful load, with a count of "0".
            MParticleTracker.getInstance().trackAnalyticsLog(new TicketLoadResultAnalyticsEvent("side_menu", "success",
                    String.valueOf(0)));
            showEmptyState(ObjectUtils.<String>resolveOrElse(() -> getTicketsResponse.getNoTicketsMessage(), getResources().getString(R.string.activity_tickets_error_message)));
        } else {
            MParticleTracker.getInstance().trackAnalyticsLog(new TicketLoadResultAnalyticsEvent("side_menu", "success",
                    String.valueOf(getTicketsResponse.getTicketsList().size())));
            ((CustomTextView) findViewById(R.id.tvScreenTitle)).setText(ObjectUtils.<String>resolveOrElse(() -> getTicketsResponse.getTicketsTitle(), getResources().getString(R.string.activity_tickets_header)));
            ((CustomTextView) findViewById(R.id.tvScreenSubTitle)).setText(ObjectUtils.<String>resolveOrElse(() -> getTicketsResponse.getTicketsSubTitle(), getResources().getString(R.string.activity_tickets_subheader)));
            setupPager(getTicketsResponse);
            // Content descriptions follow the RTL swap made in moveLeft and moveRight, so the left
            // button is read as "next" in RTL and "previous" otherwise.
            findViewById(R.id.ticketLeftButton).setContentDescription(getResources().getString(BidiUtils.isRtlEnabled(this) ?
                    R.string.talkback_tickets_activity_next : R.string.talkback_tickets_activity_previous));
            findViewById(R.id.ticketRightButton).setContentDescription(getResources().getString(BidiUtils.isRtlEnabled(this) ?
                    R.string.talkback_tickets_activity_previous : R.string.talkback_tickets_activity_next));
            // Click listeners are only attached once there are tickets to page through.
            findViewById(R.id.ticketLeftButton).setOnClickListener(this::onLeftButtonClick);
            findViewById(R.id.ticketRightButton).setOnClickListener(this::onRightButtonClick);
            findViewById(R.id.ticketsView).setVisibility(View.VISIBLE);
        }
    }
}
