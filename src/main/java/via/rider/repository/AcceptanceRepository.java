package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the current ride's acceptance was recorded; written once when the rider boards.
 */
public class AcceptanceRepository extends BaseRepository {

    /**
     * A preferences file of its own, so clearing other repositories leaves this flag alone.
     */
    private static final String PREFS = "via.rider.repository.ACCEPTANCE_PREFS";
    private static final String ACCEPTED = "via.rider.repository.ACCEPTED";

    public AcceptanceRepository(Context context) {
        super(context, PREFS);
    }

    public boolean isAccepted() {
        // False when nothing was ever written.
        return getBoolean(ACCEPTED, false);
    }

    public void setAccepted(boolean accepted) {
        setBoolean(ACCEPTED, accepted);
    }
}
