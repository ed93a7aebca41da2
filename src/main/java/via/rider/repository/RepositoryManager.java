/*
 * Builds both repositories in the constructor from the given context and returns those same
 * instances from its getters for as long as the manager lives.
 */
package via.rider.repository;

import android.content.Context;

/**
 * Holds the repositories the application creates once at start.
 */
public class RepositoryManager {

    private final PoiRepository poiRepository;
    private final ABTestingRepository mABTestingRepository;

    public RepositoryManager(Context context) {
        poiRepository = new PoiRepository(context);
        mABTestingRepository = new ABTestingRepository(context);
    }

    public PoiRepository getPoiRepository() {
        return poiRepository;
    }

    public ABTestingRepository getmABTestingRepository() {
        return mABTestingRepository;
    }
}
