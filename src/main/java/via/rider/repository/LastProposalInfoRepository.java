/*
 * Opens its own preferences file through BaseRepository and defines no keys; any reads or writes
 * use the inherited methods.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Preferences file of the last proposal shown.
 */
public class LastProposalInfoRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.LAST_PROPOSAL_INFO_PREFS";

    public LastProposalInfoRepository(Context context) {
        super(context, PREFS);
    }
}
