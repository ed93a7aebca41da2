/*
 * Writes one int, the passenger count, to its own preferences file; the class has no method that
 * reads it.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the passenger count the price breakdown was shown for.
 */
public class PricingBreakdownRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.PRICING_BREAKDOWN_PREFS";
    private static final String PASSENGERS_COUNT = "via.rider.repository.PASSENGERS_COUNT";

    public PricingBreakdownRepository(Context context) {
        super(context, PREFS);
    }

    public void savePassengersCount(int passengersCount) {
        // A later call replaces the stored count.
        setInt(PASSENGERS_COUNT, passengersCount);
    }
}
