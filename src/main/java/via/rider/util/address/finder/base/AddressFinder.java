/*
 * Base for reverse-geocoding finders, with shared helpers around each subclass's own find.
 * GoogleAddressFinder checks connectivity before sending, and on each response it calls
 * shouldIgnoreResult and then delivers the result or falls back to fillDefaultAddress. The
 * per-type timestamp map is the only state kept across calls, and its accessors are synchronized.
 */
package via.rider.util.address.finder.base;

import android.content.Context;

import hall.georgia.R;

import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressType;
import via.rider.util.MapUtils;
import via.rider.util.address.finder.AddressQuery;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.ResultFlag;

public abstract class AddressFinder {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(AddressFinder.class);
    private final Context context;

    private final ResultFlag config;

    /**
     * Holds the timestamp of the most recently handled query for each address type; it is only
     * touched when the ResultFlag is set.
     */
    private HashMap<AddressType, Long> lastRequestTimes = new HashMap<>();

    public AddressFinder(Context context, ResultFlag config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public abstract void find(AddressQuery query, AddressResultCallback callback, ErrorCallback errorCallback, boolean checkDataConsent);

    private synchronized long getLastRequestTime(AddressType type) {
        // Types with no recorded query count as 0, so the first response for a type is never
        // dropped.
        Long lastRequestTime = MapUtils.getValueOrDefault(lastRequestTimes, type, 0L);
        return lastRequestTime;
    }

    private synchronized void recordRequest(AddressQuery query) {
        lastRequestTimes.put(query.getAddressType(), query.getTimestamp());
    }

    protected void fillDefaultAddress(Context context, AddressQuery query, AddressResultCallback callback) {
        AddressType type = query.getAddressType();
        AddressResult result = null;
        // Types without a case leave result null, and the callback still receives that null.
        switch (type) {
            case PICKUP:
                result = new AddressResult(context.getString(R.string.pickup_default_address));
                break;
            case PRESCHEDULED_DROPOFF:
            case DROPOFF:
                result = new AddressResult(context.getString(R.string.dropoff_default_address));
                break;
            case FAVORITE:
                result = new AddressResult(context.getString(R.string.favorites_marker_location));
                break;
        }

        callback.onResult(result);
    }

    protected Context getContext() {
        return context;
    }

    protected boolean checkConnectivity(AddressQuery query, ErrorCallback errorCallback) {
        boolean isConnected = ConnectivityUtils.isConnected(context);
        // Reports an error only when a callback was given; either way the caller gets false and
        // should not send a request.
        if (!isConnected && errorCallback != null) {
            errorCallback.onError(new RuntimeException("Network is unavailable"));
        }

        return isConnected;
    }

    protected boolean shouldIgnoreResult(AddressQuery query) {
        // With the flag off, nothing is recorded and no result is dropped.
        if (config.getFlag()) {
            long lastRequestTime = getLastRequestTime(query.getAddressType());
            recordRequest(query);
            // Example: PICKUP queries are built at 1000 and 2000. If the 2000 response is handled
            // first it is recorded, then the 1000 response compares 1000 < 2000 and is dropped.
            if (query.getTimestamp() < lastRequestTime) {
                LOGGER.debug("shouldIgnoreResult: Dropping AddressFinder result that was requested at " + query.getTimestamp());
                return true;
            }
        }

        LOGGER.debug("shouldIgnoreResult: AddressFinder should use the newest result");
        return false;
    }
}
