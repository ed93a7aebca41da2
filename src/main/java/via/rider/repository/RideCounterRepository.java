/*
 * Writes a balance as a double and a shown flag to its own preferences file; the class has setters
 * only, and drop removes both keys.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the ride credit balance last seen, and whether the empty balance notice was shown.
 */
public class RideCounterRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.RIDE_COUNTER_PREFS";
    private static final String LAST_BALANCE_VALUE = "via.rider.repository.LAST_BALANCE_VALUE";
    private static final String BALANCE_GOES_TO_ZERO_SHOWN = "via.rider.repository.BALANCE_GOES_TO_ZERO_SHOWN";

    public RideCounterRepository(Context context) {
        super(context, PREFS);
    }

    public void setLastBalanceValue(double balance) {
        setDouble(LAST_BALANCE_VALUE, balance);
    }

    /**
     * Passing false lets the notice count as not yet shown.
     */
    public void setBalanceGoesToZeroShown(boolean shown) {
        setBoolean(BALANCE_GOES_TO_ZERO_SHOWN, shown);
    }

    public void drop() {
        // Only these two keys are removed, by name, rather than the whole file.
        remove(LAST_BALANCE_VALUE);
        remove(BALANCE_GOES_TO_ZERO_SHOWN);
    }
}
