package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the attribution events already sent.
 */
public class AppsFlyerEventsRepository extends BaseRepository {

    /**
     * Name of the preferences file; changing it loses the record of events already sent.
     */
    private static final String PREFS = "via.rider.repository.APPS_FLYER_EVENTS_PREFS";

    public AppsFlyerEventsRepository(Context context) {
        super(context, PREFS);
    }
}
