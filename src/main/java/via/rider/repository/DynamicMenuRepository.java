/*
 * Stores one map from icon url to loaded flag as a single object under ICONS_LOADING_STATUS,
 * through BaseRepository's object save and load. No per-entry method exists, so changing one
 * icon's status means reading the whole map, changing it and saving it back.
 */
package via.rider.repository;

import android.content.Context;

import java.util.HashMap;

import via.rider.infra.repository.BaseRepository;

/**
 * Keeps, for each menu icon url, whether the icon was loaded.
 */
public class DynamicMenuRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.DYNAMIC_MENU_PREFS";
    private static final String ICONS_LOADING_STATUS = "via.rider.repository.ICONS_LOADING_STATUS";

    public DynamicMenuRepository(Context context) {
        super(context, PREFS);
    }

    public void saveIconsLoadingStatusMap(HashMap<String, Boolean> iconsLoadingStatus) {
        saveObject(ICONS_LOADING_STATUS, iconsLoadingStatus);
    }

    /**
     * The stored map, or an empty one.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Boolean> getIconsLoadingStatusMap() {
        // The stored object is read back as a raw HashMap, so its key and value types are not
        // checked; hence the suppressed warning.
        HashMap<String, Boolean> map = getObject(ICONS_LOADING_STATUS, HashMap.class);
        return map != null ? map : new HashMap<>();
    }
}
