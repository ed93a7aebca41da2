package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the details of the current ride, and the id of the last ride the rider had.
 */
public class RideDetailsRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.RIDE_DETAILS_PREFS";
    private static final String RIDE_DETAILS = "via.rider.repository.RIDE_DETAILS";
    private static final String LAST_KNOWN_RIDE_ID = "via.rider.repository.LAST_KNOWN_RIDE_ID";

    public RideDetailsRepository(Context context) {
        super(context, PREFS);
    }

    public void save(RideDetails rideDetails) {
        saveObject(RIDE_DETAILS, rideDetails);
    }

    /**
     * The stored details, or null between rides.
     */
    public RideDetails getRideDetails() {
        return getObject(RIDE_DETAILS, RideDetails.class);
    }

    /**
     * Only the ride details are removed; the last known ride id survives.
     */
    public void drop() {
        remove(RIDE_DETAILS);
    }

    public void setLastKnownRideId(Long rideId) {
        // Null removes the key, so the getter returns null again.
        if (rideId == null) {
            remove(LAST_KNOWN_RIDE_ID);
        } else {
            setLong(LAST_KNOWN_RIDE_ID, rideId);
        }
    }

    /**
     * The id of the last ride, or null when none was stored.
     */
    public Long getLastKnownRideId() {
        // Long.MIN_VALUE marks "nothing stored", so a stored id equal to it would also read back
        // as null.
        long rideId = getLong(LAST_KNOWN_RIDE_ID, Long.MIN_VALUE);
        return rideId == Long.MIN_VALUE ? null : rideId;
    }
}
