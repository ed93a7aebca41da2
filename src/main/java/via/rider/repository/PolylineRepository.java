package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the ride's route polyline; dropped with the other ride repositories.
 */
public class PolylineRepository extends BaseRepository {

    /**
     * Name of the preferences file; renaming it leaves the stored polyline unread.
     */
    private static final String PREFS = "via.rider.repository.POLYLINE_PREFS";

    public PolylineRepository(Context context) {
        super(context, PREFS);
    }
}
