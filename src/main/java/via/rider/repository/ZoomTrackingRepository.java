package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers whether the map zoom of the current session was reported.
 */
public class ZoomTrackingRepository extends BaseRepository {

    private static final String PREFS = "via.rider.repository.ZOOM_TRACKING_PREFS";
    private static final String ZOOM_TRACKED = "via.rider.repository.ZOOM_TRACKED";

    public ZoomTrackingRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * Stores the zoom mode (a centering button type name) last reported for this session.
     */
    public void setZoomMode(String zoomMode) {
        // The key is named ZOOM_TRACKED but holds the mode string. drop removes it, so nothing is
        // recorded as reported afterwards.
        setString(ZOOM_TRACKED, zoomMode);
    }

    public void drop() {
        remove(ZOOM_TRACKED);
    }
}
