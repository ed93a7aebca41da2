/*
 * Detects changes in rider details by flattening them into one pipe-separated string. saveUserInfo
 * stores that string; isUserInfoChanged rebuilds it from the current values and compares it with
 * the stored one. The check only becomes false once saveUserInfo has stored the same values.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the rider details last reported (email, name, phone, city and attribution id), to tell
 * whether they changed since.
 */
public class UserInfoRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.USER_INFO_PREFS";
    private static final String USER_INFO = "via.rider.repository.USER_INFO";

    public UserInfoRepository(Context context) {
        super(context, PREFS);
    }

    private static String describe(RiderProfile userInfo, Long cityId, String appsFlyerUid) {
        return userInfo.getContact().getEmail() + "|" + userInfo.getName().getFirstName() + "|"
                + userInfo.getName().getLastName() + "|" + userInfo.getContact().getPhone() + "|"
                + cityId + "|" + appsFlyerUid;
    }

    public boolean isUserInfoChanged(RiderProfile userInfo, Long cityId, String appsFlyerUid) {
        // With nothing stored yet, the stored value is null, so the first check always reports a
        // change.
        return !describe(userInfo, cityId, appsFlyerUid).equals(getString(USER_INFO, null));
    }

    public void saveUserInfo(RiderProfile userInfo, Long cityId, String appsFlyerUid) {
        setString(USER_INFO, describe(userInfo, cityId, appsFlyerUid));
    }
}
