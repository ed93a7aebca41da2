package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Tracks the ride waiting for feedback, the ride whose feedback was sent, and the last ride
 * offered for rating.
 */
public class RideFeedbackRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.RIDE_FEEDBACK_PREFS";
    private static final String PENDING_FEEDBACK_RIDE_ID = "via.rider.repository.PENDING_FEEDBACK_RIDE_ID";
    private static final String FEEDBACK_SENT_RIDE_ID = "via.rider.repository.FEEDBACK_SENT_RIDE_ID";
    private static final String LAST_RIDE_ID = "via.rider.repository.LAST_RIDE_ID";

    public RideFeedbackRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * The ride still waiting for the rider's feedback, or null.
     */
    public Long getPendingFeedbackRideId() {
        // Long.MIN_VALUE marks "nothing stored" and is returned as null.
        long rideId = getLong(PENDING_FEEDBACK_RIDE_ID, Long.MIN_VALUE);
        return rideId == Long.MIN_VALUE ? null : rideId;
    }

    public void clearPendingFeedbackRideId() {
        remove(PENDING_FEEDBACK_RIDE_ID);
    }

    /**
     * Records that the feedback of the ride was sent.
     */
    public void setFeedbackSent(long rideId) {
        // Only one ride is remembered. Recording another makes isFeedbackSent false for the
        // previous one.
        setLong(FEEDBACK_SENT_RIDE_ID, rideId);
    }

    /**
     * Whether the feedback of this ride is the one recorded as sent.
     */
    public boolean isFeedbackSent(long rideId) {
        // With nothing stored, only a rideId of Long.MIN_VALUE matches.
        return getLong(FEEDBACK_SENT_RIDE_ID, Long.MIN_VALUE) == rideId;
    }

    /**
     * The ride last offered for rating; Long.MIN_VALUE, which matches no ride, until one is set.
     */
    public Long getLastRideId() {
        return getLong(LAST_RIDE_ID, Long.MIN_VALUE);
    }

    public void setLastRideId(long rideId) {
        setLong(LAST_RIDE_ID, rideId);
    }
}
