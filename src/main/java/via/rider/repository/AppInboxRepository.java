package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the app inbox.
 */
public class AppInboxRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.APP_INBOX_PREFS";
    private static final String LAST_DELIVERY_TIMESTAMP = "last_delivery_timestamp";

    public AppInboxRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Delivery time, in milliseconds, of the newest inbox message the rider has seen; 0 before
     * any was saved.
     */
    public long getLastDeliveryTimestamp() {
        return getLong(LAST_DELIVERY_TIMESTAMP, 0);
    }

    /**
     * Overwrites whatever is stored. An older timestamp moves the mark back, so earlier messages
     * count as unseen again.
     */
    public void saveLastDeliveryTimestamp(long timestamp) {
        setLong(LAST_DELIVERY_TIMESTAMP, timestamp);
    }
}
