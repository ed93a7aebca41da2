/*
 * Spreads one RecentExpenseCode across six preference keys: the origin and destination coordinates
 * as doubles, and the code and memo as strings. Saving null removes all six keys. Reading rebuilds
 * the object only when the code key holds a value, so the code alone marks whether anything is
 * stored.
 */
package via.rider.repository;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.RecentExpenseCode;

/**
 * Keeps the expense code last used, with the trip it was used for.
 */
public class RecentExpenseCodeRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.RECENT_EXPENSE_CODE_PREFS";
    private static final String ORIGIN_LAT = "via.rider.repository.RECENT_EXPENSE_CODE_ORIGIN_LAT";
    private static final String ORIGIN_LNG = "via.rider.repository.RECENT_EXPENSE_CODE_ORIGIN_LNG";
    private static final String DESTINATION_LAT = "via.rider.repository.RECENT_EXPENSE_CODE_DESTINATION_LAT";
    private static final String DESTINATION_LNG = "via.rider.repository.RECENT_EXPENSE_CODE_DESTINATION_LNG";
    private static final String EXPENSE_CODE = "via.rider.repository.RECENT_EXPENSE_CODE";
    private static final String MEMO = "via.rider.repository.RECENT_EXPENSE_CODE_MEMO";

    public RecentExpenseCodeRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Null forgets the stored code.
     */
    public void save(RecentExpenseCode recentExpenseCode) {
        // All six keys are removed so no coordinates or memo from an earlier code remain.
        if (recentExpenseCode == null) {
            remove(ORIGIN_LAT);
            remove(ORIGIN_LNG);
            remove(DESTINATION_LAT);
            remove(DESTINATION_LNG);
            remove(EXPENSE_CODE);
            remove(MEMO);
            return;
        }
        // A non-null argument must carry both locations, since each coordinate is read from them
        // directly; an origin of (32.1, 34.8) stores 32.1 under ORIGIN_LAT and 34.8 under
        // ORIGIN_LNG.
        setDouble(ORIGIN_LAT, recentExpenseCode.getOriginLocation().latitude);
        setDouble(ORIGIN_LNG, recentExpenseCode.getOriginLocation().longitude);
        setDouble(DESTINATION_LAT, recentExpenseCode.getDestinationLocation().latitude);
        setDouble(DESTINATION_LNG, recentExpenseCode.getDestinationLocation().longitude);
        setString(EXPENSE_CODE, recentExpenseCode.getExpenseCode());
        setString(MEMO, recentExpenseCode.getMemo());
    }

    /**
     * The stored code, or null when none is stored.
     */
    public RecentExpenseCode getRecentExpenseCode() {
        String expenseCode = getString(EXPENSE_CODE, null);
        // Only the code decides presence; the coordinates and memo are not checked here.
        if (expenseCode == null) {
            return null;
        }
        // Missing coordinates come back as 0 and a missing memo as null.
        return new RecentExpenseCode(
                new LatLng(getDouble(ORIGIN_LAT, 0), getDouble(ORIGIN_LNG, 0)),
                new LatLng(getDouble(DESTINATION_LAT, 0), getDouble(DESTINATION_LNG, 0)),
                expenseCode,
                getString(MEMO, null));
    }
}
