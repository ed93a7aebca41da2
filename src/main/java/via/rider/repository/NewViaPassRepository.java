package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the pass purchase screens.
 */
public class NewViaPassRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.NEW_VIA_PASS_PREFS";

    public NewViaPassRepository(Context context) {
        super(context, PREFS);
    }
}
