/*
 * Writes one availability flag to its own preferences file; no method in this class reads it back.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the pass purchase screens.
 */
public class NewViaPassRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.NEW_VIA_PASS_PREFS";
    private static final String VIA_PASS_AVAILABLE = "via.rider.repository.VIA_PASS_AVAILABLE";

    public NewViaPassRepository(Context context) {
        super(context, PREFS);
    }

    public void setViaPassAvailable(boolean available) {
        // Each call replaces the previously stored value.
        setBoolean(VIA_PASS_AVAILABLE, available);
    }
}
