/*
 * Implements ComponentCallbacks2 with empty handlers for configuration changes, low memory and
 * memory trimming, so registering it causes no action.
 */
package via.rider.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public class NoOpComponentCallbacks implements ComponentCallbacks2 {

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
    }
}
