package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the ride's map markers; cleared with the other ride repositories.
 */
public class MarkersRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.MARKERS_PREFS";

    public MarkersRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Empties this repository's file through the base class drop.
     */
    public void clear() {
        drop();
    }
}
