/*
 * Polls the heartbeat on the main thread while the screen is resumed, until the current ride is
 * accepted or boarded, and fills its summary from text extras. A generation counter is shared by
 * onPause, cancelRide and both heartbeat callbacks. It lets replies to requests sent before a
 * pause or a cancel be dropped, so a late answer neither finishes the screen nor starts a second
 * polling loop. Cancelling stops polling first, then sends the cancel request for the ride id it
 * resolves.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import hall.georgia.R;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.managers.HeartBeatManager;

/**
 * Screen shown while a booked ride waits for a driver; the map view model opens it with the
 * proposal and ride details in its extras. While start_sending_heartbeat is set it polls the
 * heartbeat and, once the ride is accepted, hands the heartbeat and supplier back as its result;
 * with canCancelRide the rider may cancel, which ends it with RESULT_CANCELED.
 */
public class SearchingForDriverActivity extends ViaRiderActivity {

    /**
     * Wait in milliseconds between a reply or failure that does not end the search and the next
     * heartbeat.
     */
    private static final long HEARTBEAT_DELAY_MILLIS = 5000;

    /**
     * Bound to the main looper, so each queued heartbeat is sent from the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so removeCallbacks in onPause and cancelRide can drop the
     * queued poll; a new lambda each time could not be removed.
     */
    private final Runnable heartBeat = this::sendHeartBeat;
    private Long proposalId;
    private RideSupplier rideSupplier;
    /**
     * Read once from the extras; when false this screen never posts a heartbeat.
     */
    private boolean isSendingHeartbeat;
    /**
     * Bumped on every pause and cancel; a reply acts only if the value captured at send time still
     * matches. For example, a request sent at 3 followed by a pause that makes it 4 is ignored
     * when it answers.
     */
    private int heartBeatGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_for_driver);
        Intent intent = getIntent();
        // May be null when the extra is absent; it is the last fallback for the ride id in
        // cancelRide.
        proposalId = (Long) intent.getSerializableExtra("proposalId");
        rideSupplier = (RideSupplier) intent.getSerializableExtra("rideSupplier");
        isSendingHeartbeat = intent.getBooleanExtra("start_sending_heartbeat", false);
        // Each summary line hides itself when its extra is missing.
        showExtra(R.id.tvBookingEtaHeader, intent.getStringExtra("bookingEtaHeader"));
        showExtra(R.id.tvEtaDescription, intent.getStringExtra("etaDescription"));
        showExtra(R.id.tvPickupLocation, intent.getStringExtra("pickupLocation"));
        showExtra(R.id.tvBookingCostHeader, intent.getStringExtra("bookingCostHeader"));
        showExtra(R.id.tvRideCost, intent.getStringExtra("rideCost"));
        View cancelButton = findViewById(R.id.btnCancelRide);
        // The cancel button stays hidden unless the extra is explicitly true.
        cancelButton.setVisibility(intent.getBooleanExtra("canCancelRide", false) ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> cancelRide());
    }

    private void showExtra(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        // Only null hides the view; an empty string leaves it visible but blank.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSendingHeartbeat) {
            // Polling restarts at once on every resume with post, not after the delay.
            handler.post(heartBeat);
        }
    }

    @Override
    protected void onPause() {
        // The bump must come before removing callbacks: removeCallbacks drops only a queued poll,
        // while the bump makes a request already in flight ignore its answer.
        heartBeatGeneration++;
        handler.removeCallbacks(heartBeat);
        super.onPause();
    }

    private void sendHeartBeat() {
        // Captured per request so the callbacks can tell whether a pause or cancel happened since
        // it was sent.
        final int generation = heartBeatGeneration;
        HeartBeatManager.getInstance().sendHeartBeat(this, getCredentialsOrNull(), true, proposalId, null, null, true,
                new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"),
                response -> {
                    // A stale reply is dropped, which also keeps it from scheduling another poll.
                    if (generation == heartBeatGeneration) {
                        onHeartBeat(response);
                    }
                }, error -> {
                    if (generation == heartBeatGeneration) {
                        // A failed heartbeat retries after the same delay.
                        handler.postDelayed(heartBeat, HEARTBEAT_DELAY_MILLIS);
                    }
                });
    }

    /**
     * An accepted (or already boarded) ride ends the search; any other answer polls again.
     */
    private void onHeartBeat(HeartBeatResponse response) {
        RideDetails ride = response.getCurrentRideDetails();
        // A missing ride or any other status, such as one still waiting, schedules the next poll.
        if (ride != null && (RideStatus.ACCEPTED.equals(ride.getRideStatus()) || RideStatus.BOARDED.equals(ride.getRideStatus()))) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("heartBeat", response)
                    .putExtra("rideSupplier", response.getRideSupplier() != null ? response.getRideSupplier() : rideSupplier));
            finish();
        } else {
            handler.postDelayed(heartBeat, HEARTBEAT_DELAY_MILLIS);
        }
    }

    private void cancelRide() {
        // Polling stops before the cancel is sent, so an accepted reply arriving meanwhile cannot
        // finish the screen with RESULT_OK.
        heartBeatGeneration++;
        handler.removeCallbacks(heartBeat);
        // The ride waiting for a driver is the one the last heartbeat named.
        Long searched = ObjectUtils.resolveOrNull(
                () -> HeartBeatManager.getInstance().getLastResponse().getCurrentRideDetails().getRideId());
        // Order of choice: the last heartbeat's ride id, then the stored ride id, then the
        // proposal id from the extras.
        Long rideId = searched != null ? searched
                : RepositoryProvider.getInstance().getRideRepository().getRideId().orElse(proposalId);
        new CancelRideRequest(getCredentialsOrNull(), getCityId(), rideId, getClientInfo(), rideSupplier,
                response -> {
                    setResult(RESULT_CANCELED);
                    finish();
                }, error -> showErrorDialog(error, null)).send();
    }
}
