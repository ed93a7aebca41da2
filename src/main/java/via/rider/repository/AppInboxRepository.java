package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the app inbox.
 */
public class AppInboxRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.APP_INBOX_PREFS";

    public AppInboxRepository(Context context) {
        super(context, PREFS);
    }
}
