/*
 * Shows the rider's payment and ride history as a paged list. onCreate loads the first page with
 * key 0.0 and a limit of 30. Each response either creates the adapter or appends to it, and a full
 * page of 30 registers a load-more listener that asks for the next page. Tapping an event fetches
 * its ride details and opens HistoryDetailsActivity; offline, the screen opens it from the event
 * alone with a no-connection flag. The empty container shows a status message, and tapping it
 * reloads from the first page.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import hall.georgia.R;

import via.rider.adapters.HistoryAdapter;
import via.rider.callbacks.PaymentEventListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.PaymentHistoryRequest;
import via.rider.frontend.request.RideHistoryDetailsRequest;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;

public class HistoryActivity extends ToolbarActivity implements PaymentEventListener, View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(HistoryActivity.class);

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private HistoryAdapter.LoadMoreListener scrollListener;
    private CustomTextView errorText;
    private ImageView progressSpinner;
    private LinearLayout emptyContainer;
    private RelativeLayout progressLayout;
    private View noTicketsView;
    /**
     * True only when the last page received held at least 30 events; onLoadMore checks it before
     * requesting more.
     */
    private boolean hasMorePages = false;

    /**
     * The status text depends on connectivity at the time of the call, not on the reason the list
     * is empty. The same message is set even when the container is being hidden.
     */
    private void showEmptyState(boolean isEmpty) {
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyContainer.setOnClickListener(this);

        boolean hasInternet = ConnectivityUtils.isConnected(this);
        showStatusMessage(hasInternet ? R.string.history_empty_welcome : R.string.history_no_internet_error);
    }

    /**
     * A null response only hides the overlay and opens nothing.
     */
    private void onRideDetailsLoaded(PaymentEvent event, RideHistoryDetailsResponse d) {
        setProgressLayoutVisible(false);
        if (d == null) {
            return;
        }
        openRideDetails(event, d.getRideHistoryDetails(), false /*didNotOpenRequest*/);
        noTicketsView.setVisibility(View.GONE);
    }

    private void onRideDetailsError(APIError apiError) {
        noTicketsView.setVisibility(View.GONE);
        setProgressLayoutVisible(false);
        // Only TException produces a dialog. Other API errors end here with the overlays hidden
        // and no message.
        try {
            throw apiError;
        } catch (TException ride) {
            showErrorDialog(ride, null);
        } catch (APIError generic) {

        }
    }

    private void onPaymentHistoryLoaded(PaymentHistoryResponse paymentHistoryResponse) {
        // The empty state appears only when this page has no events and the adapter holds none
        // either. For example, an empty later page after 30 shown events keeps the list visible.
        boolean emptyList =
                paymentHistoryResponse.getPaymentEvents() == null || paymentHistoryResponse.getPaymentEvents().isEmpty();
        boolean emptyAdapter = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
        boolean firstPageEmpty = emptyList && emptyAdapter;
        showEmptyState(firstPageEmpty);
        // The adapter is created once, from the first response, and later pages are appended to
        // it.
        if (recyclerView.getAdapter() == null) {
            adapter = new HistoryAdapter(paymentHistoryResponse.getPaymentEvents(), this);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.addEvents(paymentHistoryResponse.getPaymentEvents());

        }

        // 30 is the page size. A page of 30 events marks that more may follow, while 12 events,
        // none, or a null list ends paging. A full page also passes its last event timestamp to
        // the adapter.
        if (paymentHistoryResponse.getPaymentEvents() == null || paymentHistoryResponse.getPaymentEvents().isEmpty()
                || paymentHistoryResponse.getPaymentEvents().size() < 30) {
            hasMorePages = false;
        } else {
            hasMorePages = true;
            attachLoadMoreListener();
            adapter.setPendingAmount(paymentHistoryResponse.getLastEventTs());
        }

        setProgressVisible(false);
        adapter.setLoadingMore(false);
    }

    private void onPaymentHistoryError(APIError apiError) {
        // The empty state shows only if nothing has been listed yet. The status text is forced to
        // the no-internet message whatever the cause.
        boolean firstPageEmpty = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
        showEmptyState(firstPageEmpty);
        showStatusMessage(R.string.history_no_internet_error);
        setProgressVisible(false);
        if (adapter != null)
            adapter.setLoadingMore(false);
        try {
            // The single catch matches every APIError, so each failure shows a dialog.
            throw apiError;
        } catch (APIError generic) {
            showErrorDialog(generic, null);
        }
    }

    /**
     * Called through the adapter's load-more listener with the key the adapter supplies. When
     * paging has ended, the loading indicator is simply stopped.
     */
    private void onLoadMore(double lastKey) {
        LOGGER.debug("load more");
        if (hasMorePages) {
            loadPayments(lastKey, 30);
        } else {
            adapter.setLoadingMore(false);
        }
    }

    @Override
    public void onPaymentEvent(PaymentEvent paymentEvent) {
        // The noTicketsView overlay covers the list while a tap is handled and is hidden once
        // details open or the request fails.
        noTicketsView.setVisibility(View.VISIBLE);
        // Offline, the details screen opens from the event alone with the no-connection flag, and
        // no request is sent.
        if (!ConnectivityUtils.isConnected(this)) {
            if (paymentEvent != null && paymentEvent.getRideHistoryDetails() != null) {
                openRideDetails(paymentEvent, null, true /*didNotOpenRequest*/);
                noTicketsView.setVisibility(View.GONE);
            }
            return;
        }

        if (paymentEvent != null && paymentEvent.getRideHistoryDetails() != null) {
            trackRideClick(paymentEvent);
            setProgressLayoutVisible(true);
            // Each lambda captures the tapped event, so the response opens the matching item even
            // if other taps follow.
            new RideHistoryDetailsRequest(credentialsRepository.getCredentials().get(),
                    paymentEvent.getRideHistoryDetails().getRideId(), getCityId(), this.getClientInfo(),
                    res -> onRideDetailsLoaded(paymentEvent, res),
                    error -> onRideDetailsError(error)).send();
        }
    }

    private void trackRideClick(PaymentEvent paymentEvent) {
        RideHistoryDetails rideHistoryDetails = paymentEvent.getRideHistoryDetails();
        Map<String, String> customAttributes = new HashMap<>();
        customAttributes.put("ride_id",
                String.valueOf(rideHistoryDetails.getRideId()));
        customAttributes.put("ride_timestamp",
                String.valueOf(rideHistoryDetails.getPickupTs()));

        // A null or empty sub-service is reported as the literal text "null".
        String subServiceEligibility =
                paymentEvent.getSubService() != null && !paymentEvent.getSubService().isEmpty() ?
                        paymentEvent.getSubService() :
                        "null";

        customAttributes.put("sub_service_eligibility", subServiceEligibility);
        AnalyticsLogger.logCustomProperty("history_ride_click", MParticle.EventType.Other, customAttributes);
    }

    private void openRideDetails(
            @NonNull PaymentEvent paymentEvent,
            @Nullable RideHistoryDetails rideHistoryDetails,
            boolean didNotOpenRequest
    ) {
        // REORDER_TO_FRONT brings an existing HistoryDetailsActivity forward instead of stacking
        // another. Fetched details and the no-connection flag are added only when present.
        Intent intent = new Intent(this, HistoryDetailsActivity.class)
                .putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", paymentEvent.getRideHistoryDetails().getRideId())
                .putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "history")
                .putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "history")
                .putExtra("extra_history_element", paymentEvent)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (rideHistoryDetails != null) {
            intent.putExtra("extra_history_details_element", rideHistoryDetails);
        }
        if (didNotOpenRequest) {
            intent.putExtra("extra_no_connection", didNotOpenRequest);
        }
        startActivitySlide(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.history_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    }

    private void loadPayments(double lastKey, int limit) {
        // Needs both a connection and stored credentials. Otherwise loading indicators stop and
        // the empty state shows, with its text chosen by connectivity.
        if (ConnectivityUtils.isConnected(this) && credentialsRepository.getCredentials().isPresent()) {
            setProgressVisible(true);
            new PaymentHistoryRequest(credentialsRepository.getCredentials().get(), lastKey, limit, getCityId(),
                    getClientInfo(),
                    response -> onPaymentHistoryLoaded(response),
                    error -> onPaymentHistoryError(error)).send();
        } else {
            if (adapter != null) {
                adapter.setLoadingMore(false);
            }
            setProgressVisible(false);
            showEmptyState(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyContainer = findViewById(R.id.history_empty_container);
        progressSpinner = findViewById(R.id.history_progress_spinner);
        recyclerView = findViewById(R.id.history_recycler_view);
        errorText = findViewById(R.id.history_error_tv);
        progressLayout = findViewById(R.id.progress_layout);
        noTicketsView = findViewById(R.id.noTicketsView);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        showStatusMessage(R.string.history_loading);
        // Key 0.0 requests the first page.
        loadPayments(0.0, 30);
    }

    private void showStatusMessage(int resId) {
        final String text = getResources().getString(resId);
        errorText.setText(text);

        // When voice-over is on, the text is announced after a 500 ms delay on the main thread.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public void run() {
                    errorText.announceForAccessibility(text);
                }
            }, 500);
        }
    }

    private void attachLoadMoreListener() {

        // The null check on scrollListener registers the listener only once, even though every
        // full page calls this. The adapter must already exist, and onPaymentHistoryLoaded makes
        // sure of that before calling.
        if (layoutManager != null && recyclerView != null && scrollListener == null) {
            this.scrollListener = lastKey -> {
                onLoadMore(lastKey);
            };
            adapter.setLoadMoreListener(this.scrollListener);
        }
    }

    private void setProgressVisible(boolean visible) {
        // The rotation runs only while visible and is cleared before the spinner is hidden.
        if (visible) {
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
            progressSpinner.startAnimation(rotate);
        } else {
            progressSpinner.clearAnimation();
        }
        progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty container restarts loading from the first page with the standard
        // limit.
        if (v.getId() == R.id.history_empty_container) {
            showStatusMessage(R.string.history_loading);
            loadPayments(0.0, 30);
        }
    }

    private void setProgressLayoutVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
