/*
 * Stores the ride info as one object and the two addresses as strings in its own preferences file.
 * The addresses are separate keys set on their own, and drop removes all three together so no
 * address is left behind after the ride info is gone.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.ride.RideInfo;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the ride info of the accepted proposal and the origin and destination addresses shown
 * for it.
 */
public class RideInfoRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.RIDE_INFO_PREFS";
    private static final String RIDE_INFO = "via.rider.repository.RIDE_INFO";
    private static final String ORIGIN_ADDRESS = "via.rider.repository.RIDE_INFO_ORIGIN_ADDRESS";
    private static final String DESTINATION_ADDRESS = "via.rider.repository.RIDE_INFO_DESTINATION_ADDRESS";

    public RideInfoRepository(Context context) {
        super(context, PREFS);
    }

    public void save(RideInfo rideInfo) {
        // The whole object replaces any earlier one; the address keys are not touched.
        saveObject(RIDE_INFO, rideInfo);
    }

    /**
     * The stored ride info, or null.
     */
    public RideInfo getRideInfo() {
        return getObject(RIDE_INFO, RideInfo.class);
    }

    public void setOriginAddress(String originAddress) {
        setString(ORIGIN_ADDRESS, originAddress);
    }

    public void setDestinationAddress(String destinationAddress) {
        // Nothing in this class reads either address back.
        setString(DESTINATION_ADDRESS, destinationAddress);
    }

    public void drop() {
        // All three keys go together, after which getRideInfo returns null.
        remove(RIDE_INFO);
        remove(ORIGIN_ADDRESS);
        remove(DESTINATION_ADDRESS);
    }
}
