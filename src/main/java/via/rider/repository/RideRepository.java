package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/**
 * Keeps the id of the rider's current ride.
 */
public class RideRepository extends BaseRepository {

    /**
     * Separate preferences file, so the ride id is kept apart from the other repositories' keys.
     */
    private static final String RIDE_PREFS = "via.rider.repository.RIDE_PREFS";
    private static final String RIDE_ID = "via.rider.repository.RIDE_ID";

    public RideRepository(Context context) {
        super(context, RIDE_PREFS);
    }

    /**
     * A null id clears the stored ride instead of storing anything.
     */
    public void save(Long rideId) {
        if (rideId == null) {
            drop();
        } else {
            setLong(RIDE_ID, rideId);
        }
    }

    /**
     * The current ride id, empty when there is no current ride.
     */
    public Optional<Long> getRideId() {
        // Long.MIN_VALUE marks "no ride", so a ride saved with that id reads back as empty.
        long rideId = getLong(RIDE_ID, Long.MIN_VALUE);
        return rideId == Long.MIN_VALUE ? Optional.<Long>empty() : Optional.of(rideId);
    }

    public void drop() {
        remove(RIDE_ID);
    }

    /**
     * Forgets the current ride only when it is the given one.
     */
    public void dropIfExist(Long rideId) {
        Optional<Long> current = getRideId();
        // Compared with equals because both ids are boxed Longs. A null argument never drops
        // anything.
        if (rideId != null && current.isPresent() && rideId.equals(current.get())) {
            drop();
        }
    }
}
