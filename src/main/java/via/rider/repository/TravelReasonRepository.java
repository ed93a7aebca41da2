/*
 * Remembers the rider's last travel reason as one string entry. save overwrites it,
 * getLastTravelReason reads it back, and drop removes it. A single shared instance is created
 * lazily from the application context.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the travel reason the rider chose last.
 */
public class TravelReasonRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.TRAVEL_REASON_PREFS";
    private static final String LAST_TRAVEL_REASON = "via.rider.repository.LAST_TRAVEL_REASON";

    private static TravelReasonRepository instance;

    public static synchronized TravelReasonRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so a short-lived
            // Activity passed in is not kept alive by the static instance.
            instance = new TravelReasonRepository(context.getApplicationContext());
        }
        return instance;
    }

    private TravelReasonRepository(Context context) {
        super(context, PREFS);
    }

    public void save(String travelReason) {
        setString(LAST_TRAVEL_REASON, travelReason);
    }

    /**
     * The last chosen reason, or null.
     */
    public String getLastTravelReason() {
        return getString(LAST_TRAVEL_REASON, null);
    }

    public void drop() {
        // After drop, getLastTravelReason returns null again, the same as when nothing was ever
        // saved.
        remove(LAST_TRAVEL_REASON);
    }
}
