package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the app rating prompt.
 */
public class RateRepository extends BaseRepository {

    /**
     * Name of the preferences file; renaming it loses the stored rating state.
     */
    private static final String PREFS = "via.rider.repository.RATE_PREFS";

    public RateRepository(Context context) {
        super(context, PREFS);
    }
}
