package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the accepted proposal id, when it was stored, and whether the ride is ASAP.
 */
public class RideProposalRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.RIDE_PROPOSAL_PREFS";
    private static final String RIDE_PROPOSAL_ID = "via.rider.repository.RIDE_PROPOSAL_ID";
    private static final String RIDE_PROPOSAL_TIMESTAMP = "via.rider.repository.RIDE_PROPOSAL_TIMESTAMP";
    private static final String IS_ASAP_RIDE = "via.rider.repository.IS_ASAP_RIDE";

    public RideProposalRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Stores the accepted proposal id with the time it was stored, and returns it.
     */
    public Long updateProposalId(Long proposalId) {
        if (proposalId == null) {
            remove(RIDE_PROPOSAL_ID);
        } else {
            setLong(RIDE_PROPOSAL_ID, proposalId);
        }
        // The timestamp is refreshed even when the id is cleared, so it marks the last update, not
        // the last stored id.
        setLong(RIDE_PROPOSAL_TIMESTAMP, System.currentTimeMillis());
        // The argument is returned unchanged, null included.
        return proposalId;
    }

    /**
     * The accepted proposal id, or null.
     */
    public Long getRideProposalId() {
        // Long.MIN_VALUE marks "nothing stored", so a stored id equal to it reads back as null.
        long proposalId = getLong(RIDE_PROPOSAL_ID, Long.MIN_VALUE);
        return proposalId == Long.MIN_VALUE ? null : proposalId;
    }

    /**
     * When the proposal id was stored, in milliseconds; 0 when never.
     */
    public long getRideProposalTimestamp() {
        return getLong(RIDE_PROPOSAL_TIMESTAMP, 0L);
    }

    public void setIsASAPRide(boolean isASAPRide) {
        setBoolean(IS_ASAP_RIDE, isASAPRide);
    }
}
