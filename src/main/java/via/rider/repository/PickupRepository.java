package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the rider has set a pickup on the destination screen.
 */
public class PickupRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.PICKUP_PREFS";
    private static final String IS_SET = "via.rider.repository.PICKUP_IS_SET";

    public PickupRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Defaults to false, so nothing stored reads as no pickup set.
     */
    public boolean isSet() {
        return getBoolean(IS_SET, false);
    }
}
