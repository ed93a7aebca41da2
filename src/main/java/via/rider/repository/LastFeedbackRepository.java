/*
 * Opens its own preferences file through BaseRepository and adds no keys; any reads or writes use
 * the inherited methods.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the last ride feedback.
 */
public class LastFeedbackRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.LAST_FEEDBACK_PREFS";

    public LastFeedbackRepository(Context context) {
        super(context, PREFS);
    }
}
