/*
 * Persists one city's id, name, center and bounding corner points as separate preference entries,
 * and rebuilds a CityInfo from them. saveCity writes every field through the BaseRepository
 * setters. getCity reads each field back with a default for its key, so it returns a populated
 * object even before any city was saved. Each coordinate is split into its own latitude key and
 * longitude key.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.repository.BaseRepository;
import via.rider.managers.PlatformConfigManager;

public class CityRepository extends BaseRepository {

    private static final String CITY_PREFS = "via.rider.repository.CITY_PREFS";

    private static final String CITY_ID = "via.rider.repository.CITY_ID";
    private static final String CITY_NAME = "via.rider.repository.CITY_NAME";
    private static final String CITY_CENTER_LAT = "via.rider.repository.CITY_CENTER_LAT";
    private static final String CITY_CENTER_LON = "via.rider.repository.CITY_CENTER_LON";
    private static final String CITY_MIN_PT_LAT = "via.rider.repository.CITY_MIN_PT_LAT";
    private static final String CITY_MIN_PT_LON = "via.rider.repository.CITY_MIN_PT_LON";
    private static final String CITY_MAX_PT_LAT = "via.rider.repository.CITY_MAX_PT_LAT";
    private static final String CITY_MAX_PT_LON = "via.rider.repository.CITY_MAX_PT_LON";

    /**
     * getCity returns this sentinel id when no city id is stored, so callers can compare against
     * it to detect that nothing was saved.
     */
    public static final Long EMPTY_CITY_ID = Long.MIN_VALUE;

    public CityRepository(Context context) {
        super(context, CITY_PREFS);
    }

    public void saveCity(CityInfo cityInfo) {
        // A null cityInfo leaves the stored city untouched. A non-null one must have non-null
        // center, max and min points, or the getter chains below throw a NullPointerException.
        if (cityInfo != null) {
            setLong(CITY_ID, cityInfo.getCityId());
            setString(CITY_NAME, cityInfo.getCityName());
            setDouble(CITY_CENTER_LAT, cityInfo.getCityCenter().getLat());
            setDouble(CITY_CENTER_LON, cityInfo.getCityCenter().getLng());
            setDouble(CITY_MAX_PT_LAT, cityInfo.getCityMaxPt().getLat());
            setDouble(CITY_MAX_PT_LON, cityInfo.getCityMaxPt().getLng());
            setDouble(CITY_MIN_PT_LAT, cityInfo.getCityMinPt().getLat());
            setDouble(CITY_MIN_PT_LON, cityInfo.getCityMinPt().getLng());
        }
    }

    /**
     * Gets the relevant city from the SharedPreferences.
     *
     * The city center defaults to the configured default location when none is stored.
     * @return the stored city.
     */
    public CityInfo getCity() {
        Location defaultLocation = PlatformConfigManager.LocationManagerHelper.getDefaultLocation();
        // With nothing stored, the result has id EMPTY_CITY_ID, an empty name, the default
        // location as its center, and both corners at (0.0, 0.0).
        return new CityInfo(
                getLong(CITY_ID, EMPTY_CITY_ID),
                getString(CITY_NAME, ""),
                new LatLng(
                        getDouble(CITY_CENTER_LAT, defaultLocation.getLatitude()),
                        getDouble(CITY_CENTER_LON, defaultLocation.getLongitude())),
                new LatLng(
                        getDouble(CITY_MIN_PT_LAT, 0.0),
                        getDouble(CITY_MIN_PT_LON, 0.0)),
                new LatLng(
                        getDouble(CITY_MAX_PT_LAT, 0.0),
                        getDouble(CITY_MAX_PT_LON, 0.0)));
    }

}
