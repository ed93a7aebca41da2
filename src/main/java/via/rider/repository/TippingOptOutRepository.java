/*
 * Stores a single boolean, the tipping opt-out, under its own preferences name through
 * BaseRepository's getBoolean and setBoolean.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the rider chose not to be asked for tips.
 */
public class TippingOptOutRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.TIPPING_OPT_OUT_PREFS";
    private static final String TIPPING_OPTED_OUT = "via.rider.repository.TIPPING_OPTED_OUT";

    public TippingOptOutRepository(Context context) {
        super(context, PREFS);
    }

    public boolean isTippingOptedOut() {
        // Defaults to false, so a rider who never set the flag counts as not opted out.
        return getBoolean(TIPPING_OPTED_OUT, false);
    }

    public void setTippingOptOut(boolean optedOut) {
        setBoolean(TIPPING_OPTED_OUT, optedOut);
    }
}
