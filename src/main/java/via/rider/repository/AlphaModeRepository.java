/*
 * Writes one boolean under ALPHA_MODE_ENABLED to a preferences file of its own, chosen by the
 * PREFS name given to BaseRepository.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

public class AlphaModeRepository extends BaseRepository {

    /**
     * Each repository here passes a different file name, so its keys stay apart from the others'.
     */
    private static final String PREFS = "via.rider.repository.ALPHA_MODE_PREFS";
    private static final String ALPHA_MODE_ENABLED = "via.rider.repository.ALPHA_MODE_ENABLED";

    public AlphaModeRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Turns alpha mode on; it stays on.
     */
    public void enable() {
        setBoolean(ALPHA_MODE_ENABLED, true);
    }
}
